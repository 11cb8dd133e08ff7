package com.tordevio.app.messaging;

import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding that injects members of {@link ConversationDetailAdapter}.
 */
public final class ConversationDetailAdapter$$InjectAdapter extends Binding<ConversationDetailAdapter> implements MembersInjector<ConversationDetailAdapter> {
  private Binding<IConfig> mConfig;
  private Binding<InjectingArrayAdapter> supertype;

  public ConversationDetailAdapter$$InjectAdapter() {
    // The provide key is null, so this binding only injects members and never creates adapters.
    // Instances come from the ArrayAdapter constructor.
    super(null, "members/com.tordevio.app.messaging.ConversationDetailAdapter", false, ConversationDetailAdapter.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", ConversationDetailAdapter.class, getClass().getClassLoader());
    // The superclass may have no injectable members, and this link is not reported as unused.
    supertype = (Binding<InjectingArrayAdapter>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingArrayAdapter", ConversationDetailAdapter.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependencies for staging injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only member injections are listed here, since there is no constructor binding.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  /**
   * Used internally to inject members.
   * <p>
   * Injects the given instances with relevant injected fields and methods.
   * Will cascade to supertypes of this instance.
   */
  @Override
  public void injectMembers(ConversationDetailAdapter object) {
    // mConfig is set before the cascade to InjectingArrayAdapter.
    object.mConfig = mConfig.get();
    supertype.injectMembers(object);
  }

}
