/*
 * Supplies and field-injects StopMapActivity instances for the Dagger object graph. The linker
 * first calls attach to resolve bindings for the request queue, the event bus and the injecting
 * base activity. getDependencies then reports those bindings. get builds the activity with its
 * no-argument constructor and passes it to injectMembers, which fills this class's two fields
 * before the base type's members.
 */
package com.tordevio.app.loads;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.util.inject.InjectingFragmentActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

public final class StopMapActivity$$InjectAdapter extends Binding<StopMapActivity> implements Provider<StopMapActivity>, MembersInjector<StopMapActivity> {
  private Binding<RequestQueue> mRequestQueue;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingFragmentActivity> supertype;

  public StopMapActivity$$InjectAdapter() {
    // The first key is the provider key and the second, prefixed with "members/", is the
    // members-injection key; false marks the binding as not a singleton.
    super("com.tordevio.app.loads.StopMapActivity", "members/com.tordevio.app.loads.StopMapActivity", false, StopMapActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    // The binding fields stay null until the linker calls attach, so get and injectMembers depend
    // on attach having run first.
    mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", StopMapActivity.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", StopMapActivity.class, getClass().getClassLoader());
    // The "members/" key asks only for the base activity's field injection, not for a way to
    // construct it.
    supertype = (Binding<InjectingFragmentActivity>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragmentActivity", StopMapActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only injectMembersBindings is filled because construction takes no parameters, so nothing
    // belongs in getBindings.
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public StopMapActivity get() {
    StopMapActivity result = new StopMapActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(StopMapActivity object) {
    object.mRequestQueue = mRequestQueue.get();
    object.mEventBus = mEventBus.get();
    // Base-class fields are injected after this class's own fields.
    supertype.injectMembers(object);
  }
}
