/*
 * Shows a FormFragment for one form version, optionally prefilled, and saves it as a new
 * conversation. Send disables itself and asks the fragment to validate. The answer comes back
 * through onValidated, which re-enables Send and then either saves with the load order number and
 * finishes, or shows a toast. The form fragment is added only on first creation and is found again
 * by tag afterwards.
 */
package com.tordevio.app.messaging;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.forms.FormFragment;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eldanor.mobile.R;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Starts a conversation with a form (ARG_FORM_VERSION_ID). ARG_FIELD_JSON, a JSON object of field
 * code to value, fills in fields ahead, e.g. the order and stop of a bad address report. Send
 * validates the form, then saves it and closes.
 */
public class NewConversationFormActivity extends InjectingActionBarActivity implements FormFragment.Callbacks {
    public static final String ARG_FORM_VERSION_ID = "ARG_FORM_VERSION_ID";
    public static final String ARG_FIELD_JSON = "ARG_FIELD_JSON";
    public static final String ARG_LOAD_ORDER_NUMBER = "ARG_LOAD_ORDER_NUMBER";
    protected static final String TAG_FORM_FRAGMENT = "TAG_FORM_FRAGMENT";

    @Inject protected ConversationManager mConversationManager;

    protected MenuItem mSendMenuItem;
    protected String mLoadOrderNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mLoadOrderNumber = getIntent().getStringExtra(ARG_LOAD_ORDER_NUMBER);
        // On recreation the fragment manager restores the form fragment with its entered values,
        // so it is not replaced.
        if (savedInstanceState == null) {
            // A missing id arrives as -1 and is passed on unchanged.
            long formVersionId = getIntent().getLongExtra(ARG_FORM_VERSION_ID, -1);
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_form, FormFragment.newInstance(formVersionId, getFieldValues()), TAG_FORM_FRAGMENT)
                .commit();
        }
    }

    /** The prefill values as text, or null when none were given. */
    protected Map<String, String> getFieldValues() {
        // E.g. {"order":"123","stop":2,"note":null} gives order→"123" and stop→"2", and the null
        // entry is left out. The JSON must be an object whose values are primitives or null, since
        // getAsJsonObject and getAsString throw otherwise.
        String json = getIntent().getStringExtra(ARG_FIELD_JSON);
        if (json == null) {
            return null;
        }
        Map<String, String> values = new HashMap<String, String>();
        JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            if (!e.getValue().isJsonNull()) {
                values.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return values;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reply, menu);
        // Kept so onValidated can re-enable Send.
        mSendMenuItem = menu.findItem(R.id.action_send);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            // Disabled while validation is pending, so repeated taps don't start more validations.
            item.setEnabled(false);
            getFormFragment().validate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    protected FormFragment getFormFragment() {
        return (FormFragment) getSupportFragmentManager().findFragmentByTag(TAG_FORM_FRAGMENT);
    }

    @Override
    public void onValidated(boolean valid) {
        // mSendMenuItem is set by now, because validation only starts from that menu item.
        mSendMenuItem.setEnabled(true);
        if (valid) {
            Log.d("eleos-mob-sdk.messaging", "New conversation form valid; saving");
            mConversationManager.saveNewConversation(getFormFragment(), mLoadOrderNumber);
            finish();
        } else {
            Toast.makeText(this, R.string.message_fix_invalid_items, Toast.LENGTH_LONG).show();
        }
    }
}
