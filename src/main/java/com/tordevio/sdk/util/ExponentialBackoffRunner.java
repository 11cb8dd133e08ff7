package com.tordevio.sdk.util;

import android.util.Log;

/**
  * A threading utility class that runs a task again and again in case of error.
  * It uses exponential backoff logic.
  */
public abstract class ExponentialBackoffRunner implements Runnable {
  /**
   * Total attempts, including the first one. Zero or less means tryRun never runs and onGivingUp
   * receives null.
   */
  protected final int mMaxRetries;

  public ExponentialBackoffRunner(int maxRetries) {
    mMaxRetries = maxRetries;
  }

  @Override
  public void run() {
    boolean successful = false;
    Throwable lastError = null;

    for (int retryCount = 0; retryCount < mMaxRetries && !successful; retryCount++) {
      try {
        tryRun();
        successful = true;
      } catch (Throwable e) {
        // Whole seconds, computed as (2^n - 1) / 2 truncated. Attempts 0 to 4 wait 0, 0, 1, 3 and
        // 7 seconds, and the wait also follows the last failure.
        int delaySeconds = (int) (Math.pow(2, retryCount) - 1) / 2;
        Log.e("###", "Failure " + getDescription() + ", retry #" + retryCount + " in " + delaySeconds + "seconds", e);
        lastError = e;

        try {
          Thread.sleep(delaySeconds * 1000);
        } catch (InterruptedException ie) {
          // After an interruption the loop stops retrying and the interrupt flag is set
          // again.
          Log.e("###", "Retry " + getDescription() + "  thread sleep interrupted", ie);
          ie.printStackTrace();
          Thread.currentThread().interrupt();
          break;
        }
      }
    }

    if (!successful) {
      Log.e("###", "Maximum retries exceeded " + getDescription() + ". Giving up.");
      onGivingUp(lastError);
    }
  }

  public String getDescription() {
    return "executing task";
  }

  public abstract void tryRun() throws Exception;

  public abstract void onGivingUp(Throwable lastError);
}
