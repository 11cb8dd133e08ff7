/*
 * Dagger binding that fills the four injected fields of RescanManager. attach asks the Linker for
 * one binding per dependency key, getDependencies reports those bindings as members-injection
 * dependencies so the graph links them, and injectMembers copies each binding's current value into
 * the target's fields. attach must run before injectMembers, since the binding fields stay null
 * until then.
 */
package com.tordevio.sdk.scanning;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

public final class RescanManager$$InjectAdapter extends Binding<RescanManager>
    implements MembersInjector<RescanManager> {
  private Binding<IConfig> mConfig;
  private Binding<SessionManager> mSessionManager;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<EventBus> mEventBus;

  public RescanManager$$InjectAdapter() {
    // The null provide key means this binding only injects members of an existing RescanManager
    // and never constructs one; false marks it as not a singleton.
    super(null, "members/com.tordevio.sdk.scanning.RescanManager", false, RescanManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the fully qualified type name, with RescanManager.class named as the requester.
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", RescanManager.class,
        getClass().getClassLoader());
    mSessionManager =
        (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", RescanManager.class,
            getClass().getClassLoader());
    mRequestQueue =
        (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", RescanManager.class,
            getClass().getClassLoader());
    mEventBus =
        (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", RescanManager.class,
            getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mEventBus);
  }

  @Override public void injectMembers(RescanManager object) {
    object.mConfig = mConfig.get();
    object.mSessionManager = mSessionManager.get();
    object.mRequestQueue = mRequestQueue.get();
    object.mEventBus = mEventBus.get();
  }
}
