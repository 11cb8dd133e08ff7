/*
 * Wires the two @Inject fields of InjectingActionBarDrawerActivity into Dagger's object graph.
 * attach looks up bindings for SessionManager, IConfig and the superclass's members injector, and
 * getDependencies reports all three so the graph can check them. injectMembers fills the fields
 * and then hands the object to the superclass binding. attach must run before injectMembers,
 * because the binding fields start out null.
 */
package com.tordevio.app;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class InjectingActionBarDrawerActivity$$InjectAdapter extends Binding<InjectingActionBarDrawerActivity>
    implements MembersInjector<InjectingActionBarDrawerActivity> {
  private Binding<SessionManager> mSessionManager;
  private Binding<IConfig> mConfig;
  private Binding<InjectingActionBarActivity> supertype;

  public InjectingActionBarDrawerActivity$$InjectAdapter() {
    // Only a members key is passed and no provide key, so this binding never constructs the
    // activity; it only injects an instance that already exists, and the false flag keeps it from
    // being a singleton.
    super(null, "members/com.tordevio.app.InjectingActionBarDrawerActivity", false,
        InjectingActionBarDrawerActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mSessionManager = (Binding<SessionManager>)linker.requestBinding(
        "com.tordevio.sdk.auth.SessionManager", InjectingActionBarDrawerActivity.class,
        getClass().getClassLoader());
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig",
        InjectingActionBarDrawerActivity.class, getClass().getClassLoader());
    supertype = (Binding<InjectingActionBarActivity>)linker.requestBinding(
        "members/com.tordevio.sdk.util.inject.InjectingActionBarActivity",
        InjectingActionBarDrawerActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(InjectingActionBarDrawerActivity object) {
    object.mSessionManager = mSessionManager.get();
    object.mConfig = mConfig.get();
    // Superclass injection runs after this class's own fields are set, so the inherited @Inject
    // fields are filled too.
    supertype.injectMembers(object);
  }

}
