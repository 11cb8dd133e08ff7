/*
 * Creates a "LOAD-LIST" input as a text view that asks the supplied LoadPickerCallbacks to show a
 * load picker, passing a handler that fills in the order number of the picked load. The chosen
 * load and the context are kept on this instance, so they reflect the latest pick and the latest
 * createView call across all views it creates.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.Field;
import com.tordevio.sdk.messaging.forms.LoadPickerCallbacks;
import com.tordevio.sdk.messaging.forms.LoadPickerHandler;
import com.tordevio.sdk.messaging.forms.serialize.StringSerializer;
import com.google.gson.JsonElement;

/**
 * Implementation of a field of type "LOAD-LIST". The value is set to the
 * order number of the load picked by the user.
 */
public class LoadListType extends PickListType {

  public static final String CODE = "LOAD-LIST";

  protected Context mContext;
  protected Load mLoad;

  protected void pickLoad(final View view, final Field field, Load load) {
    mLoad = load;
    // The order number is stored as a string JSON value on the same view that validate reads.
    view.setTag(R.id.field_value, new StringSerializer().serialize(mLoad.getOrderNumber()));
    ((TextView)view).setText(mLoad.getOrderNumber());
    startValidateTask(view, field);
  }

  public View createView(final Context context, Field field, boolean showDialog, final LoadPickerCallbacks picker) {
    return createView(context, field, showDialog, picker, null);
  }

  public View createView(final Context context, final Field field, boolean showDialog, final LoadPickerCallbacks picker,
      Load defaultLoad) {
    mContext = context;
    TextView tempView = (TextView) LayoutInflater.from(context).inflate(R.layout.picker_text_view, null);
    final TextView view = (TextView) configureView(field, tempView);
    // Focusable in touch mode, so the focus listener below can open the picker when the view gains
    // focus.
    view.setFocusable(true);
    view.setFocusableInTouchMode(true);

    final LoadPickerHandler handler = new LoadPickerHandler() {

      @Override
      public void loadPicked(Load load) {
        pickLoad(view, field, load);
      }
    };

    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        picker.showLoadPicker(handler);
      }
    });

    if (showDialog) {
      view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
          if (hasFocus) {
            picker.showLoadPicker(handler);
          }
        }
      });
    }
    // A default load is applied at once, which also tags the value and starts validation.
    if (defaultLoad != null) {
      pickLoad(view, field, defaultLoad);
    }

    view.setHint("Select a load...");
    return view;
  }

  @Override
  public String valueToString(Context context, Field field, JsonElement value) {
    // validate calls this only with non-null values, so the base class's JSON null check is left
    // out here.
    return value.getAsString();
  }

}
