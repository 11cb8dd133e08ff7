package com.tordevio.app.documents;

import com.android.volley.toolbox.ImageLoader;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Provides methods for bringing {@code @Inject}-annotated fields in
 * {@link com.tordevio.app.documents.DocumentDetailAdapter}
 * instances up to date.
 * <p>
 * This can be used to install members on instances of {@code com.tordevio.app.documents.DocumentDetailAdapter}
 * that were not constructed by Dagger.
 */
public final class DocumentDetailAdapter$$InjectAdapter extends Binding<DocumentDetailAdapter>
    implements MembersInjector<DocumentDetailAdapter> {
  /**
   * These bindings are filled in by attach(). injectMembers() reads their current values.
   */
  private Binding<ImageLoader> mImageLoader;
  private Binding<InjectingArrayAdapter> supertype;

  public DocumentDetailAdapter$$InjectAdapter() {
    // The provider key is null, so this binding only fills fields of adapters built elsewhere and
    // never constructs one.
    super(null, "members/com.tordevio.app.documents.DocumentDetailAdapter", false, DocumentDetailAdapter.class);
  }

  @Override
  public void attach(Linker linker) {
    mImageLoader = (Binding<ImageLoader>) linker.requestBinding("com.android.volley.toolbox.ImageLoader", DocumentDetailAdapter.class, getClass().getClassLoader());
    // Superclass fields are injected through this members-only binding. With the flags given, the
    // superclass need not declare injected fields.
    supertype = (Binding<InjectingArrayAdapter>) linker.requestBinding(
        "members/com.tordevio.sdk.util.inject.InjectingArrayAdapter", DocumentDetailAdapter.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mImageLoader);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(DocumentDetailAdapter object) {
    // This class's own field is set first, then the superclass fields.
    object.mImageLoader = mImageLoader.get();
    supertype.injectMembers(object);
  }

}
