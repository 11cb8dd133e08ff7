/*
 * Fills the four injected fields of an existing BonusManager and offers no way to create one.
 * attach looks up the SessionManager, RequestQueue, EventBus and IConfig bindings, and
 * getDependencies reports them as members dependencies. injectMembers copies each binding's
 * current value onto the target, so attach must run first.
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

/** Injector for com.eldanor.mobile.BonusManager */
public final class BonusManager$$InjectAdapter extends Binding<BonusManager> implements MembersInjector<BonusManager> {
    private Binding<SessionManager> mSessionManager;
    private Binding<RequestQueue> mRequestQueue;
    private Binding<EventBus> mEventBus;
    private Binding<IConfig> mConfig;

    public BonusManager$$InjectAdapter() {
      // A null provide key means the graph can only inject into a BonusManager built elsewhere.
      // BonusManager's constructor takes the application and injects itself.
      super(null, "members/com.eldanor.mobile.BonusManager", false, BonusManager.class);
    }

    @Override
    public void attach(Linker linker) {
      mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", BonusManager.class, getClass().getClassLoader());
      mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", BonusManager.class, getClass().getClassLoader());
      mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", BonusManager.class, getClass().getClassLoader());
      mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", BonusManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      injectMembersBindings.add(mSessionManager);
      injectMembersBindings.add(mRequestQueue);
      injectMembersBindings.add(mEventBus);
      injectMembersBindings.add(mConfig);
    }

    @Override
    public void injectMembers(BonusManager object) {
      // Each get() is called at injection time, so the target receives whatever instance its
      // binding supplies at that moment.
      object.mSessionManager = mSessionManager.get();
      object.mRequestQueue = mRequestQueue.get();
      object.mEventBus = mEventBus.get();
      object.mConfig = mConfig.get();
    }

}
