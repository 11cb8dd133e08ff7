package com.tordevio.app.scanning;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for com.tordevio.app.scanning.ScanActivity.
 */
public final class ScanActivity$$InjectAdapter extends Binding<ScanActivity>
    implements Provider<ScanActivity>, MembersInjector<ScanActivity> {

  /** Should be injected per the 'mConfig' field. */
  private Binding<IConfig> mConfig;

  /** Should be injected per the 'mLoadManager' field. */
  private Binding<LoadManager> mLoadManager;

  /** Should be injected per the 'mDocument' field. */
  private Binding<Document> mDocument;

  /** A binding for the supertype's dependencies. */
  private Binding<InjectingActionBarDrawerActivity> supertype;

  /** Constructs a new ScanActivity$$InjectAdapter instance. */
  public ScanActivity$$InjectAdapter() {
    // Arguments: the provider key, the members-injection key, false for not a singleton, and the
    // class that requires it.
    super("com.tordevio.app.scanning.ScanActivity", "members/com.tordevio.app.scanning.ScanActivity", false, ScanActivity.class);
  }

  /** Initialize this binding's relationships. */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", ScanActivity.class, getClass().getClassLoader());
    mLoadManager = (Binding<LoadManager>)linker.requestBinding("com.tordevio.sdk.loads.LoadManager", ScanActivity.class, getClass().getClassLoader());
    // The key must carry the Named("current") qualifier in this exact form to match the field's
    // annotation. Otherwise a differently qualified Document would be bound.
    mDocument = (Binding<Document>)linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", ScanActivity.class, getClass().getClassLoader());
    // Requested as a members-only binding. mustHaveInjections is false so a supertype with no
    // injected fields still links.
    supertype = (Binding<InjectingActionBarDrawerActivity>)linker.requestBinding("members/com.tordevio.app.InjectingActionBarDrawerActivity", ScanActivity.class, getClass().getClassLoader(), false, true);
  }

  /** Returns this binding's injected members to {@code injectMembersBindings}. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(supertype);
  }

  /** Creates target instance and assigns its injected members. */
  @Override
  public ScanActivity get() {
    // Uses the no-argument constructor, then fills fields exactly as injectMembers does.
    ScanActivity result = new ScanActivity();
    injectMembers(result);
    return result;
  }

  /** Injects members into the given instance. */
  @Override
  public void injectMembers(ScanActivity object) {
    object.mConfig = mConfig.get();
    object.mLoadManager = mLoadManager.get();
    object.mDocument = mDocument.get();
    // This class's fields are set first, then the supertype's members.
    supertype.injectMembers(object);
  }

}
