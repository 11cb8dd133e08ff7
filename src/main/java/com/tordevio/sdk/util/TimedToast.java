package com.tordevio.sdk.util;

import android.util.Log;
import android.widget.Toast;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Extension class for {@link android.widget.Toast Toast}
 *
 * Toast will now show as long as you would like until it is manually 
 * cancelled with <code>cancel()</code> or showFor(Toast toast, long
 * mseconds) completes.
 * 
 */
public class TimedToast {
  
  public static final String TAG = "ToastExpander";
  public static final int SHOW = 1;
  public static final int CANCEL = 0;
  /**
   * Keyed by the toast's hashCode. A value of true means cancel was requested for that toast.
   */
  private static final ConcurrentHashMap<Integer, Boolean> cancelledToasts = new ConcurrentHashMap<Integer, Boolean>();
  
  public static void cancel(Toast toast) {
    // Locks on the toast so concurrent cancel calls for the same toast run one at a time.
    synchronized(toast) {
      cancelledToasts.put(toast.hashCode(), true);
      toast.cancel();
    }
  }
  
  /**
   * the Toast object will show until cancel is called on it or until the number
   * of milliseconds has passed.
   * 
   * @param toast
   *     Toast object to keep showing
   * @param millseconds
   *     how long to show the Toast
   */
  public static void showFor(final Toast toast, final long millseconds) {
    // The 1750 ms re-show interval is shorter than a short toast's display time, so the toast
    // stays up between shows.
    toast.setDuration(Toast.LENGTH_SHORT);
   
    Thread showThread = new Thread(){
      long timeElapsed = 0;
      @Override
      public void run(){
        try {
          // Time is checked only between shows, so the total can overrun. For 5000 ms, shows start
          // at about 0, 1750 and 3500 ms, and the loop stops at about 5250 ms.
          while(timeElapsed <= millseconds && !(cancelledToasts.containsKey(toast.hashCode()) && cancelledToasts.get(toast.hashCode()))){
            long startTime = System.currentTimeMillis();
            toast.show();
            sleep(1750);
            timeElapsed += (System.currentTimeMillis() - startTime);
          }
          // Clearing the flag lets a later showFor on the same toast run. A toast that simply ran
          // out of time is not cancelled here.
          if(cancelledToasts.containsKey(toast.hashCode())){
            cancelledToasts.remove(toast.hashCode());
            toast.cancel();
          }
          
        }
        catch (InterruptedException e) {
          Log.e(TAG, e.toString());
        }
      }
    };
    showThread.start();
  }
}
