package com.tordevio.sdk.util;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

/**
 * LoaderCallbackComposer affords asynchronous, composite activity loaders.
 *
 * This implementation is necessary in order to run multiple loaders and wait for all to
 * complete. This can be accomplished as follows:
 *
 * 1. Create loaders that implement ComposableLoaderCallbacks, which implement
 * LoaderManager.LoaderCallbacks but contains extra logic that is needed for
 * the composite loader.
 *
 * 2. Pass these loaders and a callback to a LoaderCallbackComposer instance; the
 * composer is assigned to each loader via:
 *      loaderCallbacks.setComposer(this);
 *
 * 3. The callback will be called when all loaders registered
 * with the composer have completed loading.
 */
public class LoaderCallbackComposer {
  /**
   * Holds every registered loader in registration order. The whole registry is handed to the
   * callback.
   */
  protected Stack<ComposableLoaderCallbacks> mCallbackRegistry;
  /**
   * Holds the loaders that have not reported yet. The callback fires when this set empties.
   */
  protected Set<ComposableLoaderCallbacks> mRemainingLoaders;
  protected Callback mCallback = null;

  public LoaderCallbackComposer(Callback callback, ComposableLoaderCallbacks... loaders) {
    mCallbackRegistry = new Stack<ComposableLoaderCallbacks>();
    mRemainingLoaders = new HashSet<ComposableLoaderCallbacks>();
    mCallback = callback;

    // add the callbacks through the registration process
    for(ComposableLoaderCallbacks loader : loaders) {
      loader.setComposer(this);
      // register does not set the composer. A loader added later through register needs its own
      // setComposer call.
      register(loader);
    }
  }

  /**
   * Register a loader with the LoaderCallbackComposer instance.
   */
  public void register(ComposableLoaderCallbacks loader) {
    mCallbackRegistry.push(loader);
    mRemainingLoaders.add(loader);
  }

  /**
   * This method is called by the loaders when they have completed loading
   * which keeps track of how many loaders are left.
   */
  public void reportFinished(ComposableLoaderCallbacks loader) {
    // Removing a loader that is not in the set changes nothing. Once the set is empty, every
    // further report fires the callback again.
    mRemainingLoaders.remove(loader);
    if (isComplete() && mCallback != null) {
      mCallback.onLoadersComplete(mCallbackRegistry);
    }
  }

  protected boolean isComplete() {
    return mRemainingLoaders.isEmpty();
  }

  public static interface Callback {
    public void onLoadersComplete(Iterable<ComposableLoaderCallbacks> registry);
  }
}
