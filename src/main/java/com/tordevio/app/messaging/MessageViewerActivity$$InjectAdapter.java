package com.tordevio.app.messaging;

import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragmentActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for MessageViewerActivity and its fields with {@code Inject} annotations.
 */
public final class MessageViewerActivity$$InjectAdapter extends Binding<MessageViewerActivity> implements Provider<MessageViewerActivity>, MembersInjector<MessageViewerActivity> {
  private Binding<IConfig> mConfig;
  private Binding<AuthManager> mAuth;
  private Binding<InjectingFragmentActivity> supertype;

  public MessageViewerActivity$$InjectAdapter() {
    // Keys must match the full class name. False marks the binding as not a singleton, so get()
    // returns a new activity on each call.
    super("com.tordevio.app.messaging.MessageViewerActivity", "members/com.tordevio.app.messaging.MessageViewerActivity", false, MessageViewerActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", MessageViewerActivity.class, getClass().getClassLoader());
    mAuth = (Binding<AuthManager>)linker.requestBinding("com.tordevio.sdk.auth.AuthManager", MessageViewerActivity.class, getClass().getClassLoader());
    // Requested by members key only, so InjectingFragmentActivity's own injected fields are filled
    // as well.
    supertype = (Binding<InjectingFragmentActivity>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragmentActivity", MessageViewerActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather all dependencies of the given provides and
   * members injects methods 
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding used here must be reported so the graph can validate and link it.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mAuth);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a new MessageViewerActivity with its members injected.
   */
  @Override
  public MessageViewerActivity get() {
    MessageViewerActivity result = new MessageViewerActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into the fields of {@code object}.
   */
  @Override
  public void injectMembers(MessageViewerActivity object) {
    // Both of this class's own fields are set before the superclass is injected.
    object.mConfig = mConfig.get();
    object.mAuth = mAuth.get();
    supertype.injectMembers(object);
  }

}
