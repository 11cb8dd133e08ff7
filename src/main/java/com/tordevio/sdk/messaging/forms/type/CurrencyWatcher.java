package com.tordevio.sdk.messaging.forms.type;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.serialize.NumberSerializer;

/**
 * A TextWatcher for amounts of money: the field value is the amount as a number, so "$1,250.5"
 * is stored as "1250.5". Text without an amount clears the value.
 */
public class CurrencyWatcher extends ValueTextWatcher {

    public CurrencyWatcher(EditText view) {
        super(view, new NumberSerializer());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void afterTextChanged(Editable s) {
        View view = mViewRef.get();
        if (view == null) {
            return;
        }
        String amount = s.toString().replaceAll("[^0-9.]", "");
        Object value = null;
        try {
            value = mSerializer.serialize(Double.valueOf(amount));
        } catch (NumberFormatException e) {
            // No amount (yet), e.g. "" or "$."
        }
        view.setTag(R.id.field_value, value);
    }
}
