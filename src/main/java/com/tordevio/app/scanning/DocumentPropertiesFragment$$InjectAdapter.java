/*
 * Connects DocumentPropertiesFragment to a Dagger object graph. attach looks up the LoadManager
 * binding and the member binding of InjectingListFragment. getDependencies reports both as
 * member-injection dependencies. get builds a new fragment and fills it through injectMembers.
 * attach must run before get or injectMembers, because both binding fields stay null until then.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DocumentPropertiesFragment$$InjectAdapter extends Binding<DocumentPropertiesFragment> implements Provider<DocumentPropertiesFragment>, MembersInjector<DocumentPropertiesFragment> {
    private Binding<LoadManager> mLoadManager;
    private Binding<InjectingListFragment> supertype;

    public DocumentPropertiesFragment$$InjectAdapter() {
        // The false flag marks the binding as not singleton, so each get call returns a new
        // fragment.
        super("com.tordevio.app.scanning.DocumentPropertiesFragment", "members/com.tordevio.app.scanning.DocumentPropertiesFragment", false, DocumentPropertiesFragment.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        mLoadManager = (Binding<LoadManager>) linker.requestBinding(
                "com.tordevio.sdk.loads.LoadManager", DocumentPropertiesFragment.class, getClass().getClassLoader());
        // The superclass is requested by its members key, so only its field injection is reused.
        supertype = (Binding<InjectingListFragment>) linker.requestBinding(
                "members/com.tordevio.sdk.util.inject.InjectingListFragment", DocumentPropertiesFragment.class,
                getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mLoadManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public DocumentPropertiesFragment get() {
        DocumentPropertiesFragment result = new DocumentPropertiesFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DocumentPropertiesFragment object) {
        object.mLoadManager = mLoadManager.get();
        // The fragment's own field is set first, then the superclass's injectable members.
        supertype.injectMembers(object);
    }

}
