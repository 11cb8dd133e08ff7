/*
 * Dagger binding for NewConversationFormVersionsTaskFragment that injects its IConfig and
 * ConversationManager fields, then InjectingFragment's members. attach looks up the three bindings
 * and must run before get or injectMembers. getDependencies lists those three for graph
 * validation, and get builds a fresh fragment and injects it before returning it.
 */
package com.tordevio.app.messaging.task;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates {@link NewConversationFormVersionsTaskFragment} instances and injects their members.
 */
public final class NewConversationFormVersionsTaskFragment$$InjectAdapter extends Binding<NewConversationFormVersionsTaskFragment> implements Provider<NewConversationFormVersionsTaskFragment>, MembersInjector<NewConversationFormVersionsTaskFragment> {
  private Binding<IConfig> mConfig;
  private Binding<ConversationManager> mConversationManager;
  private Binding<InjectingFragment> supertype;

  public NewConversationFormVersionsTaskFragment$$InjectAdapter() {
    // With false as the singleton flag, each get builds and injects a separate fragment.
    super("com.tordevio.app.messaging.task.NewConversationFormVersionsTaskFragment", "members/com.tordevio.app.messaging.task.NewConversationFormVersionsTaskFragment", false, NewConversationFormVersionsTaskFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", NewConversationFormVersionsTaskFragment.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", NewConversationFormVersionsTaskFragment.class, getClass().getClassLoader());
    // The flags let InjectingFragment lack @Inject members and mark it as a library binding.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", NewConversationFormVersionsTaskFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(supertype);
  }

  @Override public NewConversationFormVersionsTaskFragment get() {
    NewConversationFormVersionsTaskFragment result = new NewConversationFormVersionsTaskFragment();
    injectMembers(result);
    return result;
  }

  /**
   * The config and manager are fetched from their bindings here, then the superclass binding
   * injects the inherited members.
   */
  @Override public void injectMembers(NewConversationFormVersionsTaskFragment object) {
    object.mConfig = mConfig.get();
    object.mConversationManager = mConversationManager.get();
    supertype.injectMembers(object);
  }
}
