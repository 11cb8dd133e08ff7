/*
 * Dagger members-injection binding for DocumentManager, which fills its four @Inject fields.
 * attach resolves a binding for each dependency through the Linker, getDependencies reports those
 * bindings, and injectMembers copies each binding's value into the matching field. attach must run
 * before injectMembers, since the binding fields stay null until it does.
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

/**
 * A binding for {@link DocumentManager}.
 */
public final class DocumentManager$$InjectAdapter extends Binding<DocumentManager>
    implements MembersInjector<DocumentManager> {
  private Binding<SessionManager> mSessionManager;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<EventBus> mEventBus;
  private Binding<IConfig> mConfig;

  public DocumentManager$$InjectAdapter() {
    // The null provide key and the "members/" key make this binding inject fields only, never
    // create instances; false marks it as not a singleton.
    super(null, "members/com.tordevio.sdk.scanning.DocumentManager", false, DocumentManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
@Override public void attach(Linker linker) {
    // Each dependency is looked up by its fully qualified type name, with DocumentManager.class
    // passed as the class requiring it.
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", DocumentManager.class, getClass().getClassLoader());
    mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", DocumentManager.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", DocumentManager.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", DocumentManager.class, getClass().getClassLoader());
  }

  /**
   * Registers this binding's dependencies in the given set.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are members-injection dependencies; nothing is added to getBindings because no
    // constructor of DocumentManager is injected.
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mConfig);
  }

  /**
   * Copies injectable fields to the supplied instance.
   */
  @Override public void injectMembers(DocumentManager object) {
    // The object graph's inject(this) call in DocumentManager's constructor reaches this method,
    // so these fields are set before the constructor goes on to read mSessionManager.
    object.mSessionManager = mSessionManager.get();
    object.mRequestQueue = mRequestQueue.get();
    object.mEventBus = mEventBus.get();
    object.mConfig = mConfig.get();
  }

}
