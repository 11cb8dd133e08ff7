/*
 * Dagger adapter that builds a PushMessageService and fills its injected fields. attach looks up
 * six bindings by key from the Linker, and getDependencies reports all of them as
 * members-injection dependencies. get creates the service with its no-arg constructor and then
 * runs injectMembers. injectMembers copies each binding's value into the matching field and then
 * hands the object to the InjectingService members binding. attach must run first, because the
 * binding fields stay null until then.
 */
package com.tordevio.sdk.scanning;

import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingService;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from the {@code ...inject.Provider}s of an object's
 * members to the object. This binding may optionally provide a set
 * of members injectors.
 */
@SuppressWarnings("rawtypes")
public final class PushMessageService$$InjectAdapter extends Binding<PushMessageService>
    implements Provider<PushMessageService>, MembersInjector<PushMessageService> {
  private Binding<Lazy<RescanManager>> mRescanManager;
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;
  private Binding<Class> mDetailActivity;
  private Binding<String> mRescanIdArgName;
  private Binding<InjectingService> supertype;

  public PushMessageService$$InjectAdapter() {
    // The provide key and the "members/" key both name PushMessageService; false means the binding
    // is not a singleton, so each get() builds a new instance.
    super("com.tordevio.sdk.scanning.PushMessageService", "members/com.tordevio.sdk.scanning.PushMessageService", false, com.tordevio.sdk.scanning.PushMessageService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The key asks for Lazy<RescanManager>, so the service receives a deferred handle and not the
    // manager itself.
    mRescanManager = (Binding<Lazy<RescanManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.scanning.RescanManager>", PushMessageService.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", PushMessageService.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", PushMessageService.class, getClass().getClassLoader());
    // A qualified key has the form "@Named(value=...)/type" and must match the @Named qualifier on
    // the field exactly, or linking fails for that key.
    mDetailActivity = (Binding<Class>) linker.requestBinding("@javax.inject.Named(value=rescan-detail-activity)/java.lang.Class", PushMessageService.class, getClass().getClassLoader());
    mRescanIdArgName = (Binding<String>) linker.requestBinding("@javax.inject.Named(value=rescan-detail-arg-name)/java.lang.String", PushMessageService.class, getClass().getClassLoader());
    // The "members/" prefix requests only the superclass's field injection, with no provider, so
    // InjectingService's own fields are filled through this binding.
    supertype = (Binding<InjectingService>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingService", PushMessageService.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mRescanManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mDetailActivity);
    injectMembersBindings.add(mRescanIdArgName);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully linked object.
   */
  @Override
  public PushMessageService get() {
    PushMessageService result = new PushMessageService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into the fields and methods of {@code object}.
   */
  @Override
  public void injectMembers(PushMessageService object) {
    // Lazy.get() is not called here, so RescanManager is created only on first use inside the
    // service.
    object.mRescanManager = mRescanManager.get();
    object.mConfig = mConfig.get();
    object.mEventBus = mEventBus.get();
    object.mDetailActivity = mDetailActivity.get();
    object.mRescanIdArgName = mRescanIdArgName.get();
    // The superclass fields are injected after this class's fields.
    supertype.injectMembers(object);
  }
}
