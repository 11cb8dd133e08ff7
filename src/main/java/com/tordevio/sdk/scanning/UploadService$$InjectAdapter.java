/*
 * Builds UploadService instances for Dagger and fills their injected fields. attach asks the
 * Linker for one binding per field, keyed by type string, and getDependencies reports them all as
 * members-injection dependencies. get constructs a service and calls injectMembers, which copies
 * each binding's value into the matching field and then lets the InjectingService binding inject
 * the inherited fields. attach must run before get or injectMembers, since the binding fields stay
 * null until then.
 */
package com.tordevio.sdk.scanning;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingService;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing available dependencies.
 * Used for instantiating UploadService.
 */
public final class UploadService$$InjectAdapter
  extends Binding<UploadService>
  implements Provider<UploadService>, MembersInjector<UploadService> {
    /**
     * Each field holds the binding for the same-named field on UploadService.
     */
    private Binding<Lazy<DocumentManager>> mDocumentManager;
    private Binding<SessionManager> mSessionManager;
    private Binding<IConfig> mConfig;
    private Binding<RequestQueue> mRequestQueue;
    private Binding<EventBus> mEventBus;
    private Binding<AuthManager> mAuthManager;
    private Binding<Class> mProgressActivity;
    private Binding<InjectingService> supertype;

    /**
     * Constructor with arguments indicating to Dagger where things live in the codebase
     */
    public UploadService$$InjectAdapter() {
      // Passes the provide key, the members key, false for not a singleton, and UploadService as
      // the requiring class.
      super("com.tordevio.sdk.scanning.UploadService", "members/com.tordevio.sdk.scanning.UploadService", false, UploadService.class);
    }
  
    @Override
    public void attach(Linker linker) {
      // The key is Lazy of DocumentManager, so the manager itself is only obtained when the
      // service first calls get on the Lazy.
      mDocumentManager = (Binding<Lazy<DocumentManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.scanning.DocumentManager>", UploadService.class, getClass().getClassLoader());
      mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", UploadService.class, getClass().getClassLoader());
      mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", UploadService.class, getClass().getClassLoader());
      mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", UploadService.class, getClass().getClassLoader());
      mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", UploadService.class, getClass().getClassLoader());
      mAuthManager = (Binding<AuthManager>) linker.requestBinding("com.tordevio.sdk.auth.AuthManager", UploadService.class, getClass().getClassLoader());
      // The key carries the Named "progress-activity" qualifier, matching the field's annotation,
      // so a plain Class binding would not satisfy it.
      mProgressActivity = (Binding<Class>) linker.requestBinding("@javax.inject.Named(value=progress-activity)/java.lang.Class", UploadService.class, getClass().getClassLoader());
      // Requests the members binding of the superclass, with false allowing it to have no
      // injectable fields.
      supertype = (Binding<InjectingService>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingService", UploadService.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Everything goes into injectMembersBindings because all of these feed field injection, not a
     * constructor.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      injectMembersBindings.add(mDocumentManager);
      injectMembersBindings.add(mSessionManager);
      injectMembersBindings.add(mConfig);
      injectMembersBindings.add(mRequestQueue);
      injectMembersBindings.add(mEventBus);
      injectMembersBindings.add(mAuthManager);
      injectMembersBindings.add(mProgressActivity);
      injectMembersBindings.add(supertype);
    }

    @Override
    public UploadService get() {
      UploadService result = new UploadService();
      injectMembers(result);
      return result;
    }

    @Override
    public void injectMembers(UploadService object) {
      object.mDocumentManager = mDocumentManager.get();
      object.mSessionManager = mSessionManager.get();
      object.mConfig = mConfig.get();
      object.mRequestQueue = mRequestQueue.get();
      object.mEventBus = mEventBus.get();
      object.mAuthManager = mAuthManager.get();
      object.mProgressActivity = mProgressActivity.get();
      // Runs after the subclass fields so InjectingService's own injected fields are set too.
      supertype.injectMembers(object);
    }
  }
