package com.tordevio.sdk.messaging.forms;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.tordevio.sdk.loads.Load;

import java.util.List;

/**
 * Lets the forms code build views that the app styles, such as the rows of the load picker.
 */
public interface IUIFactory {
    ArrayAdapter<Load> createLoadListAdapter(Context context, List<Load> loads);
}
