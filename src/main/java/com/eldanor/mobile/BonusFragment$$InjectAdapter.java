/*
 * Resolves the two injected fields of BonusFragment and builds fragments for the dependency graph.
 * attach looks up the SessionManager and IConfig bindings and the members binding of
 * InjectingFragment. get creates a fragment with the no-argument constructor and then fills it
 * through injectMembers. attach has to run before get or injectMembers, because until then the
 * three binding fields are null.
 */
package com.eldanor.mobile;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/** Injector for com.eldanor.mobile.BonusFragment */
public final class BonusFragment$$InjectAdapter extends Binding<BonusFragment> implements Provider<BonusFragment>, MembersInjector<BonusFragment> {
    private Binding<SessionManager> mSessionManager;
    private Binding<IConfig> mConfig;
    private Binding<InjectingFragment> supertype;

    public BonusFragment$$InjectAdapter() {
      // The provide key lets BonusFragment be obtained directly, the members key serves injection
      // into an existing instance, and false marks it as not a singleton.
      super("com.eldanor.mobile.BonusFragment", "members/com.eldanor.mobile.BonusFragment", false, BonusFragment.class);
    }

    @Override
    public void attach(Linker linker) {
      mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", BonusFragment.class, getClass().getClassLoader());
      mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", BonusFragment.class, getClass().getClassLoader());
      // Requested without requiring InjectingFragment to have injectable members, so a superclass
      // with none still links.
      supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", BonusFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // All three go into the members set and none into the get set, because the constructor used
      // by get takes no parameters.
      injectMembersBindings.add(mSessionManager);
      injectMembersBindings.add(mConfig);
      injectMembersBindings.add(supertype);
    }

    @Override
    public BonusFragment get() {
      BonusFragment result = new BonusFragment();
      injectMembers(result);
      return result;
    }

    @Override
    public void injectMembers(BonusFragment object) {
      object.mSessionManager = mSessionManager.get();
      object.mConfig = mConfig.get();
      // Runs after the two local fields so the superclass's own members are filled on the same
      // object.
      supertype.injectMembers(object);
    }

}
