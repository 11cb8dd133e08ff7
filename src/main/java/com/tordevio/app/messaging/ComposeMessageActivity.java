/*
 * Shows a text box for writing a new message and stores it through a bound message service. While
 * the activity is started, a service connection is bound. The Send menu item is enabled only when
 * that connection holds a binder and the text is non-empty, and both the text watcher and the
 * connection callback re-check this. Sending writes a local message to the binder's database,
 * posts a change event, starts a sync and finishes the activity with the new local id as its
 * result.
 */
package com.tordevio.app.messaging;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.tordevio.sdk.messaging.LegacyMessageService;
import com.tordevio.sdk.messaging.LegacyMessageServiceConnection;
import com.tordevio.sdk.messaging.Message;
import com.tordevio.sdk.messaging.MessageDatabase;
import com.tordevio.sdk.messaging.event.MessagesChangedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActivity;
import com.eldanor.mobile.R;

import java.util.Date;

import javax.inject.Inject;

public class ComposeMessageActivity extends InjectingActivity {
  @Inject
  protected IConfig mConfig;

  /**
   * Created in onCreate and bound or unbound in onStart and onStop, so getBinder returns null
   * outside that span or before the connection completes.
   */
  protected LegacyMessageServiceConnection conn = null;
  /**
   * Stays null until onCreateOptionsMenu runs, which can happen after text changes or a service
   * connection.
   */
  protected MenuItem sendMenuItem;
  protected EditText messageEditText;

  @Override
  protected void onCreate(Bundle b) {
    super.onCreate(b);
    setContentView(R.layout.activity_compose_message);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    messageEditText = (EditText) findViewById(R.id.message);
    messageEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable text) {
        updateSendEnabled();
      }
    });

    // Subclassed so that the Send item is re-evaluated once the binder arrives; until then it
    // stays disabled even when text is present.
    conn = new LegacyMessageServiceConnection(this) {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        updateSendEnabled();
      }
    };

    messageEditText.setOnEditorActionListener(new OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        // The keyboard send action calls send() only when the text is non-empty, matching the
        // menu item.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
          if (messageEditText.getText().length() > 0) {
            send();
          }
          return true;
        }

        return false;
      }
    });
  }

  /**
   * The null check covers callbacks that fire before the menu exists; enabled requires both a
   * non-null binder and at least one character.
   */
  protected void updateSendEnabled() {
    if (sendMenuItem != null) {
      sendMenuItem.setEnabled(conn.getBinder() != null && messageEditText.getText().length() > 0);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    conn.bindToMessageService(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    conn.unbindFromMessageService();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The initial enabled state reflects only the text; the call to updateSendEnabled below also
    // applies the binder check.
    sendMenuItem =
        menu.add("Send").setIcon(R.drawable.ic_holo_light_action_send_now)
            .setEnabled(messageEditText.getText().length() > 0)
            .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
              @Override
              public boolean onMenuItemClick(MenuItem item) {
                send();
                return true;
              }
            });
    sendMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
        | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    updateSendEnabled();

    return true;
  }

  /**
   * The service connection registers this screen on the bus, and EventBus refuses a subscriber
   * without an onEvent method; this screen needs no events.
   */
  public void onEvent(MessagesChangedEvent event) {
  }

  /**
   * Both the menu item and the keyboard action reach here, so the binder is checked again here and
   * not assumed from the enabled state.
   */
  protected void send() {
    LegacyMessageService.LocalBinder b = conn.getBinder();
    if (b != null) {
      Message msg = new Message();
      msg.setParentId("new");
      msg.setSentAt(new Date());
      msg.setBody(messageEditText.getText().toString());

      Log.v(mConfig.getTag(), "Sending new async response: " + msg.toString());
      MessageDatabase database = b.getMessageDatabase();
      // createLocalMessage signals failure with a negative id, which is turned into a
      // RuntimeException that stops the send.
      long messageId = database.createLocalMessage(msg);
      if (messageId < 0)
        throw new RuntimeException("Unable to create message in database: " + msg);

      // The change event is posted and the sync is started only after the row exists in the local
      // database.
      b.post(new MessagesChangedEvent());
      b.syncChange();

      Intent i = new Intent();
      // The caller receives the local database id under "messageLocalId" together with RESULT_OK.
      i.putExtra("messageLocalId", messageId);
      setResult(Activity.RESULT_OK, i);
      finish();
    } else {
      // With no binder the text is kept and the screen stays open; the failure is only logged.
      Log.e(mConfig.getTag(), "Unable to send message; binder unavailable.");
    }
  }
}
