/*
 * Dagger binding for ReplyActivity that fills its injected ConversationManager field and then runs
 * the superclass's member injection. attach must run first, since it resolves both bindings from
 * the linker; get and injectMembers only read them. getDependencies reports the same two bindings,
 * so graph checks see everything injectMembers uses.
 */
package com.tordevio.app.messaging;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates {@link ReplyActivity} instances and injects their members.
 */
public final class ReplyActivity$$InjectAdapter extends Binding<ReplyActivity> implements Provider<ReplyActivity>, MembersInjector<ReplyActivity> {
  private Binding<ConversationManager> mConversationManager;
  private Binding<InjectingActionBarActivity> supertype;

  public ReplyActivity$$InjectAdapter() {
    // The provide key is the plain class name and the members key adds the members/ prefix; false
    // means a new instance is built on every get rather than being cached.
    super("com.tordevio.app.messaging.ReplyActivity", "members/com.tordevio.app.messaging.ReplyActivity", false, ReplyActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", ReplyActivity.class, getClass().getClassLoader());
    // The trailing false and true flags let the superclass members binding resolve even if
    // InjectingActionBarActivity has no @Inject members of its own, and mark it as a library
    // binding.
    supertype = (Binding<InjectingActionBarActivity>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActionBarActivity", ReplyActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(supertype);
  }

  @Override public ReplyActivity get() {
    ReplyActivity result = new ReplyActivity();
    // A new activity is built with its no-argument constructor and injected before it is returned.
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ReplyActivity object) {
    object.mConversationManager = mConversationManager.get();
    // The subclass field is set first, then the superclass's injected members.
    supertype.injectMembers(object);
  }
}
