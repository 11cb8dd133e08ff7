/*
 * Screen where the user fills in a reply form and sends it. onCreate reads the form version,
 * conversation and load extras from the intent and places a FormFragment for that form version
 * under TAG_FORM_FRAGMENT. The send menu item disables itself, shows the action bar spinner and
 * asks the fragment to validate. onValidated then re-enables sending and either saves the reply
 * through ConversationManager and finishes with RESULT_FIRST_USER, or shows a toast. Both steps
 * look the fragment up by the same tag, so it must match the tag used in onCreate.
 */
package com.tordevio.app.messaging;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.tordevio.app.Application;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.forms.FormFragment;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;
import com.eldanor.mobile.InMotionAgreement;
import com.eldanor.mobile.R;

import javax.inject.Inject;

public class ReplyActivity extends InjectingActionBarActivity implements
    FormFragment.Callbacks {
    /**
     * Intent extra keys. Only the form version extra decides whether a form is shown, and the
     * display id is read only when the load order number extra is present.
     */
    public static final String ARG_FORM_VERSION_ID = "ARG_FORM_VERSION_ID";
    public static final String ARG_CONVERSATION_ID = "ARG_CONVERSATION_ID";
    public static final String ARG_LOAD_ORDER_NUMBER = "ARG_LOAD_ORDER_NUMBER";
    public static final String ARG_LOAD_DISPLAY_ID = "ARG_LOAD_DISPLAY_ID";

    protected static final String TAG_FORM_FRAGMENT = "TAG_FORM_FRAGMENT";

    @Inject protected ConversationManager mConversationManager;

    protected MenuItem mSendMenuItem;
    /**
     * Stays 0 when the intent has no form version extra, because it is only read inside that
     * branch.
     */
    protected long mFormVersionId;
    /**
     * Falls back to -1 when the intent lacks the extra, and is passed as is to saveReply.
     */
    protected long mConversationId;
    /**
     * Stays null unless the intent carries the load order extra.
     */
    protected String mLoadOrderNumber = null;
    protected String mLoadDisplayId;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the action bar show an indeterminate progress spinner while sending
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_reply);

        // Kept in a local so the error path below can dismiss the agreement dialog before its own
        // alert appears.
        InMotionAgreement agreement = new InMotionAgreement(
                (Application) getApplication());
        if (agreement.isAgreementDue(this)) {
            agreement.showAgreementPrompt(this);
        }

        // Intent extras are read on every creation. On recreation the fragment manager
        // restores the form fragment itself, so it is only added on first creation.
        {
            if (getIntent().hasExtra(ARG_FORM_VERSION_ID)) {
                // An IllegalArgumentException from reading the extra or building the fragment
                // shows a "Not Found" alert, and its button closes the activity.
                try {
                    mFormVersionId = getIntent().getLongExtra(ARG_FORM_VERSION_ID, -1);
                    if (savedInstanceState == null) {
                        getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_form, FormFragment.newInstance(mFormVersionId), TAG_FORM_FRAGMENT)
                            .commit();
                    }
                } catch (IllegalArgumentException e) {
                    String message = "Sorry, that message type couldn't be found.";
                    agreement.dismissDialog();
                    SimpleAlert.showAlert(this, "Not Found", message, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            }

            // With no extra this is -1.
            mConversationId = getIntent().getLongExtra(ARG_CONVERSATION_ID, -1);

            if (getIntent().hasExtra(ARG_LOAD_ORDER_NUMBER)) {
                mLoadOrderNumber = getIntent().getStringExtra(ARG_LOAD_ORDER_NUMBER);
                mLoadDisplayId = getIntent().getStringExtra(ARG_LOAD_DISPLAY_ID);
            }
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reply, menu);
        // Kept so onValidated can turn sending back on, which assumes the menu was already
        // created.
        mSendMenuItem = menu.findItem(R.id.action_send);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            // Disabling the item and showing the spinner blocks a second tap until onValidated
            // runs.
            item.setEnabled(false);
            setSupportProgressBarIndeterminateVisibility(true);
            FormFragment formFragment =
                (FormFragment) getSupportFragmentManager()
                    .findFragmentByTag(TAG_FORM_FRAGMENT);
            // Assumes onCreate added the fragment; without the form version extra, the lookup
            // returns null.
            formFragment.validate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // Slide out to the right when going back
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * Sending is re-enabled before branching, so either outcome leaves the menu usable. A valid
     * form is saved with the ids read in onCreate, and RESULT_FIRST_USER is set only on this path.
     */
    @Override public void onValidated(boolean valid) {
        mSendMenuItem.setEnabled(true);
        setSupportProgressBarIndeterminateVisibility(false);
        if (valid) {
            FormFragment formFragment =
                (FormFragment) getSupportFragmentManager()
                    .findFragmentByTag(TAG_FORM_FRAGMENT);
            mConversationManager.saveReply(formFragment, mFormVersionId, mConversationId, mLoadOrderNumber);
            setResult(RESULT_FIRST_USER);
            finish();
        } else {
            // An invalid form keeps the screen open so the user can fix the flagged items.
            Toast.makeText(this, getString(R.string.message_fix_invalid_items), Toast.LENGTH_LONG)
                .show();
        }
    }
}
