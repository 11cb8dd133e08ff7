/*
 * Registers with Dagger the single binding of MessagingModule, the session under the
 * messaging-session name. At graph setup the adapter contributes a
 * ProvideMessagingSessionProvidesAdapter. The linker then calls attach, which looks up the
 * Application binding, and getDependencies reports that binding, so get can pass the resolved
 * Application to provideMessagingSession.
 */
package com.tordevio.sdk.messaging;

import com.tordevio.sdk.messaging.forms.DaoSession;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for MessagingModule.
 */
public final class MessagingModule$$ModuleAdapter extends ModuleAdapter<MessagingModule> {
  /**
   * Follows the injects array of the MessagingModule annotation entry for entry.
   */
  private static final String[] INJECTS = { "members/com.tordevio.sdk.messaging.ConversationService", "members/com.tordevio.sdk.messaging.ConversationManager", "members/com.tordevio.sdk.messaging.forms.internal.SyncController", "members/com.tordevio.sdk.messaging.forms.FormFragment", "members/com.tordevio.sdk.messaging.LegacyMessageService" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  /**
   * Both arrays are empty because MessagingModule declares no static injections and includes no
   * other module.
   */
  private static final Class<?>[] INCLUDES = { };

  /**
   * Not complete: the Application comes from the module that includes this one.
   */
  public MessagingModule$$ModuleAdapter() {
    // Besides the completeness flag, the false flags mean this module overrides no other binding
    // and is not marked as a library.
    super(MessagingModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, false);
  }

  /**
   * Included by class, so Dagger asks the adapter for the instance.
   */
  @Override protected MessagingModule newModule() {
    return new MessagingModule();
  }

  @Override public void getBindings(BindingsGroup map, MessagingModule module) {
    // The key joins the Named qualifier and the type, so only injection points that ask for a
    // DaoSession named messaging-session receive this session.
    map.contributeProvidesBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.forms.DaoSession", new ProvideMessagingSessionProvidesAdapter(module));
  }

  public static final class ProvideMessagingSessionProvidesAdapter extends ProvidesBinding<DaoSession> implements Provider<DaoSession> {
    private final MessagingModule module;
    private Binding<android.app.Application> application;

    public ProvideMessagingSessionProvidesAdapter(MessagingModule module) {
      // The true flag makes the binding a singleton, matching @Singleton, so one session serves
      // the whole graph.
      super("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.forms.DaoSession", true, "com.tordevio.sdk.messaging.MessagingModule", "provideMessagingSession");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // The module is not complete, so the Application binding has to come from another module in
      // the same graph; if none provides it, Dagger reports it as missing when linking.
      application = (Binding<android.app.Application>) linker.requestBinding("android.app.Application", MessagingModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(application);
    }

    @Override public DaoSession get() {
      // The application field is set only in attach, so get works only after linking.
      return module.provideMessagingSession(application.get());
    }
  }
}
