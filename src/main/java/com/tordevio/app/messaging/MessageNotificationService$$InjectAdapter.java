/*
 * Wires MessageNotificationService into Dagger. attach looks up bindings for the event bus, the
 * config and the InjectingService members, and get and injectMembers then read those bindings, so
 * attach must run first. get builds a fresh service and fills it through injectMembers.
 * injectMembers sets this class's two fields and then hands the same object to the supertype
 * binding so the parent class's injected fields are filled too.
 */
package com.tordevio.app.messaging;

import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

public final class MessageNotificationService$$InjectAdapter extends Binding<MessageNotificationService> implements Provider<MessageNotificationService>, MembersInjector<MessageNotificationService> {
  private Binding<EventBus> mEventBus;
  private Binding<IConfig> mConfig;
  private Binding<InjectingService> supertype;

  public MessageNotificationService$$InjectAdapter() {
    super("com.tordevio.app.messaging.MessageNotificationService", "members/com.tordevio.app.messaging.MessageNotificationService", false, MessageNotificationService.class);
  }

  @Override
  public void attach(Linker linker) {
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", MessageNotificationService.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", MessageNotificationService.class, getClass().getClassLoader());
    // The members/ key with injectMembers set asks only for injection into the parent class's
    // fields, not for a constructed InjectingService.
    supertype = (Binding<InjectingService>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingService", MessageNotificationService.class, getClass().getClassLoader(), /* necessary? */ false, /* injectMembers? */ true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members-injection set because the service is built with its
    // no-argument constructor and needs nothing at construction time.
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MessageNotificationService get() {
    MessageNotificationService result = new MessageNotificationService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MessageNotificationService object) {
    object.mEventBus = mEventBus.get();
    object.mConfig = mConfig.get();
    supertype.injectMembers(object);
  }

}
