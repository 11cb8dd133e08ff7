package com.tordevio.sdk.messaging.forms.type;

import android.text.Editable;
import android.widget.EditText;

import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.serialize.NumberSerializer;

/**
 * A TextWatcher that stores the number entered in the given EditText as the field value
 * whenever the text changes
 */
public class NumberTextWatcher extends ValueTextWatcher {

  public NumberTextWatcher(EditText view) {
    super(view, new NumberSerializer());
  }

  @Override
  public void afterTextChanged(Editable s) {
    final EditText editText = (EditText) mViewRef.get();
    String text = editText.getText().toString();
    // Empty text clears the value, so validation sees null rather than 0.
    if (text == null || text.isEmpty()) {
      editText.setTag(R.id.field_value, null);
    } else {
      // Text that is not a number, such as a lone ".", makes Double.valueOf throw.
      editText.setTag(R.id.field_value, mSerializer.serialize(Double.valueOf(text)));
    }
  }

}
