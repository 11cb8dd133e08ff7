/*
 * Dagger binding that builds FormFragment instances and fills their injected fields. attach
 * resolves one binding per injected field, plus a members-only binding for the InjectingFragment
 * superclass. getDependencies reports all of them to the graph, and get and injectMembers then
 * read from them. attach must run before get or injectMembers, because every binding field stays
 * null until then.
 */
package com.tordevio.sdk.messaging.forms;

import android.app.Application;

import com.tordevio.sdk.loads.LoadManager;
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
 * A binding for {@link com.tordevio.sdk.messaging.forms.FormFragment}. This class injects
 * dependencies and also provides instances.
 */
public final class FormFragment$$InjectAdapter extends Binding<FormFragment> implements Provider<FormFragment>, MembersInjector<FormFragment> {
  private Binding<ConversationManager> mConversationManager;
  private Binding<Application> mApplication;
  private Binding<IConfig> mConfig;
  private Binding<LoadManager> mLoadManager;
  private Binding<IUIFactory> mUIFactory;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingFragment> supertype;

  public FormFragment$$InjectAdapter() {
    // Registers under both the plain key and the members/ key. The false flag means each get()
    // yields a new instance rather than a shared singleton.
    super("com.tordevio.sdk.messaging.forms.FormFragment", "members/com.tordevio.sdk.messaging.forms.FormFragment", false, FormFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", FormFragment.class, getClass().getClassLoader());
    mApplication = (Binding<Application>) linker.requestBinding("android.app.Application", FormFragment.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", FormFragment.class, getClass().getClassLoader());
    mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", FormFragment.class, getClass().getClassLoader());
    mUIFactory = (Binding<IUIFactory>) linker.requestBinding("com.tordevio.sdk.messaging.forms.IUIFactory", FormFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", FormFragment.class, getClass().getClassLoader());
    // The members/ key requests only field injection for the superclass, never a separate instance
    // of it.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", FormFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into injectMembersBindings and none into getBindings. The no-arg
    // constructor needs nothing, so only field injection depends on these bindings.
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mApplication);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mUIFactory);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FormFragment get() {
    FormFragment result = new FormFragment();
    // Construction takes no arguments, so all dependencies arrive here through field injection
    // before the fragment is returned.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FormFragment object) {
    object.mConversationManager = mConversationManager.get();
    object.mApplication = mApplication.get();
    object.mConfig = mConfig.get();
    object.mLoadManager = mLoadManager.get();
    object.mUIFactory = mUIFactory.get();
    object.mEventBus = mEventBus.get();
    // The superclass's own injected fields are filled last, after this class's six fields are set.
    supertype.injectMembers(object);
  }

}
