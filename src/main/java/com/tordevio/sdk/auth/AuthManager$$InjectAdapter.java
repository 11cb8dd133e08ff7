package com.tordevio.sdk.auth;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.tordevio.sdk.auth.AuthManager}'s members.
 * Note that this isn't the {@code com.tordevio.sdk.auth.AuthManager} itself.
 * This implements {@code MembersInjector<com.tordevio.sdk.auth.AuthManager>} to inject the members of some
 * {@code com.tordevio.sdk.auth.AuthManager}. It can be used to inject members
 * of a subtype. This type is deliberately hidden as an implementation detail.
 */
public final class AuthManager$$InjectAdapter extends Binding<AuthManager>
    implements Provider<AuthManager>, MembersInjector<AuthManager> {
  private Binding<IConfig> mConfig;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<EventBus> mEventBus;
  private Binding<SessionManager> mSessionManager;

  /**
   * We must provide access to the fields of the constructors.
   */
  public AuthManager$$InjectAdapter() {
    // The third argument, false, marks the binding as not singleton. Every get() builds a new
    // AuthManager.
    super("com.tordevio.sdk.auth.AuthManager", "members/com.tordevio.sdk.auth.AuthManager", false, AuthManager.class);
  }

  /**
   * {@inheritDoc}
   *
   * <p>We must link the injections of the constructor.
   */
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified type names and must match the provided bindings exactly. Renaming
    // or moving a type without updating its key breaks the lookup.
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", AuthManager.class, getClass().getClassLoader());
    mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", AuthManager.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", AuthManager.class, getClass().getClassLoader());
    mSessionManager = (Binding<SessionManager>)linker.requestBinding("com.tordevio.sdk.auth.SessionManager", AuthManager.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   *
   * <p>Register the injections of the constructor and all superclasses.
   * Register each of the injection of this class' immediate injections.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are field injections. Nothing is registered under getBindings because AuthManager
    // is built with its no-argument constructor.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mSessionManager);
  }

  /**
   * {@inheritDoc}
   *
   * <p>Returns an unset {@code com.tordevio.sdk.auth.AuthManager} that accepts the above injections. The above are wired to this
   * instance before it is returned.
   */
  @Override
  public AuthManager get() {
    // Every injected field is null until injectMembers runs, and every AuthManager method
    // dereferences mConfig or mEventBus.
    AuthManager result = new AuthManager();
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   *
   * <p>Injects the members of the superclasses and the fields
   * declared on this class.
   */
  @Override
  public void injectMembers(AuthManager object) {
    object.mConfig = mConfig.get();
    object.mRequestQueue = mRequestQueue.get();
    object.mEventBus = mEventBus.get();
    object.mSessionManager = mSessionManager.get();
  }
}
