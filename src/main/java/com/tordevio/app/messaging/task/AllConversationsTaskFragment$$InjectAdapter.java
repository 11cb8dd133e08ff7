/*
 * Dagger binding for AllConversationsTaskFragment that injects its config, ConversationManager and
 * EventBus fields, then runs InjectingFragment's member injection. attach resolves all four
 * bindings from the linker and must come before get or injectMembers, which only read them.
 * getDependencies adds the same four to the members set for graph checks. get creates the fragment
 * with its public no-argument constructor.
 */
package com.tordevio.app.messaging.task;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates {@link AllConversationsTaskFragment} instances and injects their members.
 */
public final class AllConversationsTaskFragment$$InjectAdapter extends Binding<AllConversationsTaskFragment> implements Provider<AllConversationsTaskFragment>, MembersInjector<AllConversationsTaskFragment> {
  private Binding<IConfig> mConfig;
  private Binding<ConversationManager> mConversationManager;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingFragment> supertype;

  public AllConversationsTaskFragment$$InjectAdapter() {
    // The members key carries the members/ prefix, and false makes every get return a fresh
    // fragment.
    super("com.tordevio.app.messaging.task.AllConversationsTaskFragment", "members/com.tordevio.app.messaging.task.AllConversationsTaskFragment", false, AllConversationsTaskFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", AllConversationsTaskFragment.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", AllConversationsTaskFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", AllConversationsTaskFragment.class, getClass().getClassLoader());
    // The false and true flags allow InjectingFragment to have no @Inject members of its own and
    // mark the binding as a library binding.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", AllConversationsTaskFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override public AllConversationsTaskFragment get() {
    AllConversationsTaskFragment result = new AllConversationsTaskFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Each field is taken from its binding's get at injection time, and the superclass members are
   * filled only after this class's three fields.
   */
  @Override public void injectMembers(AllConversationsTaskFragment object) {
    object.mConfig = mConfig.get();
    object.mConversationManager = mConversationManager.get();
    object.mEventBus = mEventBus.get();
    supertype.injectMembers(object);
  }
}
