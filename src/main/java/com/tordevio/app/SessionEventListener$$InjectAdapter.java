/*
 * Dagger members-injection binding that fills the seven injected fields of a SessionEventListener,
 * reached when the listener's constructor calls inject(this) on the object graph. The framework
 * calls attach once to resolve each field's binding from the linker by its key string. It then
 * calls getDependencies to report those bindings, and finally injectMembers for each instance.
 * Because no provide key is given, this adapter never constructs a listener itself.
 */
package com.tordevio.app;

import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.push.MessageSubscriptionManager;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.RescanManager;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * A binding for {@code com.tordevio.app.SessionEventListener}
 */
public final class SessionEventListener$$InjectAdapter extends Binding<SessionEventListener> implements MembersInjector<SessionEventListener> {
  /**
   * Six of the seven fields hold bindings of Lazy wrappers, so injecting them builds no manager;
   * each manager is obtained only when the listener first calls get() on its Lazy.
   */
  private Binding<Lazy<AuthManager>> mAuthManager;
  private Binding<Lazy<DocumentManager>> mDocumentManager;
  /**
   * EventBus is bound directly rather than through Lazy, so the bus instance itself is resolved
   * during injection, ready for the listener's constructor to register on right after inject.
   */
  private Binding<EventBus> mEventBus;
  private Binding<Lazy<LoadManager>> mLoadManager;
  private Binding<Lazy<MessageSubscriptionManager>> mMessageSubscriptionManager;
  private Binding<Lazy<RescanManager>> mRescanManager;
  private Binding<Lazy<SessionManager>> mSessionManager;

  public SessionEventListener$$InjectAdapter() {
    // The null provide key and the members/ key mean this binding only injects fields of an
    // existing instance; NOT_SINGLETON keeps no shared instance.
    super(null, "members/com.tordevio.app.SessionEventListener", NOT_SINGLETON, SessionEventListener.class);
  }

  /**
   * {@inheritDoc}
   *
   * This method is invoked by the framework exactly once, before the provider
   * is used.
   */
  @Override
  public void attach(Linker linker) {
    // Each key string must match how a module binds the type; a key of the form dagger.Lazy<T>
    // asks the linker for a wrapper that defers obtaining T.
    mLoadManager = (Binding<Lazy<LoadManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.loads.LoadManager>", SessionEventListener.class, getClass().getClassLoader());
    mDocumentManager = (Binding<Lazy<DocumentManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.scanning.DocumentManager>", SessionEventListener.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", SessionEventListener.class, getClass().getClassLoader());
    mSessionManager = (Binding<Lazy<SessionManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.auth.SessionManager>", SessionEventListener.class, getClass().getClassLoader());
    mMessageSubscriptionManager = (Binding<Lazy<MessageSubscriptionManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.push.MessageSubscriptionManager>", SessionEventListener.class, getClass().getClassLoader());
    mAuthManager = (Binding<Lazy<AuthManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.auth.AuthManager>", SessionEventListener.class, getClass().getClassLoader());
    mRescanManager = (Binding<Lazy<RescanManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.scanning.RescanManager>", SessionEventListener.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   *
   * This method is invoked by the framework one or more times, after {@link
   * #attach}  and before any instances are injected.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All bindings go to injectMembersBindings and none to getBindings, since the listener
    // receives them through fields rather than a constructor.
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mDocumentManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mMessageSubscriptionManager);
    injectMembersBindings.add(mAuthManager);
    injectMembersBindings.add(mRescanManager);
  }

  /**
   * {@inheritDoc}
   *
   * This method is invoked by the framework to initialize each requested
   * instance.
   */
  @Override
  public void injectMembers(SessionEventListener object) {
    object.mLoadManager = mLoadManager.get();
    object.mDocumentManager = mDocumentManager.get();
    object.mEventBus = mEventBus.get();
    object.mSessionManager = mSessionManager.get();
    object.mMessageSubscriptionManager = mMessageSubscriptionManager.get();
    object.mAuthManager = mAuthManager.get();
    object.mRescanManager = mRescanManager.get();
  }

}
