/*
 * Builds ImageCaptureActivity for Dagger and fills its four injected fields. attach must run
 * before the other methods, because it resolves the bindings that getDependencies reports and that
 * injectMembers reads. Those bindings are the config, the Document named current, a Lazy page, the
 * event bus and the members binding of InjectingActivity. injectMembers copies each binding's
 * value into the activity and then hands the object to the superclass binding.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActivity;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class injecting dependencies for and injecting the members of
 * {@link ImageCaptureActivity}.
 */
public final class ImageCaptureActivity$$InjectAdapter extends Binding<ImageCaptureActivity>
    implements Provider<ImageCaptureActivity>, MembersInjector<ImageCaptureActivity> {
  private Binding<IConfig> mConfig;
  private Binding<Document> mDocument;
  private Binding<Lazy<DocumentPage>> mDocumentPage;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingActivity> supertype;

  public ImageCaptureActivity$$InjectAdapter() {
    // The first key serves requests for the activity itself and the second serves members-only
    // injection; false marks the binding as not singleton.
    super("com.tordevio.app.scanning.ImageCaptureActivity", "members/com.tordevio.app.scanning.ImageCaptureActivity", false, ImageCaptureActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", ImageCaptureActivity.class, getClass().getClassLoader());
    mDocument = (Binding<Document>) linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", ImageCaptureActivity.class, getClass().getClassLoader());
    mDocumentPage = (Binding<Lazy<DocumentPage>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.scanning.DocumentPage>", ImageCaptureActivity.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", ImageCaptureActivity.class, getClass().getClassLoader());
    // The superclass binding is members-only, so it injects fields into an existing object rather
    // than creating one.
    supertype = (Binding<InjectingActivity>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActivity", ImageCaptureActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(mDocumentPage);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ImageCaptureActivity get() {
    ImageCaptureActivity result = new ImageCaptureActivity();
    // A new activity gets the same field injection as one the platform created.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ImageCaptureActivity object) {
    // Fields are assigned directly, so they must stay visible to this package.
    object.mConfig = mConfig.get();
    object.mDocument = mDocument.get();
    object.mDocumentPage = mDocumentPage.get();
    object.mEventBus = mEventBus.get();
    // Superclass fields are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
