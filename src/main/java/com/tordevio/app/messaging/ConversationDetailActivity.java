/*
 * Shows one conversation: a detail fragment lists its transactions, while a headless task fragment
 * tagged TAG_TASK_FRAGMENT loads it by conversation id or by transaction UUID and reports back
 * through onLoadComplete or onLoadFailure. A completed load splits the conversation's supported
 * response forms into reply forms and at most one chat form. The reply forms drive the reply menu
 * item and its picker dialog, and the chat form decides whether the inline chat fragment is shown.
 * Event bus handlers, registered only between onResume and onPause, react to sync results, saved
 * replies, read marks and arriving messages by refreshing and resyncing. Every navigation out
 * forwards the load order number and display id pair when the order number is set.
 */
package com.tordevio.app.messaging;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.tordevio.app.Application;
import com.tordevio.app.messaging.task.OneConversationTaskFragment;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.event.MarkedAsReadCompletedEvent;
import com.tordevio.sdk.messaging.event.NewTransactionSavedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeEndedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.messaging.forms.Tx;
import com.tordevio.sdk.push.event.MessageArrivedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimaps;
import com.eldanor.mobile.InMotionAgreement;
import com.eldanor.mobile.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class ConversationDetailActivity extends InjectingActionBarActivity
    implements ConversationDetailFragment.Callbacks,
               ChatFormFragment.OnFragmentInteractionListener,
               OneConversationTaskFragment.Callbacks {

  protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";
  protected static final String TAG_FRAGMENT = "TAG_FRAGMENT";
  public static final int RESULT_NEW_REPLY = 0x0001;
  public static final String ARG_LOAD_ORDER_NUMBER = "ARG_LOAD_ORDER_NUMBER";
  public static final String ARG_LOAD_DISPLAY_ID = "ARG_LOAD_DISPLAY_ID";

  @Inject protected ConversationManager mConversationManager;
  @Inject protected IConfig mConfig;
  @Inject protected EventBus mEventBus;

  protected List<FormVersion> mResponseForms;
  protected FormVersion mChatForm;
  protected Conversation mConversation;
  protected String mTransactionUuid;
  /**
   * A value of -1 means no conversation id was given, and onCreate then builds the task fragment
   * from mTransactionUuid instead.
   */
  protected long mConversationId = -1;
  /**
   * Built only when a load finds more than one reply form, and the reply menu item shows it only
   * in that same case.
   */
  protected AlertDialog mDialog;
  protected String mLoadOrderNumber;
  protected String mLoadDisplayId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // This must be requested before setContentView, and it enables the indeterminate spinner that
    // is turned on and off around loads and syncs.
    this.supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.activity_conversation_detail);

    // Show the Up button in the action bar.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Provide agreement prompt if needed
    InMotionAgreement agreement = new InMotionAgreement((Application) getApplication());
    if (agreement.isAgreementDue(this)) {
      agreement.showAgreementPrompt(this);
    }

    // The display id is read only alongside the order number. Every outgoing intent forwards the
    // pair only when the order number is non-null. The intent still holds them on recreation.
    if(getIntent().hasExtra(ARG_LOAD_ORDER_NUMBER)) {
      mLoadOrderNumber = getIntent().getStringExtra(ARG_LOAD_ORDER_NUMBER);
      mLoadDisplayId = getIntent().getStringExtra(ARG_LOAD_DISPLAY_ID);
    }

    // Only a fresh start reads the conversation from the intent. On recreation the fragment
    // manager restores the detail fragment under TAG_FRAGMENT.
    if (savedInstanceState == null) {
      Bundle arguments = new Bundle();
      // The conversation id wins when both extras are present; with neither, there is nothing to
      // load and the activity fails at once.
      if (getIntent().hasExtra("ARG_CONVERSATION_ID")) {
        mConversationId = getIntent().getLongExtra("ARG_CONVERSATION_ID", -1);
        arguments.putLong("ARG_CONVERSATION_ID", mConversationId);
      } else if (getIntent().hasExtra("ARG_TRANSACTION_UUID")) {
        mTransactionUuid = getIntent().getStringExtra("ARG_TRANSACTION_UUID");
        arguments.putString("ARG_TRANSACTION_UUID", mTransactionUuid);
      } else {
        throw new IllegalArgumentException("No ARG_CONVERSATION_ID specified.");
      }

      ConversationDetailFragment fragment = new ConversationDetailFragment();
      fragment.setArguments(arguments);
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.fragment_transaction_list, fragment, TAG_FRAGMENT)
          .commit();
    }

    // An existing task fragment found by tag is reused; for a new one, a conversation id of -1
    // selects the factory that takes the transaction UUID.
    if (getTaskFragment() == null) {
      OneConversationTaskFragment fragment;
      if (mConversationId != -1) {
        fragment = OneConversationTaskFragment.newInstance(mConversationId);
      } else {
        fragment = OneConversationTaskFragment.newInstance(mTransactionUuid);
      }
      getSupportFragmentManager().beginTransaction().add(fragment, TAG_TASK_FRAGMENT).commit();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registering here and unregistering in onPause limits the onEventMainThread handlers to the
    // time the activity is in the foreground.
    mEventBus.register(this);

    // Each resume reloads the conversation, and the spinner shown here stays on until a load
    // callback or a sync event turns it off.
    getTaskFragment().refresh();
    setSupportProgressBarIndeterminateVisibility(true);
  }

  @Override
  protected void onPause() {
    super.onPause();
    mEventBus.unregister(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.conversation_detail, menu);
    // The reply action is hidden when no load has run yet, or when the load found no supported
    // form that is not a chat form.
    if (mResponseForms == null || mResponseForms.size() == 0) {
      MenuItem replyItem = menu.findItem(R.id.menu_action_reply);
      replyItem.setVisible(false);
    }

    // Delete stays disabled until a conversation is loaded; onPrepareOptionsMenu enables it after
    // that, and onLoadComplete invalidates the menu to trigger this.
    if (mConversation == null) {
      MenuItem deleteItem = menu.findItem(R.id.menu_action_delete);
      deleteItem.setEnabled(false);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    if(mConversation != null) {
      MenuItem deleteItem = menu.findItem(R.id.menu_action_delete);
      deleteItem.setEnabled(true);
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      Intent backIntent = new Intent(this, ConversationListActivity.class);
      if(mLoadOrderNumber != null) {
        backIntent.putExtra(ARG_LOAD_ORDER_NUMBER, mLoadOrderNumber);
        backIntent.putExtra(ARG_LOAD_DISPLAY_ID, mLoadDisplayId);
      }
      NavUtils.navigateUpTo(this, backIntent);
      return true;
    } else if (id == R.id.menu_action_reply) {

      // One reply form opens the reply screen directly, and more than one shows the picker dialog
      // built in onLoadComplete.
      if (mResponseForms.size() == 1) {
        startReplyActivity(mResponseForms.get(0).getId());
      } else if (mResponseForms.size() > 1) {
        mDialog.show();
      }
      return super.onOptionsItemSelected(item);
    } else if (id == R.id.menu_action_delete && mConversation != null) {
      List<Conversation> convos = new ArrayList<>();
      convos.add(mConversation);
      // The conversation is marked deleted before returning to the list, which receives the load
      // order pair when it is set.
      mConversationManager.markAsDeleted(convos);

      Intent intent = new Intent(this, ConversationListActivity.class);
      if(mLoadOrderNumber != null) {
        intent.putExtra(ARG_LOAD_ORDER_NUMBER, mLoadOrderNumber);
        intent.putExtra(ARG_LOAD_DISPLAY_ID, mLoadDisplayId);
      }
      NavUtils.navigateUpTo(this, intent);

      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onItemSelected(Tx transaction) {
  }

  @Override
  public void onFragmentInteraction(String message) {
    // Chat text is saved only when the loaded conversation has a chat form; the
    // NewTransactionSavedEvent handler below then clears the chat box and resyncs.
    if (mChatForm != null) {
      mConversationManager.saveChatReply(message, mChatForm, mConversation.getId());
    }
  }

  protected void refresh() {
    // Before any conversation loads, the chat fragment is left as it is; after a load, it is shown
    // only when a chat form exists.
    if (mConversation != null) {
      ChatFormFragment fragment = getChatFormFragment();
      if (mChatForm == null) {
        fragment.hide();
      } else {
        fragment.show();
      }
    }
  }

  protected ChatFormFragment getChatFormFragment() {
    return (ChatFormFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
  }

  protected void startReplyActivity(long responseFormId) {
    Intent intent = new Intent(this, ReplyActivity.class);
    intent.putExtra("ARG_FORM_VERSION_ID", responseFormId);
    // The reply screen gets the form version id and the conversation id, plus the load order pair
    // when it is set, and request code 0 is used.
    intent.putExtra("ARG_CONVERSATION_ID", mConversation.getId());
    if(mLoadOrderNumber != null) {
      intent.putExtra(ARG_LOAD_ORDER_NUMBER, mLoadOrderNumber);
      intent.putExtra(ARG_LOAD_DISPLAY_ID, mLoadDisplayId);
    }
    startActivityForResult(intent, 0);
  }

  protected void sync() {
    // Clears any error header before a new sync; the spinner shown here is turned off later by
    // SynchronizeEndedEvent.
    getFragment().hideHeader();
    getTaskFragment().sync();
    setSupportProgressBarIndeterminateVisibility(true);
  }

  protected OneConversationTaskFragment getTaskFragment() {
    return (OneConversationTaskFragment)getSupportFragmentManager()
        .findFragmentByTag(TAG_TASK_FRAGMENT);
  }

  protected ConversationDetailFragment getFragment() {
    return (ConversationDetailFragment)getSupportFragmentManager()
        .findFragmentByTag(TAG_FRAGMENT);
  }

  public void onEventMainThread(SynchronizeEndedEvent e) {
    setSupportProgressBarIndeterminateVisibility(false);
  }

  public void onEventMainThread(SynchronizeSucceededEvent e) {
    getFragment().hideHeader();
  }

  public void onEventMainThread(SynchronizeFailedEvent e) {
    // Only show a message if the current message doesn't exist yet
    if (mConversation == null) {
      getFragment().showHeader(getString(R.string.message_conversation_sync_error));
    }
    // The spinner is stopped and the list revealed even while the error header shows, so the
    // screen leaves its loading state.
    setSupportProgressBarIndeterminateVisibility(false);
    getFragment().setListShown(true);
  }

  public void onEventMainThread(MarkedAsReadCompletedEvent e) {
    // Once the read marks complete, the local conversation is reloaded and a sync is started.
    getTaskFragment().refresh();
    sync();
  }

  public void onEventMainThread(NewTransactionSavedEvent e) {
    // A saved reply clears the chat input, and the conversation is then reloaded and synced.
    getChatFormFragment().clearChat();
    getTaskFragment().refresh();
    sync();
  }

  public void onEventMainThread(MessageArrivedEvent event) {
    Log.d(mConfig.getTag(), "ConversationDetailActivity::MessageArrivedEvent => sync()");
    sync();
  }

  //
  // Callbacks: OneConversationTaskFragment
  //

  @Override
  public void onLoadComplete(final Conversation conversation) {
    Log.d(mConfig.getTag(), "Load complete, updating conversation");
    setSupportProgressBarIndeterminateVisibility(false);
    mConversation = conversation;
    // A null result means the requested conversation was not found, and closing the alert finishes
    // the activity.
    if (mConversation == null) {
      String message = "Sorry, that message couldn't be found.";
      SimpleAlert.showAlert(this, "Not Found", message, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          finish();
        }
      });
    } else {
      List<FormVersion> forms =
          mConversationManager.getResponseFormVersions(mConversation);
      Collection<FormVersion> supported =
          Collections2.filter(forms, new Predicate<FormVersion>() {
            @Override
            public boolean apply(FormVersion input) {
              return input.isSupported();
            }
          });
      // Set when filtering dropped at least one form, which adds a footer to the picker. Example:
      // four forms, one unsupported, one chat and two others, leave three supported;
      // showUnsupported is true, there are two reply forms and one chat form, and the picker is
      // built with a footer.
      boolean showUnsupported = supported.size() < forms.size();
      ImmutableListMultimap<Boolean, FormVersion> formMap =
          Multimaps.index(supported, new Function<FormVersion, Boolean>() {
                @Override
                public Boolean apply(FormVersion input) {
                  return input.isChatForm();
                }
              });
      // A multimap get returns an empty list for a missing key, so after this mResponseForms can
      // be empty but is never null.
      mResponseForms = formMap.get(false);
      // Only the first chat form is kept; any further chat forms are ignored.
      if (formMap.get(true).size() > 0) {
        mChatForm = formMap.get(true).get(0);
      }

      if (mResponseForms.size() > 1) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Select a reply");
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });

        dialog.setAdapter(new FormVersionListAdapter(this, mResponseForms),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                startReplyActivity(mResponseForms.get(which).getId());
              }
            });
        mDialog = dialog.create();
        if (showUnsupported) {
          mDialog.getListView().addFooterView(LayoutInflater.from(this)
              .inflate(R.layout.footer_unsupported_form_versions, null));
        }
      }
    }
    // These lines run for a null conversation too, before the alert closes the activity.
    getFragment().setConversation(conversation);
    getFragment().refresh();
    refresh();

    // Unread transactions are marked read here; the MarkedAsReadCompletedEvent handler then
    // reloads and syncs.
    if (conversation != null && conversation.hasUnreadTransactions()) {
      mConversationManager.markAsRead(conversation);
    }
    // Rebuilds the menu so that reply visibility and the delete state match the newly loaded forms
    // and conversation.
    supportInvalidateOptionsMenu();
  }

  @Override
  public void onLoadComplete() {
    // Called when nothing changed, so only the spinner is cleared and the current views are kept.
    Log.d(mConfig.getTag(), "Load complete, no conversations changed");
    setSupportProgressBarIndeterminateVisibility(false);
  }

  @Override
  public void onLoadFailure() {
    // A failed load falls back to a sync, which hides the header and shows the spinner.
    sync();
  }
}
