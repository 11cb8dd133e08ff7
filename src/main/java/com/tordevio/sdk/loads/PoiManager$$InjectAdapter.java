/*
 * Lets Dagger fill the four injected fields of PoiManager. attach looks up a binding for each
 * field type by its fully qualified name, getDependencies reports those bindings to the graph, and
 * injectMembers copies each binding's instance into the matching field. attach must run before
 * injectMembers, because the binding fields stay null until then.
 */
package com.tordevio.sdk.loads;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * Binding that injects the {@code @Inject} fields of {@link com.tordevio.sdk.loads.PoiManager}.
 */
public final class PoiManager$$InjectAdapter extends Binding<PoiManager> implements MembersInjector<PoiManager> {
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<SessionManager> mSessionManager;

  public PoiManager$$InjectAdapter() {
    // There is no provide key, so this binding only injects members into an existing PoiManager
    // and does not create one; false marks it as not a singleton, and the class argument records
    // who needs it.
    super(null, "members/com.tordevio.sdk.loads.PoiManager", false, com.tordevio.sdk.loads.PoiManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each key is the dependency's type name; PoiManager.class names the requester, and this
    // adapter's class loader is used to resolve the binding.
    mSessionManager = (Binding<SessionManager>) linker.requestBinding(
        "com.tordevio.sdk.auth.SessionManager", com.tordevio.sdk.loads.PoiManager.class, getClass().getClassLoader());
    mRequestQueue = (Binding<RequestQueue>) linker.requestBinding(
        "com.android.volley.RequestQueue", com.tordevio.sdk.loads.PoiManager.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding(
        "com.tordevio.sdk.util.IConfig", com.tordevio.sdk.loads.PoiManager.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding(
        "de.greenrobot.event.EventBus", com.tordevio.sdk.loads.PoiManager.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings needed to inject the members of this class.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the member-injection set because they feed fields, not constructor
    // parameters; nothing is added to getBindings.
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mEventBus);
  }

  /**
   * Injects the {@code @Inject} fields of the supplied object.
   */
  @Override
  public void injectMembers(com.tordevio.sdk.loads.PoiManager object) {
    // Fields are assigned directly, so PoiManager must keep them visible to this package.
    object.mSessionManager = mSessionManager.get();
    object.mRequestQueue = mRequestQueue.get();
    object.mConfig = mConfig.get();
    object.mEventBus = mEventBus.get();
  }

}
