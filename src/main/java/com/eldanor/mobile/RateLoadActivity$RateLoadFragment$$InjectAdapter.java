/*
 * Creates RateLoadFragment instances and fills their injected fields from Dagger's object graph.
 * attach looks up bindings for RateLoadManager, LoadManager, EventBus and the members binding of
 * InjectingFragment. getDependencies lists all four as member-injection dependencies so the linker
 * resolves them first. injectMembers assigns the three services to the fragment's fields and then
 * delegates to the supertype binding; get builds a fragment with the no-argument constructor and
 * injects it.
 */
package com.eldanor.mobile;

import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

public final class RateLoadActivity$RateLoadFragment$$InjectAdapter extends Binding<RateLoadActivity.RateLoadFragment> implements Provider<RateLoadActivity.RateLoadFragment>, MembersInjector<RateLoadActivity.RateLoadFragment> {
  private Binding<RateLoadManager> mRateLoadManager;
  private Binding<LoadManager> mLoadManager;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingFragment> supertype;

  public RateLoadActivity$RateLoadFragment$$InjectAdapter() {
    // The first key lets the graph provide a fragment, the "members/" key serves injection into an
    // existing one, and false marks it as not a singleton.
    super("com.eldanor.mobile.RateLoadActivity$RateLoadFragment", "members/com.eldanor.mobile.RateLoadActivity$RateLoadFragment", false, RateLoadActivity.RateLoadFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mRateLoadManager = (Binding<RateLoadManager>) linker.requestBinding("com.eldanor.mobile.RateLoadManager", RateLoadActivity.RateLoadFragment.class, getClass().getClassLoader());
    mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", RateLoadActivity.RateLoadFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", RateLoadActivity.RateLoadFragment.class, getClass().getClassLoader());
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", RateLoadActivity.RateLoadFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mRateLoadManager);
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public RateLoadActivity.RateLoadFragment get() {
    // A fragment made this way has no arguments bundle; RateLoadFragment.newInstance is what
    // supplies the load ID that its onCreate reads.
    RateLoadActivity.RateLoadFragment result = new RateLoadActivity.RateLoadFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RateLoadActivity.RateLoadFragment object) {
    // Fields are assigned directly, so they must stay visible to this package in RateLoadFragment.
    object.mRateLoadManager = mRateLoadManager.get();
    object.mLoadManager = mLoadManager.get();
    object.mEventBus = mEventBus.get();
    // Runs last, so InjectingFragment's own injected fields are filled after this class's fields.
    supertype.injectMembers(object);
  }

}
