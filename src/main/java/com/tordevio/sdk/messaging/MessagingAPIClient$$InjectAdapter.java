/*
 * Dagger binding that builds MessagingAPIClient and fills its injected config and request-queue
 * fields. attach looks up both dependency bindings through the Linker and must run before get or
 * injectMembers, which read them. get calls the no-argument constructor and then injectMembers, so
 * each call yields a new client.
 */
package com.tordevio.sdk.messaging;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link MessagingAPIClient}.
 */
public final class MessagingAPIClient$$InjectAdapter extends Binding<MessagingAPIClient> implements
    Provider<MessagingAPIClient>, MembersInjector<MessagingAPIClient> {
  private Binding<IConfig> mConfig;
  private Binding<RequestQueue> mRequestQueue;

  public MessagingAPIClient$$InjectAdapter() {
    // The false argument marks the binding as non-singleton, which is why get builds a fresh
    // instance on every call.
    super("com.tordevio.sdk.messaging.MessagingAPIClient",
        "members/com.tordevio.sdk.messaging.MessagingAPIClient", false, MessagingAPIClient.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig",
        MessagingAPIClient.class, getClass().getClassLoader());
    mRequestQueue =
        (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue",
            MessagingAPIClient.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are reported as member-injection dependencies because they are set on fields after
    // construction, not passed to the constructor.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mRequestQueue);
  }

  @Override
  public MessagingAPIClient get() {
    MessagingAPIClient result = new MessagingAPIClient();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MessagingAPIClient object) {
    object.mConfig = mConfig.get();
    object.mRequestQueue = mRequestQueue.get();
  }
}
