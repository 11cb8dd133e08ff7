/*
 * Presents a "DATE" input as a tappable text view that opens a date dialog starting on today. A
 * picked date is serialized onto that same view under the field-value tag, shown with the shared
 * date format, and then validated, so the returned view is the one validate reads. Stored values
 * are turned back into a Date for display in the context's locale format.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.Field;
import com.tordevio.sdk.messaging.forms.serialize.DateSerializer;
import com.tordevio.sdk.messaging.forms.serialize.TypeSerializer;
import com.google.gson.JsonElement;

import java.util.Calendar;
import java.util.Date;

/**
 * Implementation of a field of type "DATE".
 */
public class DateType extends FieldType implements Parcelable {

  public static final String CODE = "DATE";

  protected static final DateSerializer mSerializer = new DateSerializer();

  public static final Parcelable.Creator<DateType> CREATOR = new Parcelable.Creator<DateType>() {

    @Override
    public DateType createFromParcel(Parcel source) {
        return new DateType(source);
    }

    @Override
    public DateType[] newArray(int size) {
        return new DateType[size];
    }

  };

  @Override
  public View createView(Context context, Field field) {
    final TextView dateView = (TextView) LayoutInflater.from(context).inflate(R.layout.picker_text_view, null);
    TextView view = (TextView) configureView(field, dateView);
    // configureDatePicker returns the same view it was given, after attaching the dialog and the
    // click listener.
    view = configureDatePicker(view, field);
    // The picker control isn't editable, so show a fixed hint until a date is picked.
    view.setHint("Date");
    return view;
  }

  @Override
  public String valueToString(Context context, Field field, JsonElement value) {
    // Unlike DateTimeType, a value that fails to deserialize or format is not caught here.
    Date date = (Date) mSerializer.deserialize(value);
    return DateFormat.getDateFormat(context).format(date);
  }

  protected TextView configureDatePicker(TextView view, final Field field) {
    final TypeSerializer serializer = new DateSerializer();
    final TextView picker = view;

    Calendar cal = Calendar.getInstance();
    final DatePickerDialog dateDialog = new DatePickerDialog(picker.getContext(), new DatePickerDialog.OnDateSetListener() {

      @Override
      public void onDateSet(DatePicker view, int year, int month, int day) {
        // The year is offset by 1900 and the month is zero-based, as DatePicker reports it, and
        // the time is midnight.
        Date date = new Date(year - 1900, month, day);
        // The value goes on the picker itself, which createView returns, so validate finds it
        // there.
        picker.setTag(R.id.field_value, serializer.serialize(date));
        picker.setText(DATE_FORMAT.format(date));
        // Validation starts on every pick, since a single pick makes the value complete.
        startValidateTask(picker, field);
      }
    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

    picker.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dateDialog.show();
      }
    });
    return view;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  public DateType() {
  }

  private DateType(Parcel in) {
  }

}
