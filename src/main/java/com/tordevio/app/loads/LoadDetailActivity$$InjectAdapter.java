/*
 * Dagger binding that builds LoadDetailActivity and fills its four @Inject fields, then the fields
 * inherited from InjectingActionBarActivity. attach must run first: it asks the Linker for each
 * dependency's binding by key. getDependencies then reports those bindings so the graph can be
 * checked. get and injectMembers read values from them, and the fields stay null until attach has
 * linked them.
 */
package com.tordevio.app.loads;

import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injects the members of {@link LoadDetailActivity}.
 */
public final class LoadDetailActivity$$InjectAdapter extends Binding<LoadDetailActivity> implements Provider<LoadDetailActivity>, MembersInjector<LoadDetailActivity> {
  private Binding<LoadManager> mLoadManager;
  private Binding<ConversationManager> mConversationManager;
  private Binding<IConfig> mConfig;
  private Binding<Authentication> mAuth;
  private Binding<InjectingActionBarActivity> supertype;

  public LoadDetailActivity$$InjectAdapter() {
    // Passes the provide key (the class name), the members key ("members/" plus the class name)
    // and false for singleton, so each get builds a new activity.
    super("com.tordevio.app.loads.LoadDetailActivity", "members/com.tordevio.app.loads.LoadDetailActivity", false, LoadDetailActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", LoadDetailActivity.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", LoadDetailActivity.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", LoadDetailActivity.class, getClass().getClassLoader());
    mAuth = (Binding<Authentication>) linker.requestBinding("com.tordevio.sdk.auth.Authentication", LoadDetailActivity.class, getClass().getClassLoader());
    // The "members/" key asks for the binding that injects the fields declared on
    // InjectingActionBarActivity, rather than a binding that constructs one.
    supertype = (Binding<InjectingActionBarActivity>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActionBarActivity", LoadDetailActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect the bindings needed by this binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency is listed as a member dependency, since get builds the activity with its
    // no-argument constructor and nothing is passed to it.
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mAuth);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LoadDetailActivity get() {
    LoadDetailActivity result = new LoadDetailActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LoadDetailActivity object) {
    // Each field gets the current value from its linked binding. Whether that value is shared or
    // new depends on how that binding is scoped.
    object.mLoadManager = mLoadManager.get();
    object.mConversationManager = mConversationManager.get();
    object.mConfig = mConfig.get();
    object.mAuth = mAuth.get();
    // The inherited fields are filled last, after this class's own fields.
    supertype.injectMembers(object);
  }

}
