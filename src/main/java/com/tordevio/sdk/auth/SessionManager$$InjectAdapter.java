package com.tordevio.sdk.auth;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.tordevio.sdk.auth.SessionManager}'s members.
 * Note that this isn't the {@code com.tordevio.sdk.auth.SessionManager} itself.
 * This implements {@code MembersInjector<com.tordevio.sdk.auth.SessionManager>} to inject the members of some
 * {@code com.tordevio.sdk.auth.SessionManager}. It can be used to inject members
 * of a subtype. This type is deliberately hidden as an implementation detail.
 */
public final class SessionManager$$InjectAdapter extends Binding<SessionManager>
    implements Provider<SessionManager>, MembersInjector<SessionManager> {
  private Binding<EventBus> mEventBus;

  /**
   * We must provide access to the fields of the constructors.
   */
  public SessionManager$$InjectAdapter() {
    // The third argument, true, marks the binding as singleton, matching @Singleton. Every
    // injection point receives the same SessionManager.
    super("com.tordevio.sdk.auth.SessionManager", "members/com.tordevio.sdk.auth.SessionManager", true, SessionManager.class);
  }

  /**
   * {@inheritDoc}
   *
   * <p>We must link the injections of the constructor.
   */
  @Override
  public void attach(Linker linker) {
    // The key must equal the fully qualified name under which the EventBus binding is provided.
    mEventBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", SessionManager.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   *
   * <p>Register the injections of the constructor and all superclasses.
   * Register each of the injection of this class' immediate injections.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The bus is a field injection. There are no constructor dependencies because SessionManager
    // has a no-argument constructor.
    injectMembersBindings.add(mEventBus);
  }

  /**
   * {@inheritDoc}
   *
   * <p>Returns an unset {@code com.tordevio.sdk.auth.SessionManager} that accepts the above injections. The above are wired to this
   * instance before it is returned.
   */
  @Override
  public SessionManager get() {
    // mEventBus stays null until injectMembers runs. logoutIfUnauthenticated() checks for that
    // case.
    SessionManager result = new SessionManager();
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
  public void injectMembers(SessionManager object) {
    object.mEventBus = mEventBus.get();
  }
}
