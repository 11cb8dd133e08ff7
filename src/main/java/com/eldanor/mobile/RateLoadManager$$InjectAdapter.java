/*
 * Fills the injected fields of an existing RateLoadManager from Dagger's object graph; it cannot
 * construct one, since its provide key is null and it implements only MembersInjector. attach
 * requests bindings for SessionManager, RequestQueue, EventBus and IConfig, getDependencies
 * reports them, and injectMembers copies each bound instance into the matching field.
 * RateLoadManager's constructor starts this through the application's object graph.
 */
package com.eldanor.mobile;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

public final class RateLoadManager$$InjectAdapter extends Binding<RateLoadManager> implements MembersInjector<RateLoadManager> {
  private Binding<SessionManager> mSessionManager;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<EventBus> mEventBus;
  private Binding<IConfig> mConfig;

  public RateLoadManager$$InjectAdapter() {
    // A null provide key means only the "members/" key resolves here, which is why there is no get
    // method.
    super(null, "members/com.eldanor.mobile.RateLoadManager", false, RateLoadManager.class);
  }

  @Override
  public void attach(Linker linker) {
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", RateLoadManager.class, getClass().getClassLoader());
    mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", RateLoadManager.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", RateLoadManager.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", RateLoadManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mConfig);
  }

  @Override
  public void injectMembers(RateLoadManager object) {
    object.mSessionManager = mSessionManager.get();
    object.mRequestQueue = mRequestQueue.get();
    object.mEventBus = mEventBus.get();
    // There is no supertype step: RateLoadManager extends only Object and has no inherited fields
    // to fill.
    object.mConfig = mConfig.get();
  }

}
