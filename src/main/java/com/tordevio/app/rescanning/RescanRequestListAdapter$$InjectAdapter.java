package com.tordevio.app.rescanning;

import com.android.volley.toolbox.ImageLoader;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link RescanRequestListAdapter}'s members. Note that this
 * implements {@link MembersInjector} directly; constructor injection
 * is not supported.
 */
public final class RescanRequestListAdapter$$InjectAdapter extends Binding<RescanRequestListAdapter> implements MembersInjector<RescanRequestListAdapter> {
  private Binding<ImageLoader> mImageLoader;
  private Binding<InjectingArrayAdapter> supertype;

  public RescanRequestListAdapter$$InjectAdapter() {
    // The null provide key means the graph cannot create instances. Code builds the adapter with a
    // context and list, then injects it.
    super(null, "members/com.tordevio.app.rescanning.RescanRequestListAdapter", false, RescanRequestListAdapter.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mImageLoader = (Binding<ImageLoader>) linker.requestBinding("com.android.volley.toolbox.ImageLoader", RescanRequestListAdapter.class, getClass().getClassLoader());
    // Pulls in the superclass's members binding so fields inherited from InjectingArrayAdapter are
    // also injected.
    supertype = (Binding<InjectingArrayAdapter>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingArrayAdapter", RescanRequestListAdapter.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Collects the bindings this binding depends on.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Field dependencies only. getBindings stays empty because no constructor is injected.
    injectMembersBindings.add(mImageLoader);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance, then
   * lets the supertype binding inject inherited members.
   */
  @Override public void injectMembers(RescanRequestListAdapter object) {
    // Direct field assignment requires mImageLoader to stay non-private. The subclass field is set
    // before the supertype's.
    object.mImageLoader = mImageLoader.get();
    supertype.injectMembers(object);
  }

}
