/*
 * Defines the shared behaviour of form field types, plus a registry mapping each type code to one
 * shared instance, looked up with fromCode. Subclasses build widgets through configureView and the
 * configureEditText helpers, store the current value as a JsonElement tag under the field-value
 * id, and call startValidateTask when it changes. Validation reads that tag, turns it into a
 * string with valueToString and hands it to the field; setValidationError then shows the result on
 * the label view tagged on the widget.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.Field;
import com.tordevio.sdk.messaging.forms.internal.ValidationTask;
import com.tordevio.sdk.messaging.forms.serialize.StringSerializer;
import com.google.gson.JsonElement;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for all field types.
 */
public abstract class FieldType implements Parcelable {

    /**
     * Display formats for picked dates and times in the picker widgets; both use the default
     * locale and are shared by every type.
     */
    protected static final DateFormat DATE_FORMAT = new SimpleDateFormat("EEE, MMM d, yyyy");
    protected static final DateFormat TIME_FORMAT = new SimpleDateFormat("h:mm aa");

    /**
     * Each code maps to a single instance, so any state kept on a type instance is shared by every
     * field of that type.
     */
    protected static final HashMap<String, FieldType> FIELD_TYPES = new HashMap<String, FieldType>();

    static {
        FIELD_TYPES.put(CurrencyType.CODE, new CurrencyType());
        FIELD_TYPES.put(DateTimeType.CODE, new DateTimeType());
        FIELD_TYPES.put(DateType.CODE, new DateType());
        FIELD_TYPES.put(MultiLineTextType.CODE, new MultiLineTextType());
        FIELD_TYPES.put(NumberType.CODE, new NumberType());
        FIELD_TYPES.put(PhoneType.CODE, new PhoneType());
        FIELD_TYPES.put(PickListType.CODE, new PickListType());
        FIELD_TYPES.put(SingleLineTextType.CODE, new SingleLineTextType());
        FIELD_TYPES.put(ChatType.CODE, new ChatType());
        FIELD_TYPES.put(StaticTextType.CODE, new StaticTextType());
        FIELD_TYPES.put(LoadListType.CODE, new LoadListType());
    }

    /**
     * Creates a widget for the Field with the given value.
     */
    public abstract View createView(Context context, Field field);

    /**
     * Runs the field value associated with the given view against
     * the field's validator. On success, null is returned, otherwise
     * the error message.
     */
    public String validate(View fieldView, Field field) {
        JsonElement jsonValue = (JsonElement)fieldView.getTag(R.id.field_value);
        String value = null;
        // A missing tag and a JSON null both reach the field's validator as a null value.
        if (jsonValue != null && !jsonValue.isJsonNull()) {
            value = this.valueToString(fieldView.getContext(), field, jsonValue);
        }
        Log.d("eleos-mob-sdk.messaging", "Validating field; code=" + field.getCode() + " value=" + value);
        return field.validate(value);
    }

    /**
     * Update the fieldView's tagged label view with the given error message. If
     * error is null, no error message is displayed.
     */
    public void setValidationError(Field field, View fieldView, String error) {
// update label with error if one is supplied
        TextView labelView = (TextView) fieldView.getTag(R.id.field_label_view);
        if (labelView != null) {
            if (error != null) {
                labelView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.android_indicator_input_error, 0, 0, 0);
                // Leaves 12 pixels of padding between the error icon and the text.
                labelView.setCompoundDrawablePadding(12);
                labelView.setText(error);

            } else {
                // With no error, the field's own label is restored and the icon is removed.
                labelView.setText(field.getLabel());
                labelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    public String valueToString(Context context, Field field, JsonElement value) {
        // Example: a JSON number 5 becomes "5"; a JSON null becomes null.
        return value.isJsonNull() ? null : value.getAsString();
    }

    public static FieldType fromCode(String code) {
        // Unknown codes give null, as HashMap.get does for a missing key.
        return FIELD_TYPES.get(code);
    }

    protected void startValidateTask(final View view, final Field field) {
        ValidationTask task = new ValidationTask(view, field) {

            @Override
            protected void onPostExecute(Map<Pair<View, Field>, String> result) {
                // Only the first entry of the result map is used: its key pairs the view with the
                // field, and its value is passed on as the error.
                Map.Entry<Pair<View, Field>, String> v = (Map.Entry<Pair<View, Field>, String>) result.entrySet().toArray()[0];
                setValidationError(v.getKey().second, v.getKey().first, v.getValue());
            }
        };
        task.execute();
    }

    protected View configureView(Field field, View view) {
        // put the code on the view, as a tag, so other parts of the form can
        // get hold of fields and field types
        view.setTag(field.getCode());
        return view;
    }

    protected EditText configureEditText(Field field, EditText view) {
        // Defaults to a text watcher that stores the text through a StringSerializer.
        return configureEditText(field, view, new ValueTextWatcher(view, new StringSerializer()));
    }

    protected EditText configureEditText(final Field field, EditText view, TextWatcher textWatcher) {
        view.setHint(field.getPlaceholder());
        // A non-editable field gets no keyboard; an editable one keeps the EditText's existing
        // input type.
        if (!field.getEditable()) {
            view.setInputType(InputType.TYPE_NULL);
        }

        EditText configuredView = (EditText) configureView(field, view);
        configuredView.addTextChangedListener(textWatcher);
        // Only this overload pair validates when focus leaves the field; the input-type overloads
        // below attach no focus listener.
        configuredView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // if the user moves focus out, we'll assume they don't need
                    // to make any more changes and validate its value
                    ValidationTask task = new ValidationTask(v, field) {

                        @Override
                        protected void onPostExecute(Map<Pair<View, Field>, String> result) {
                            Map.Entry<Pair<View, Field>, String> v = (Map.Entry<Pair<View, Field>, String>) result.entrySet().toArray()[0];
                            setValidationError(v.getKey().second, v.getKey().first, v.getValue());
                        }
                    };
                    task.execute();
                }
            }
        });
        return configuredView;
    }

    protected EditText configureEditText(Field field, EditText view, int inputType) {
        return configureEditText(field, view, inputType, new ValueTextWatcher(view, new StringSerializer()));
    }

    protected EditText configureEditText(final Field field, EditText view, int inputType, TextWatcher textWatcher) {
        view.setHint(field.getPlaceholder());
        // Here the requested input type is applied only to editable fields.
        if (field.getEditable()) {
            view.setInputType(inputType);
        } else {
            view.setInputType(InputType.TYPE_NULL);
        }

        EditText configuredView = (EditText) configureView(field, view);
        configuredView.addTextChangedListener(textWatcher);
        return configuredView;
    }

    protected static Date combineDateTime(Date date, Integer[] time) {
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date);
        } else {
            // Without a date, year, month and day are all set to 0, so only the hour and minute of
            // the result carry meaning.
            cal.set(0, 0, 0);
        }
        int hour = 0;
        int minute = 0;
        // time holds the hour of day at index 0 and the minute at index 1; without it the result
        // is midnight. Example: a date at midnight with {14, 30} gives 14:30 on that day.
        if (time != null) {
            hour = time[0];
            minute = time[1];
        }
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        return cal.getTime();
    }
}
