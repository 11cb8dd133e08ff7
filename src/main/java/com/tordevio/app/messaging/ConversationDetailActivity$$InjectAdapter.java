package com.tordevio.app.messaging;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates and injects {@link ConversationDetailActivity}.
 */
public final class ConversationDetailActivity$$InjectAdapter extends Binding<ConversationDetailActivity> implements Provider<ConversationDetailActivity>, MembersInjector<ConversationDetailActivity> {
  /**
   * These bindings are null until attach runs, and injectMembers needs them set.
   */
  private Binding<ConversationManager> mConversationManager;
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingActionBarActivity> supertype;

  public ConversationDetailActivity$$InjectAdapter() {
    // The provide key is the class name and the members key carries the "members/" prefix. false
    // marks the binding as not a singleton, so each get() builds a new activity.
    super("com.tordevio.app.messaging.ConversationDetailActivity", "members/com.tordevio.app.messaging.ConversationDetailActivity", false, ConversationDetailActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConversationManager = (Binding<ConversationManager>)linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", ConversationDetailActivity.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", ConversationDetailActivity.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", ConversationDetailActivity.class, getClass().getClassLoader());
    // The trailing false, true let the superclass have no injectable members and keep this link
    // from counting as unused.
    supertype = (Binding<InjectingActionBarActivity>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActionBarActivity", ConversationDetailActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependencies for staging injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are member injections. getBindings stays empty because the no-arg constructor takes
    // nothing injected.
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  /**
   * Used internally to create instances. Returns a new instance.
   */
  @Override
  public ConversationDetailActivity get() {
    ConversationDetailActivity result = new ConversationDetailActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Used internally to inject members.
   * <p>
   * Injects the given instances with relevant injected fields and methods.
   * Will cascade to supertypes of this instance.
   */
  @Override
  public void injectMembers(ConversationDetailActivity object) {
    // The subclass fields are set first, then injection cascades to InjectingActionBarActivity.
    object.mConversationManager = mConversationManager.get();
    object.mConfig = mConfig.get();
    object.mEventBus = mEventBus.get();
    supertype.injectMembers(object);
  }

}
