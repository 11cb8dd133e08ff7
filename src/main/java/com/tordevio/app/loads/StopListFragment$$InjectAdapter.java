/*
 * Creates and fills StopListFragment instances for the Dagger 1 object graph. attach requests the
 * LoadManager binding and the InjectingFragment members binding, and getDependencies reports both.
 * get builds a fragment with the no-argument constructor and passes it to injectMembers, which
 * sets mLoadManager and then calls the superclass binding. attach must run first, because both
 * binding fields are null until it does.
 */
package com.tordevio.app.loads;

import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.tordevio.app.loads.StopListFragment}'s constructor,
 * fields and methods.
 */
public final class StopListFragment$$InjectAdapter extends Binding<StopListFragment>
    implements Provider<StopListFragment>, MembersInjector<StopListFragment> {
  private Binding<LoadManager> mLoadManager;
  private Binding<InjectingFragment> supertype;

  public StopListFragment$$InjectAdapter() {
    // The false flag makes the binding non-singleton, so each get call builds a new fragment.
    super("com.tordevio.app.loads.StopListFragment", "members/com.tordevio.app.loads.StopListFragment", false, StopListFragment.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", StopListFragment.class, getClass().getClassLoader());
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", StopListFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public StopListFragment get() {
    StopListFragment result = new StopListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(StopListFragment object) {
    // The field is set before the superclass members are injected, matching the order in the other
    // fragment bindings.
    object.mLoadManager = mLoadManager.get();
    supertype.injectMembers(object);
  }

}
