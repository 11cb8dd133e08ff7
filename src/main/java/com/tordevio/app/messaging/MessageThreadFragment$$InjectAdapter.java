package com.tordevio.app.messaging;

import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for MessageThreadFragment and its fields with {@code Inject} annotations.
 */
public final class MessageThreadFragment$$InjectAdapter extends Binding<MessageThreadFragment> implements Provider<MessageThreadFragment>, MembersInjector<MessageThreadFragment> {
  private Binding<IConfig> mConfig;
  private Binding<InjectingFragment> supertype;

  public MessageThreadFragment$$InjectAdapter() {
    // These keys must match the class's full name. The members key covers field injection, and
    // false marks the binding as not a singleton.
    super("com.tordevio.app.messaging.MessageThreadFragment", "members/com.tordevio.app.messaging.MessageThreadFragment", false, MessageThreadFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", MessageThreadFragment.class, getClass().getClassLoader());
    // The superclass is requested only by its members key, so its own injected fields are filled
    // too.
    supertype = (Binding<InjectingFragment>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", MessageThreadFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather all dependencies of the given provides and
   * members injects methods 
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a new MessageThreadFragment with its members injected.
   */
  @Override
  public MessageThreadFragment get() {
    MessageThreadFragment result = new MessageThreadFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into the fields of {@code object}.
   */
  @Override
  public void injectMembers(MessageThreadFragment object) {
    // This class's own field is set first, then the superclass's fields.
    object.mConfig = mConfig.get();
    supertype.injectMembers(object);
  }

}
