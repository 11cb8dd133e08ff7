/*
 * Lets Dagger fill the four injected fields of ConversationManager. attach asks the linker for
 * each binding by key, getDependencies reports them as members-injection dependencies, and
 * injectMembers copies each binding's value into the matching field. attach must run before the
 * other two methods, because they read the bindings it stores.
 */
package com.tordevio.sdk.messaging;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

public final class ConversationManager$$InjectAdapter extends Binding<ConversationManager> implements MembersInjector<ConversationManager> {
  private Binding<SessionManager> mSessionManager;
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;
  private Binding<DaoSession> mSession;

  public ConversationManager$$InjectAdapter() {
    // A null provide key and a false singleton flag mean this binding only injects members and
    // never constructs ConversationManager itself.
    super(null, "members/com.tordevio.sdk.messaging.ConversationManager", false, ConversationManager.class);
  }

  @Override public void attach(Linker linker) {
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", ConversationManager.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", ConversationManager.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", ConversationManager.class, getClass().getClassLoader());
    // The key carries the @Named qualifier, so it resolves the messaging-session DaoSession rather
    // than an unqualified one.
    mSession = (Binding<DaoSession>) linker.requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.forms.DaoSession", ConversationManager.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mSession);
  }

  @Override public void injectMembers(ConversationManager object) {
    // Assigns the protected fields directly, which works because this class shares their package.
    object.mSessionManager = mSessionManager.get();
    object.mConfig = mConfig.get();
    object.mEventBus = mEventBus.get();
    object.mSession = mSession.get();
  }

}
