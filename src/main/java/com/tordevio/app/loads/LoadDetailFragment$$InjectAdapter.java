/*
 * Wires LoadDetailFragment into a Dagger object graph. attach asks the Linker for bindings of the
 * config, the rescan manager and the members of InjectingFragment, and getDependencies reports all
 * three as members-injection dependencies. get builds a fragment with the no-argument constructor
 * and fills it through injectMembers. attach must run before get or injectMembers, because both
 * read the bindings it stores.
 */
package com.tordevio.app.loads;

import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding of a LoadDetailFragment's constructor
 * its {@literal @}Inject fields and its
 * inherited dependencies.
 */
public final class LoadDetailFragment$$InjectAdapter
        extends Binding<LoadDetailFragment>
        implements Provider<LoadDetailFragment>, MembersInjector<LoadDetailFragment> {

    private Binding<IConfig> mConfig;
    private Binding<RescanManager> mRescanManager;
    private Binding<InjectingFragment> supertype;

    public LoadDetailFragment$$InjectAdapter() {
        // The keys are the provide key and the members key; false marks the binding as
        // non-singleton, so each get returns a new fragment.
        super("com.tordevio.app.loads.LoadDetailFragment",
                "members/com.tordevio.app.loads.LoadDetailFragment",
                false, LoadDetailFragment.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig",
                LoadDetailFragment.class, getClass().getClassLoader());
        mRescanManager = (Binding<RescanManager>) linker.requestBinding("com.tordevio.sdk.scanning.RescanManager",
                LoadDetailFragment.class, getClass().getClassLoader());
        // This uses the members key, so only the parent's fields are injected and no
        // InjectingFragment instance is built.
        supertype = (Binding<InjectingFragment>) linker
                .requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment",
                        LoadDetailFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mRescanManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public LoadDetailFragment get() {
        LoadDetailFragment result = new LoadDetailFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(LoadDetailFragment object) {
        object.mConfig = mConfig.get();
        object.mRescanManager = mRescanManager.get();
        // Own fields are set first, then the inherited fields of InjectingFragment.
        supertype.injectMembers(object);
    }

}
