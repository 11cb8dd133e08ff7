/*
 * Supplies ImagePreviewActivity's injected fields through Dagger 1's binding graph. attach turns
 * the keys into bindings and getDependencies hands them to the graph for linking. Both get and
 * injectMembers read those bindings, so they depend on attach having run.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ImagePreviewActivity$$InjectAdapter extends Binding<ImagePreviewActivity> implements Provider<ImagePreviewActivity>, MembersInjector<ImagePreviewActivity> {
  private Binding<IConfig> mConfig;
  private Binding<Document> mDocument;
  private Binding<InjectingActionBarActivity> supertype;

  public ImagePreviewActivity$$InjectAdapter() {
    // Registers a provision key and a members key for the activity; false means each get call
    // builds a new instance.
    super("com.tordevio.app.scanning.ImagePreviewActivity", "members/com.tordevio.app.scanning.ImagePreviewActivity", false, ImagePreviewActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", ImagePreviewActivity.class, getClass().getClassLoader());
    // The Named qualifier is encoded in the key, so only the Document bound as current satisfies
    // it.
    mDocument = (Binding<Document>) linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", ImagePreviewActivity.class, getClass().getClassLoader());
    // The superclass binding is members-only; false allows InjectingActionBarActivity to have no
    // injectable fields, and true flags it as a library binding.
    supertype = (Binding<InjectingActionBarActivity>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActionBarActivity", ImagePreviewActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the members set is filled, since the activity needs nothing through its no-arg
    // constructor.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ImagePreviewActivity get() {
    ImagePreviewActivity result = new ImagePreviewActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ImagePreviewActivity object) {
    // Subclass fields are assigned before the superclass binding injects the fields its parent
    // declares.
    object.mConfig = mConfig.get();
    object.mDocument = mDocument.get();
    supertype.injectMembers(object);
  }

}
