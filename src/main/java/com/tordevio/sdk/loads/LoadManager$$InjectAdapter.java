/*
 * Dagger member-injection binding for LoadManager: it fills the four @Inject fields from the
 * object graph and cannot create LoadManager instances. The linker calls attach first to resolve
 * each dependency by its type-name key, then getDependencies reports them, and only after that can
 * injectMembers copy the resolved values into a LoadManager.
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

public final class LoadManager$$InjectAdapter extends Binding<LoadManager> implements MembersInjector<LoadManager> {
  private Binding<SessionManager> mSessionManager;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<EventBus> mEventBus;
  private Binding<IConfig> mConfig;

  public LoadManager$$InjectAdapter() {
    // The null provide key means this binding only injects members; false means no singleton
    // scope.
    super(null, "members/com.tordevio.sdk.loads.LoadManager", false, LoadManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the fully qualified type name of the field, which must match how the graph's
    // modules register that type.
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", LoadManager.class, getClass().getClassLoader());
    mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", LoadManager.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", LoadManager.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", LoadManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go in the members-injection set because they are field injections, not constructor
    // arguments.
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mConfig);
  }

  @Override
  public void injectMembers(LoadManager object) {
    // Needs attach to have run first; before it every binding field is null.
    object.mSessionManager = mSessionManager.get();
    object.mRequestQueue = mRequestQueue.get();
    object.mEventBus = mEventBus.get();
    object.mConfig = mConfig.get();
  }
}
