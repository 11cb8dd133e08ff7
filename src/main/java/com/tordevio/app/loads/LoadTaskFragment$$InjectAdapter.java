/*
 * Builds LoadTaskFragment instances and fills their injected fields through Dagger. attach asks
 * the Linker for one binding per injected field plus a members binding for InjectingFragment, and
 * getDependencies reports those same bindings. get and injectMembers then read each binding's
 * value into the fragment. attach must run before get or injectMembers, because every binding
 * field is null until then.
 */
package com.tordevio.app.loads;

import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using dagger's dependency injection for android.
 */
public final class LoadTaskFragment$$InjectAdapter extends Binding<LoadTaskFragment> implements Provider<LoadTaskFragment>, MembersInjector<LoadTaskFragment> {
  private Binding<IConfig> mConfig;
  private Binding<LoadManager> mLoadManager;
  private Binding<RescanManager> mRescanManager;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingFragment> supertype;

  public LoadTaskFragment$$InjectAdapter() {
    // The provide key and the members key both name LoadTaskFragment, and singleton is false, so
    // each get call returns a new fragment.
    super("com.tordevio.app.loads.LoadTaskFragment", "members/com.tordevio.app.loads.LoadTaskFragment", false, LoadTaskFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", LoadTaskFragment.class, getClass().getClassLoader());
    mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", LoadTaskFragment.class, getClass().getClassLoader());
    mRescanManager = (Binding<RescanManager>) linker.requestBinding("com.tordevio.sdk.scanning.RescanManager", LoadTaskFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", LoadTaskFragment.class, getClass().getClassLoader());
    // The "members/" key asks only for field injection of InjectingFragment, so its inherited
    // fields are filled as well.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", LoadTaskFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into injectMembersBindings and none into getBindings, because get uses the
    // no-argument constructor.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mRescanManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LoadTaskFragment get() {
    LoadTaskFragment result = new LoadTaskFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LoadTaskFragment object) {
    object.mConfig = mConfig.get();
    object.mLoadManager = mLoadManager.get();
    object.mRescanManager = mRescanManager.get();
    object.mEventBus = mEventBus.get();
    // The supertype runs last, after this class's four fields are set.
    supertype.injectMembers(object);
  }

}
