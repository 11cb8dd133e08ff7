/*
 * Builds a "DATETIME" input from two tappable text views, one opening a date dialog and one a time
 * dialog, inside a horizontal container. The two halves are picked independently and kept as view
 * tags: the time as an hour-minute array on the time view, and the partial Date on the container.
 * Only once both are known is the combined value serialized under the field-value tag on the
 * container and validated, so the container is the view whose value validate reads.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.Field;
import com.tordevio.sdk.messaging.forms.serialize.DateTimeSerializer;
import com.google.gson.JsonElement;

import java.util.Calendar;
import java.util.Date;

/**
 * Implementation of a field of type "DATETIME".
 */
public class DateTimeType extends FieldType implements Parcelable {

  public static final String CODE = "DATETIME";

  /**
   * Shared by every instance; it serializes the combined Date for the field-value tag and turns a
   * stored value back into a Date for display.
   */
  protected static final DateTimeSerializer mSerializer = new DateTimeSerializer();

  public static final Parcelable.Creator<DateTimeType> CREATOR = new Parcelable.Creator<DateTimeType>() {

    @Override
    public DateTimeType createFromParcel(Parcel source) {
        return new DateTimeType(source);
    }

    @Override
    public DateTimeType[] newArray(int size) {
        return new DateTimeType[size];
    }

  };

  @Override
  public View createView(Context context, Field field) {
    final TextView dateView = (TextView) LayoutInflater.from(context).inflate(R.layout.picker_text_view, null);
    dateView.setHint("Date");

    final TextView timeView = (TextView) LayoutInflater.from(context).inflate(R.layout.picker_text_view, null);
    timeView.setHint("Time");

    // Only the date view gets the field code tag here; the container is tagged with the same code
    // below.
    TextView view = (TextView) configureView(field, dateView);

    final LinearLayout container = new LinearLayout(context);
    // Equal weights of 1 split the container's width evenly between the date and time views.
    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    timeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    container.setTag(field.getCode());
    container.addView(view);
    container.addView(timeView);

    configureDateTimePickers(container, view, timeView, field);
    return container;
  }

  @Override
  public String valueToString(Context context, Field field, JsonElement value) {
    String valueString;
    try {
		// Any exception while deserializing or formatting is caught and shown as "[error]", so a
		// bad stored value still yields a string.
		Date date = (Date) mSerializer.deserialize(value);
        // Date and time use the context's locale formats, joined by a comma and a space.
        valueString = DateFormat.getDateFormat(context).format(date)
            + ", " + DateFormat.getTimeFormat(context).format(date);
    } catch (Exception e) {
    	valueString = "[error]";
	}
    return valueString;
  }

  protected void configureDateTimePickers(final View container, final TextView dateView, final TextView timeView, final Field field) {
    // Both dialogs open on the current date and time.
    Calendar cal = Calendar.getInstance();
    final DatePickerDialog dateDialog = new DatePickerDialog(dateView.getContext(), new DatePickerDialog.OnDateSetListener() {

      @Override
      public void onDateSet(DatePicker view, int year, int month, int day) {
        // Combine the date with the previously selected time (if any)
        Integer[] time = (Integer[])timeView.getTag();
        // Date takes the year minus 1900 and a zero-based month, the same month numbering
        // DatePicker reports; a missing time tag makes combineDateTime use midnight.
        Date d = combineDateTime(new Date(year - 1900, month, day), time);
        // Kept even without a time, so a later time pick can combine with it.
        container.setTag(R.id.intermediate_field_value, d);
        // Update the date view with the value
        dateView.setText(DATE_FORMAT.format(d));

        if (time != null) {
          // Set the value, start validation if the time's been set too
          container.setTag(R.id.field_value, mSerializer.serialize(d));
          startValidateTask(container, field);
        }
      }
    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    dateView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dateDialog.show();
      }
    });

    final TimePickerDialog timeDialog = new TimePickerDialog(timeView.getContext(), new TimePickerDialog.OnTimeSetListener() {

      @Override
      public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Combine the time with the previously selected date (if any)
        final Integer[] time = new Integer[]{hourOfDay, minute};
        // Stored before combining, so a later date pick reuses this hour and minute.
        timeView.setTag(time);
        Date date = (Date) container.getTag(R.id.intermediate_field_value);
        Date d = combineDateTime(date, time);
        // Update the time view
        timeView.setText(TIME_FORMAT.format(d));

        if (date != null) {
          // Set the value, start validation if the date's been set too
			container.setTag(R.id.intermediate_field_value, d);
          container.setTag(R.id.field_value, mSerializer.serialize(d));
          startValidateTask(container, field);
        }
      }
    }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);
    timeView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        timeDialog.show();
      }
    });
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  public DateTimeType() {
  }

  private DateTimeType(Parcel in) {
  }

}
