/*
 * Pages through every stored message with a ViewPager whose adapter reads a cursor taken from the
 * bound LegacyMessageService. Binding happens in onStart; once the service connects,
 * loadIntendedMessage finds the message named by the launching intent, by local ID or server ID,
 * and opens the pager at its row, or triggers one sync and shows an error if it is still missing
 * afterwards. Each page change records the current message and restarts a one-second timer that
 * marks a received message as read. Read marks and deletions go through saveMessage, which writes
 * the database, announces the change and asks the service to sync.
 */
package com.tordevio.app.messaging;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ViewFlipper;

import com.tordevio.app.Prefs;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.messaging.LegacyMessageService;
import com.tordevio.sdk.messaging.LegacyMessageServiceConnection;
import com.tordevio.sdk.messaging.Message;
import com.tordevio.sdk.messaging.MessageCursor;
import com.tordevio.sdk.messaging.MessageDatabase;
import com.tordevio.sdk.messaging.event.MessageDeletedEvent;
import com.tordevio.sdk.messaging.event.MessagesChangedEvent;
import com.tordevio.sdk.messaging.event.SyncInboxTaskFinishedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragmentActivity;
import com.eldanor.mobile.R;

import java.text.ParseException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public class MessageViewerActivity extends InjectingFragmentActivity {
  /**
   * Delay in milliseconds before MarkAsReadTask runs, so a message counts as read after it stays
   * current for one second.
   */
  protected static final long readTime = 1000;

  protected MessagePagerAdapter adapter;
  protected Message message;

  protected ViewPager pager;

  protected Integer initialPosition;
  
  /**
   * Replaced on every schedule, because a java.util.Timer cannot schedule again once cancelled.
   */
  protected Timer readTimer;

  protected Cursor messagesCursor;

  protected LegacyMessageServiceConnection conn = null;

  @Inject protected IConfig mConfig;
  @Inject protected AuthManager mAuth;

  /**
   * Set by the first lookup miss, so a second miss shows the error page instead of syncing again.
   */
  protected boolean triggeredSync;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_message_viewer);

    displayView(R.id.messageViewLoading);

    this.pager = (ViewPager)findViewById(R.id.pager);
    this.pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override public void onPageSelected(int position) {
        updateMessage(position);
      }
    });
    // Loading waits for onServiceConnected because the cursor comes from the service binder; a
    // disconnect detaches the cursor and the adapter from the pager.
    this.conn = new LegacyMessageServiceConnection(this) {
      @Override public void onServiceConnected(ComponentName name, IBinder binder) {
        super.onServiceConnected(name, binder);

        MessageViewerActivity.this.loadIntendedMessage();
      }

      @Override public void onServiceDisconnected(ComponentName name) {
        MessageViewerActivity.this.adapter.setMessagesCursor(null);
        MessageViewerActivity.this.adapter = null;
        MessageViewerActivity.this.pager.setAdapter(null);
      }
    };
  }

  @Override protected void onStart() {
    super.onStart();
    this.conn.bindToMessageService(this);
  }
  
  @Override protected void onStop() {
    super.onStop();
    this.conn.unbindFromMessageService();
  }
  
  /**
   * The timer started here is cancelled in onPause, so read marks only happen while the activity
   * is in the foreground.
   */
  @Override protected void onResume() {
    super.onResume();
    
    startReadTimer();
    
    if (Prefs.hasIdentity(this)) {
      this.verify();
    }
  }

  @Override protected void onPause() {
    super.onPause();
    
    this.readTimer.cancel();
  }

  /**
   * Switches the flipper to the child with the given ID and refreshes the menu, because delete
   * visibility depends on which page shows.
   */
  @SuppressLint("NewApi") protected void displayView(int viewId) {
    View view = findViewById(viewId);
    ViewFlipper switcher = (ViewFlipper)findViewById(R.id.messageViewerSwitcher);
    switcher.setDisplayedChild(switcher.indexOfChild(view));

    supportInvalidateOptionsMenu();
  }
  
  protected boolean isMessageDisplayed() {
    ViewFlipper switcher = (ViewFlipper)findViewById(R.id.messageViewerSwitcher);
    View messageView = findViewById(R.id.pager);
    return switcher.getDisplayedChild() == switcher.indexOfChild(messageView);
  }

  protected void startReadTimer() {
    this.readTimer = new Timer("read timer");
    this.readTimer.schedule(new MarkAsReadTask(), readTime);
  }

  /**
   * Does nothing unless the service is bound, a message is current and it is still unread, so
   * repeated timer runs write at most once.
   */
  protected void markCurrentMessageAsRead() {
    if (this.conn != null && this.conn.getBinder() != null && message != null && !message.isRead()) {
      Log.v(mConfig.getTag(), "Marking message " + this.message.getServerId() + " as read");
      this.message.setReadAt(new Date());
      this.saveMessage(this.message);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.message_viewer_options, menu);
    if (Prefs.getIdentity(this).lacksBonusScreenAccess()) {
      MenuItem bonusScreenItem = menu.findItem(R.id.action_bonus);
      if (bonusScreenItem != null) bonusScreenItem.setVisible(false);
    }
    return true;
  }
  

  /**
   * Delete is visible only while the pager is the displayed page, and enabled for received
   * messages or sent ones already delivered to the server.
   */
  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem menuItem = menu.findItem(R.id.deleteMessage);

    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }
    menuItem.setVisible(isMessageDisplayed());
    if(this.message != null && (!this.message.isSent() || this.message.isDeliveredToServer())) {
      //a received message or an already sent message, support deletion
      menuItem.setEnabled(true);
    } else {
      //no message, or a new message that hasn't finished sending yet
      menuItem.setEnabled(false);
    }
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    if (item.getItemId() == R.id.deleteMessage) {
      confirmDeletion();
    } else {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  protected void confirmDeletion() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    
    builder.setTitle("Delete this message?");
    builder.setPositiveButton("Delete now", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        deleteMessage();
      }
    });
    builder.setNegativeButton("Cancel", null);
    Dialog dialog = builder.create();
    
    dialog.show();
  }

  /**
   * Marks the message deleted locally through saveMessage and closes the viewer; it does nothing
   * if the service is unbound or no message is current.
   */
  public void deleteMessage() {
    if (this.conn != null && this.conn.getBinder() != null && this.message != null) {
      Log.v(mConfig.getTag(), "Deleting message " + this.message.getServerId());
      this.message.setDeletedAt(new Date());
      this.saveMessage(this.message);
      finish();
    }
  }

  protected void verify() {
    mAuth.verify(Prefs.getIdentity(this));
  }

  /**
   * Needs a bound service. Writes the message to the local database, posts a MessagesChangedEvent,
   * which this activity's own handler turns into an adapter refresh, and asks the service to sync
   * the change.
   */
  public void saveMessage(Message message) {
    Log.v(mConfig.getTag(), "Saving message " + message.getId() + " (server " + message.getServerId() + ")");
    LegacyMessageService.LocalBinder binder = this.conn.getBinder();
    MessageDatabase database = binder.getMessageDatabase();
    database.updateLocalMessage(message);

    binder.post(new MessagesChangedEvent());
    binder.syncChange();
  }

  protected void showError() {
    displayView(R.id.messageLoadError);
  }

  /**
   * The local ID extra defaults to -1, so only a non-negative value is used, and it takes
   * precedence over the server ID.
   */
  public void loadIntendedMessage() {
    Cursor messagesCursor = this.conn.getBinder().allMessages();
    long messageLocalId = getIntent().getLongExtra("messageLocalId", -1l);
    String messageServerId = getIntent().getStringExtra("messageServerId");
    Integer position = null;
    
    if (messageLocalId >= 0) {
      Log.v(mConfig.getTag(), "Looking up message with local ID " + messageLocalId);
      try {
        position = findPositionByLocalId(messagesCursor, messageLocalId);
        Log.v(mConfig.getTag(), "Position: " + position);
      } catch (ParseException ex) {
        Log.e(mConfig.getTag(), "Unable to locate message " + messageLocalId + " position: ", ex);
      }
    } else if (messageServerId != null) {
      Log.v(mConfig.getTag(), "Looking up message with server ID " + messageServerId);
      try {
        position = findPositionByServerId(messagesCursor, messageServerId);
        Log.v(mConfig.getTag(), "Position: " + position);
      } catch (ParseException ex) {
        Log.e(mConfig.getTag(), "Unable to locate message " + messageServerId + " position: ", ex);
      }
    }

    // On a match the new cursor becomes the adapter's, the previous one is closed unless it is the
    // same object, and the pager jumps to the row. On a miss the unused cursor is closed; the
    // first miss starts a sync whose finish event retries this method, and a second miss shows the
    // error page.
    if (position != null) {
      this.adapter = new MessagePagerAdapter(getSupportFragmentManager(), this,
          this.conn.getBinder());
      Cursor previousCursor = this.messagesCursor;
      this.messagesCursor = messagesCursor;
      this.adapter.setMessagesCursor(messagesCursor);
      this.pager.setAdapter(this.adapter);
      if (previousCursor != null && previousCursor != messagesCursor) {
        previousCursor.close();
      }
      this.displayView(R.id.pager);
      this.pager.setCurrentItem(position);
      updateMessage(position);
    } else {
      messagesCursor.close();
      
      if (this.triggeredSync) {
        this.showError();
      } else {
        this.triggeredSync = true;
        this.conn.getBinder().sync(false);
      }
    }
  }
  
  /**
   * Moving to -1 places the cursor before the first row, so position tracks the row index, e.g. a
   * match in the third row returns 2. Returns null when no row matches.
   */
  public Integer findPositionByLocalId(Cursor cursor, long messageLocalId) throws ParseException {
    Integer position = -1;
    boolean found = false;

    cursor.moveToPosition(position);
    while (cursor.moveToNext()) {
      position++;
      Message m = Message.messageFromCursor(cursor);
      if (m.getId().intValue() == messageLocalId) {
        found = true;
        break;
      }
    }

    return found ? position : null;
  }
  
  /**
   * Same scan as the local-ID lookup, comparing server IDs; a row with a null server ID never
   * matches because equals is called on the argument.
   */
  public Integer findPositionByServerId(Cursor cursor, String messageServerId) throws ParseException {
    Integer position = -1;
    boolean found = false;

    cursor.moveToPosition(position);
    while (cursor.moveToNext()) {
      position++;
      Message m = Message.messageFromCursor(cursor);
      if (messageServerId.equals(m.getServerId())) {
        found = true;
        break;
      }
    }

    return found ? position : null;
  }

  /**
   * Restarts the one-second read countdown for the new page and loads the message at that cursor
   * row; relies on readTimer having been created by startReadTimer.
   */
  protected void updateMessage(int position) {
    this.readTimer.cancel();
    this.startReadTimer();
    this.message = MessageCursor.loadMessageAtPosition(this.messagesCursor,
        this.conn.getBinder().getMessageDatabase(), position);
    supportInvalidateOptionsMenu();
  }

  /**
   * Acts only while no message is loaded: a successful sync with a bound service retries the
   * lookup, anything else shows the error page.
   */
  public void onEvent(SyncInboxTaskFinishedEvent event) {
    Log.v("prime-mobile", "Fetch finished success: " + event.wasSuccess());
    if (this.message == null) {
      Log.v("prime-mobile", "Fetch finished binder: " + this.conn.getBinder());
      if (event.wasSuccess() && this.conn.getBinder() != null) {
        this.loadIntendedMessage();
      } else {
        this.showError();
      }
    }
  }

  public void onEvent(MessagesChangedEvent event) {
    if (this.adapter != null) {
      this.adapter.notifyDataSetChanged();
    }
  }

  /**
   * Requeries all messages, swaps the cursor into the adapter with the in-flux flag set around the
   * swap, then reloads the message at the pager's current page.
   */
  public void onEvent(MessageDeletedEvent event) {
    if(adapter != null) {
      adapter.setInFlux(true);
      messagesCursor = conn.getBinder().allMessages();
      adapter.setMessagesCursor(messagesCursor);
      adapter.notifyDataSetChanged();
      adapter.setInFlux(false);
      this.updateMessage(pager.getCurrentItem());
    }
  }

  /**
   * Runs on the Timer's thread, so it moves to the UI thread before reading the current message;
   * only received messages are marked read.
   */
  private class MarkAsReadTask extends TimerTask {
    @Override public void run() {
      MessageViewerActivity.this.runOnUiThread(new Runnable() {
        @Override public void run() {
          if (MessageViewerActivity.this.message != null) {
            if (!MessageViewerActivity.this.message.isSent()) {
              MessageViewerActivity.this.markCurrentMessageAsRead();
            }
          }
        }
      });
    }
  }
}
