package com.tordevio.sdk.messaging;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.inject.InjectingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from {@code com.tordevio.sdk.messaging.LegacyMessageService} to its member injections.
 */
public final class LegacyMessageService$$InjectAdapter extends Binding<LegacyMessageService> implements Provider<LegacyMessageService>, MembersInjector<LegacyMessageService> {
  private Binding<EventBus> mEventBus;
  private Binding<SessionManager> mSessionManager;
  private Binding<InjectingService> supertype;

  public LegacyMessageService$$InjectAdapter() {
    super("com.tordevio.sdk.messaging.LegacyMessageService", "members/com.tordevio.sdk.messaging.LegacyMessageService", false, LegacyMessageService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mEventBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", LegacyMessageService.class, getClass().getClassLoader());
    mSessionManager = (Binding<SessionManager>)linker.requestBinding("com.tordevio.sdk.auth.SessionManager", LegacyMessageService.class, getClass().getClassLoader());
    supertype = (Binding<InjectingService>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingService", LegacyMessageService.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependencies for an injectable type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a new instance of LegacyMessageService with its members injected.
   */
  @Override
  public LegacyMessageService get() {
    LegacyMessageService result = new LegacyMessageService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the {@code @Inject} annotated fields of the given instance,
   * then those of its superclass.
   */
  @Override
  public void injectMembers(LegacyMessageService object) {
    object.mEventBus = mEventBus.get();
    object.mSessionManager = mSessionManager.get();
    supertype.injectMembers(object);
  }

}
