/*
 * Supplies RescanTaskFragment instances for the Dagger 1 object graph and fills in their injected
 * fields. The linker first calls attach, which looks up bindings for the config, the rescan
 * manager, the event bus and the members of InjectingFragment. getDependencies then reports those
 * four so the graph can validate and link them. Once linked, get builds a fragment with its
 * no-argument constructor, and injectMembers assigns the three fields before passing the object to
 * the supertype's binding.
 */
package com.tordevio.app.rescanning;

import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

public final class RescanTaskFragment$$InjectAdapter extends Binding<RescanTaskFragment> implements Provider<RescanTaskFragment>, MembersInjector<RescanTaskFragment> {
  private Binding<IConfig> mConfig;
  private Binding<RescanManager> mRescanManager;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingFragment> supertype;

  public RescanTaskFragment$$InjectAdapter() {
    // The second key carries the members/ prefix, which is the key used for injecting into an
    // existing fragment. The false flag marks the binding as not a singleton, so each get returns
    // a new fragment.
    super("com.tordevio.app.rescanning.RescanTaskFragment", "members/com.tordevio.app.rescanning.RescanTaskFragment", false, RescanTaskFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", RescanTaskFragment.class, getClass().getClassLoader());
    mRescanManager = (Binding<RescanManager>)linker.requestBinding("com.tordevio.sdk.scanning.RescanManager", RescanTaskFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", RescanTaskFragment.class, getClass().getClassLoader());
    supertype = (Binding<InjectingFragment>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", RescanTaskFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mRescanManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public RescanTaskFragment get() {
    RescanTaskFragment result = new RescanTaskFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RescanTaskFragment object) {
    object.mConfig = mConfig.get();
    object.mRescanManager = mRescanManager.get();
    object.mEventBus = mEventBus.get();
    // Runs after this class's own fields are set, so the superclass's injected members are filled
    // last.
    supertype.injectMembers(object);
  }

}
