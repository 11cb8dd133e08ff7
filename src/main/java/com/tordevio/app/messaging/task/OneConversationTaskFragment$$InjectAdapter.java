/*
 * Wires Dagger dependencies into OneConversationTaskFragment. attach asks the Linker for the
 * IConfig, ConversationManager and EventBus bindings, plus the members binding of
 * InjectingFragment. getDependencies reports all four as member-injection dependencies.
 * injectMembers copies each bound value into the fragment's fields, then lets the supertype
 * binding inject its own members. attach must run before get or injectMembers, because the binding
 * fields stay null until then.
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

public final class OneConversationTaskFragment$$InjectAdapter extends Binding<OneConversationTaskFragment> implements Provider<OneConversationTaskFragment>, MembersInjector<OneConversationTaskFragment> {
  private Binding<IConfig> mConfig;
  private Binding<ConversationManager> mConversationManager;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingFragment> supertype;

  public OneConversationTaskFragment$$InjectAdapter() {
    // The first key lets Dagger build the fragment through get, and the members/ key lets it
    // inject an existing instance. false marks the binding as not a singleton, so each get call
    // creates a new fragment.
    super("com.tordevio.app.messaging.task.OneConversationTaskFragment", "members/com.tordevio.app.messaging.task.OneConversationTaskFragment", false, OneConversationTaskFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", OneConversationTaskFragment.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", OneConversationTaskFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", OneConversationTaskFragment.class, getClass().getClassLoader());
    // The two extra flags let this binding resolve even if InjectingFragment declares no injected
    // fields of its own, and mark it as a library binding.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", OneConversationTaskFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // getBindings stays empty because the fragment is built with its no-argument constructor.
    // Every dependency here is a field or supertype injection.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public OneConversationTaskFragment get() {
    OneConversationTaskFragment result = new OneConversationTaskFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(OneConversationTaskFragment object) {
    // The fields are assigned directly, so they must stay visible within the package. This class's
    // fields are filled first, and the supertype's afterwards.
    object.mConfig = mConfig.get();
    object.mConversationManager = mConversationManager.get();
    object.mEventBus = mEventBus.get();
    supertype.injectMembers(object);
  }

}
