/*
 * Presents a pick-list form field as a tappable text view that opens a dialog of options read from
 * the field's metadata, and turns a stored option value back into its display label. createView
 * wires the view, an OptionAdapter over the options and one AlertDialog together: picking a row
 * writes the serialized value to the view's field_value tag, shows the label and starts
 * validation. The Parcelable members carry no data, so a parcelled instance comes back as a fresh
 * default one.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.Field;
import com.tordevio.sdk.messaging.forms.serialize.StringSerializer;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.JsonElement;

import java.util.List;

public class PickListType extends FieldType implements Parcelable {

    public static final String CODE = "PICK-LIST";

    @Override
    public View createView(Context context, Field field) {
        // Delegates with showDialog set, so the default view also opens the dialog as soon as it
        // gains focus.
        return createView(context, field, true);
    }

    public View createView(Context context, Field field, boolean showDialog) {
        TextView t = (TextView) LayoutInflater.from(context).inflate(R.layout.picker_text_view, null);
        final TextView view = (TextView) configureView(field, t);
        // Making the view focusable, including in touch mode, lets it take focus like a text
        // input, which is what the focus listener below relies on to open the dialog when the user
        // moves into the field.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        final OptionAdapter adapter = new OptionAdapter(context, getOptions(field));

        // The dialog is built once per view and shown again on each click or focus, so the adapter
        // and its option list are shared by every showing.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Select an option")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The serialized value goes in the field_value tag, and the text shows the
                        // option's label. Both are set before validation starts.
                        final String val = adapter.getValue(which);
                        view.setTag(R.id.field_value, new StringSerializer().serialize(val));
                        view.setText(adapter.getLabel(which));
                        startValidateTask(view, field);
                        dialog.dismiss();
                    }
                })
                .create();

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

        // With showDialog false only a click opens the dialog and no hint is set.
        if (showDialog) {
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.show();
                    }
                }
            });
            view.setHint("Select an option...");
        }

        return view;
    }

    @Override
    public String valueToString(Context context, Field field, JsonElement value) {
        // Matches the stored value against each option's "value" string and returns that option's
        // "label"; for options [{"value":"a","label":"Apple"}] a value of "a" gives "Apple", while
        // "z" finds nothing and the method returns null.
        final String v = value.getAsString();
        final List<JsonElement> opts = getOptions(field);
        JsonElement e = Iterables.find(opts, new Predicate<JsonElement>() {
            @Override
            public boolean apply(JsonElement input) {
                return input.getAsJsonObject().get("value").getAsString().equals(v);
            }
        }, null);

        return e != null ? e.getAsJsonObject().get("label").getAsString() : null;
    }

    protected static List<JsonElement> getOptions(Field field) {
        // Copies the metadata "options" array into a new list; each element is read elsewhere as
        // an object with string "label" and "value" members.
        return Lists.newArrayList(field.getMetadataJson().get("options").getAsJsonArray().iterator());
    }

    protected static class OptionAdapter extends ArrayAdapter<JsonElement> {


        public OptionAdapter(Context context, List<JsonElement> objects) {
            super(context, R.layout.support_simple_spinner_dropdown_item, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is passed and inflates a new one only otherwise;
            // either way the text is set to the option's label rather than the JSON element's
            // string form.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.support_simple_spinner_dropdown_item, parent, false);
            }
            TextView v = (TextView) convertView.findViewById(android.R.id.text1);
            v.setText(getLabel(position));
            return convertView;
        }

        public String getLabel(int position) {
            return getItem(position).getAsJsonObject().get("label").getAsString();
        }

        public String getValue(int position) {
            return getItem(position).getAsJsonObject().get("value").getAsString();
        }

    }

    public static final Creator<PickListType> CREATOR = new Creator<PickListType>() {

        @Override
        public PickListType createFromParcel(Parcel source) {
            return new PickListType(source);
        }

        @Override
        public PickListType[] newArray(int size) {
            return new PickListType[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public PickListType() {
        super();
    }

    private PickListType(Parcel in) {
        super();
    }

}
