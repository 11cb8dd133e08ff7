/*
 * Supplies ImageCropFragment's injected fields through Dagger 1's binding graph. attach resolves
 * the keys into bindings and getDependencies reports them for linking. get and injectMembers can
 * only run after attach, because both read those bindings.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ImageCropFragment$$InjectAdapter extends Binding<ImageCropFragment> implements Provider<ImageCropFragment>, MembersInjector<ImageCropFragment> {
  private Binding<IConfig> mConfig;
  private Binding<Document> mDocument;
  private Binding<InjectingFragment> supertype;

  public ImageCropFragment$$InjectAdapter() {
    // The arguments are the provision key, the members-injection key, a false singleton flag and
    // the class that requires the binding.
    super("com.tordevio.app.scanning.ImageCropFragment", "members/com.tordevio.app.scanning.ImageCropFragment", false, ImageCropFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", ImageCropFragment.class, getClass().getClassLoader());
    // The Named qualifier is part of the key, so this matches only the Document bound as current.
    mDocument = (Binding<Document>) linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", ImageCropFragment.class, getClass().getClassLoader());
    // false lets InjectingFragment have no injectable fields, and true marks the binding as a
    // library one.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", ImageCropFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These are all members-injection dependencies; the fragment is built with a no-arg
    // constructor, so there are no constructor dependencies.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ImageCropFragment get() {
    ImageCropFragment result = new ImageCropFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ImageCropFragment object) {
    // The fragment's own fields are filled before the superclass binding injects the fields
    // InjectingFragment declares.
    object.mConfig = mConfig.get();
    object.mDocument = mDocument.get();
    supertype.injectMembers(object);
  }

}
