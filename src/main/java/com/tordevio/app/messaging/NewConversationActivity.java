/*
 * Hosts a headless task fragment that loads form versions, a list of forms and the chat box. On
 * each resume the task fragment is refreshed and reports through onFormVersionsLoadComplete. That
 * callback splits the versions into the chat form, kept in mChatForm, and the listable forms, adds
 * the load's forms, and shows or hides the chat box. Choosing a form opens the form screen and
 * closes this one. Sending a chat saves it, and the NewTransactionSavedEvent received while
 * resumed clears the box and closes the screen.
 */
package com.tordevio.app.messaging;

import android.content.Intent;
import android.os.Bundle;

import com.tordevio.app.messaging.task.NewConversationFormVersionsTaskFragment;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.event.NewTransactionSavedEvent;
import com.tordevio.sdk.messaging.forms.Form;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;
import com.eldanor.mobile.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

/**
 * Starts a conversation: a chat message typed in the box, or a form picked from the list (opened
 * in NewConversationFormActivity). Opened for a load, the message carries that load and the list
 * also offers the load's own forms (ARG_FORM_CODES).
 */
public class NewConversationActivity extends InjectingActionBarActivity
    implements NewConversationFormVersionsTaskFragment.Callbacks,
               NewConversationFormVersionListFragment.Callbacks,
               ChatFormFragment.OnFragmentInteractionListener {

    public static final String ARG_LOAD_ORDER_NUMBER = "ARG_LOAD_ORDER_NUMBER";
    public static final String ARG_FORM_CODES = "ARG_FORM_CODES";
    protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";

    @Inject protected ConversationManager mConversationManager;
    @Inject protected EventBus mEventBus;

    protected String mLoadOrderNumber;
    protected List<String> mFormCodes;
    protected FormVersion mChatForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_conversation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // May be null, and it is passed on as is both to the form screen and to saveNewChat.
        mLoadOrderNumber = getIntent().getStringExtra(ARG_LOAD_ORDER_NUMBER);
        String[] formCodes = getIntent().getStringArrayExtra(ARG_FORM_CODES);
        // An empty array is treated like no array, leaving mFormCodes null.
        if (formCodes != null && formCodes.length > 0) {
            mFormCodes = Arrays.asList(formCodes);
        }

        if (getTaskFragment() == null) {
            getSupportFragmentManager().beginTransaction()
                .add(new NewConversationFormVersionsTaskFragment(), TAG_TASK_FRAGMENT).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so a save that finishes while paused is not delivered
        // here.
        mEventBus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEventBus.unregister(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getTaskFragment().refresh();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    protected NewConversationFormVersionsTaskFragment getTaskFragment() {
        return (NewConversationFormVersionsTaskFragment) getSupportFragmentManager().findFragmentByTag(TAG_TASK_FRAGMENT);
    }

    protected NewConversationFormVersionListFragment getListFragment() {
        return (NewConversationFormVersionListFragment) getSupportFragmentManager().findFragmentById(R.id.form_version_list);
    }

    protected ChatFormFragment getChatFormFragment() {
        return (ChatFormFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
    }

    @Override
    public void onFormVersionsLoadComplete(List<FormVersion> formVersions) {
        // Reset first, because this runs again on every resume.
        mChatForm = null;
        List<FormVersion> forms = new ArrayList<FormVersion>();
        for (FormVersion fv : formVersions) {
            // Unsupported versions are skipped entirely, so an unsupported chat form also hides
            // the chat box.
            if (!fv.isSupported()) {
                continue;
            }
            if (fv.isChatForm()) {
                // Only the first supported chat form is kept, and later ones are neither used nor
                // listed.
                if (mChatForm == null) {
                    mChatForm = fv;
                }
            } else {
                forms.add(fv);
            }
        }
        // A load's own forms are offered too, even those kept out of the general list.
        if (mFormCodes != null) {
            for (String code : mFormCodes) {
                Form form = mConversationManager.getFormByCode(code);
                FormVersion fv = form != null ? form.getCurrentFormVersion() : null;
                // Unknown codes and forms without a current version are skipped. contains uses
                // FormVersion equality, so a version already in the general list is not added
                // twice.
                if (fv != null && fv.isSupported() && !fv.isChatForm() && !forms.contains(fv)) {
                    forms.add(fv);
                }
            }
        }
        if (mChatForm == null) {
            getChatFormFragment().hide();
        } else {
            getChatFormFragment().show();
        }
        getListFragment().setFormVersions(forms);
    }

    @Override
    public void onFormVersionSelected(FormVersion formVersion) {
        Intent intent = new Intent(this, NewConversationFormActivity.class);
        intent.putExtra(NewConversationFormActivity.ARG_FORM_VERSION_ID, formVersion.getId());
        intent.putExtra(NewConversationFormActivity.ARG_LOAD_ORDER_NUMBER, mLoadOrderNumber);
        startActivity(intent);
        // Finishing here means Back from the form screen skips this one.
        finish();
    }

    @Override
    public void onFragmentInteraction(String message) {
        // Without a chat form the message is dropped, and since no save event follows, the screen
        // stays open.
        if (mChatForm != null) {
            mConversationManager.saveNewChat(message, mChatForm, mLoadOrderNumber);
        }
    }

    public void onEventMainThread(NewTransactionSavedEvent e) {
        // The manager sends it; the conversation list shows it.
        getChatFormFragment().clearChat();
        finish();
    }
}
