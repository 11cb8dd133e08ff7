package com.tordevio.app.documents;

import com.android.volley.toolbox.ImageLoader;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing an object's dependencies.
 */
public final class DocumentListAdapter$$InjectAdapter extends Binding<DocumentListAdapter>
    implements MembersInjector<DocumentListAdapter> {
  /**
   * The provide key is null and there is no get(). Instances are made with their constructor
   * arguments and only have their fields injected afterwards.
   */
  private Binding<ImageLoader> mImageLoader;
  private Binding<InjectingArrayAdapter> supertype;

  public DocumentListAdapter$$InjectAdapter() {
    super(null, "members/com.tordevio.app.documents.DocumentListAdapter", false, DocumentListAdapter.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mImageLoader = (Binding<ImageLoader>) linker.requestBinding("com.android.volley.toolbox.ImageLoader", DocumentListAdapter.class, getClass().getClassLoader());
    // The base adapter's members are injected through its own members binding.
    supertype = (Binding<InjectingArrayAdapter>) linker.requestBinding(
        "members/com.tordevio.sdk.util.inject.InjectingArrayAdapter", DocumentListAdapter.class,
        getClass().getClassLoader(), false, true);
  }

  /**
   * Upon injection, this method is used to collect all the dependencies needed by this
   * binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mImageLoader);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} fields and methods in the provided instance.
   * {@code @Inject} constructors are NOT called.
   */
  @Override
  public void injectMembers(DocumentListAdapter object) {
    // This adapter's field is set first, then the base class injects its own members.
    object.mImageLoader = mImageLoader.get();
    supertype.injectMembers(object);
  }
}
