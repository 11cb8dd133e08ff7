/*
 * Creates and fills StopFragment instances for the Dagger 1 object graph. The constructor
 * registers the fragment's provide key and members key. attach asks the Linker for the
 * LoadManager, IConfig and ConversationManager bindings and for the members binding of
 * InjectingFragment, and getDependencies reports all four so the graph can resolve them. get
 * builds a fragment with its no-argument constructor and passes it to injectMembers. attach must
 * run before get or injectMembers, because the binding fields stay null until it does.
 */
package com.tordevio.app.loads;

import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.tordevio.app.loads.StopFragment}'s constructor,
 * fields and methods.
 */
public final class StopFragment$$InjectAdapter extends Binding<StopFragment>
    implements Provider<StopFragment>, MembersInjector<StopFragment> {
  private Binding<LoadManager> mLoadManager;
  private Binding<IConfig> mConfig;
  private Binding<ConversationManager> mConversationManager;
  private Binding<InjectingFragment> supertype;

  public StopFragment$$InjectAdapter() {
    // The third argument, false, marks the binding as not a singleton, so each get call returns a
    // new fragment.
    super("com.tordevio.app.loads.StopFragment", "members/com.tordevio.app.loads.StopFragment", false, StopFragment.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", StopFragment.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", StopFragment.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", StopFragment.class, getClass().getClassLoader());
    // The "members/" prefix asks for the binding that injects InjectingFragment's own fields, not
    // one that constructs an InjectingFragment.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", StopFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public StopFragment get() {
    StopFragment result = new StopFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(StopFragment object) {
    // Each field takes whatever its binding returns at this moment; the fields are package-visible
    // on StopFragment, which lets this class assign them directly.
    object.mLoadManager = mLoadManager.get();
    object.mConfig = mConfig.get();
    object.mConversationManager = mConversationManager.get();
    // This class's own fields are set first, then the superclass binding injects the
    // InjectingFragment members.
    supertype.injectMembers(object);
  }

}
