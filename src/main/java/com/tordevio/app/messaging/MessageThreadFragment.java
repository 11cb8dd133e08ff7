/*
 * Displays one message: subject, sender, sent time and a linkified body, plus yes/no or free-text
 * answer controls when the message allows a response. Arguments packed by newInstance are unpacked
 * in onStart and passed to setMessages, which stores the message and replies and redraws through
 * refreshView; refreshView needs both the inflated view and a message. Taps on the answer buttons
 * go to the respond listener, and a FragmentReloadEvent goes to the reload listener, so both
 * listeners have to be set before either can happen. MessageRenderer separately turns a message
 * and its replies into HTML list items.
 */
package com.tordevio.app.messaging;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevio.sdk.messaging.Message;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.eldanor.mobile.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class MessageThreadFragment extends InjectingFragment {
  /**
   * Carries no data; receiving one makes onEvent ask the reload listener to reload the message on
   * screen.
   */
  public static class FragmentReloadEvent {
  }

  /**
   * Receives the shown message, the answer text and this fragment, so the callback can act on the
   * answer and then update the same fragment.
   */
  public interface OnRespondListener {
    void respondAsync(Message message, String response, MessageThreadFragment fragment);
  }

  public interface OnReloadListener {
    void reloadMessage(Message message, MessageThreadFragment fragment);
  }

  /**
   * Set in onAttach by casting the host, so attaching this fragment to any other activity type
   * fails with a ClassCastException.
   */
  protected MessageViewerActivity messageViewer;
  protected MessageRenderer renderer = null;
  protected LinearLayout responsesLayout;
  protected LinearLayout booleanResponsesLayout;
  protected Button yesButton;
  protected Button noButton;
  protected RelativeLayout freeFormResponseLayout;
  protected EditText freeFormResponseEditText;
  protected Button respondButton;
  protected Message message;
  protected List<Message> replies;

  @Inject protected IConfig mConfig;

  protected OnRespondListener onRespondListener;
  protected OnReloadListener onReloadListener;

  /**
   * Puts the message and replies in the fragment arguments rather than in fields, so onStart can
   * read them back even after the system recreates the fragment.
   */
  static MessageThreadFragment newInstance(Message message, ArrayList<Message> replies) {
    MessageThreadFragment f = new MessageThreadFragment();

    Bundle args = new Bundle();
    args.putParcelable("message", message);
    args.putParcelableArrayList("replies", replies);
    f.setArguments(args);

    return f;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_message_thread,
        container, false);
    // The answer controls for a message that asks for one hand the answer to the respond listener.
    responsesLayout = (LinearLayout)v.findViewById(R.id.responsesLayout);
    booleanResponsesLayout = (LinearLayout)v.findViewById(R.id.booleanResponsesLayout);
    yesButton = (Button)v.findViewById(R.id.yesButton);
    noButton = (Button)v.findViewById(R.id.noButton);
    freeFormResponseLayout = (RelativeLayout)v.findViewById(R.id.freeFormResponseLayout);
    freeFormResponseEditText = (EditText)v.findViewById(R.id.freeFormResponseEditText);
    respondButton = (Button)v.findViewById(R.id.respondButton);
    // One listener serves all three buttons: the respond button sends the typed text, while yes
    // and no send their own label, so tapping a button labelled Yes sends the string Yes. The
    // respond listener must be set before any tap, since it is called without a null check.
    View.OnClickListener respond = new View.OnClickListener() {
      @Override public void onClick(View button) {
        String response = button == respondButton ? freeFormResponseEditText.getText().toString() : ((Button)button).getText().toString();
        onRespondListener.respondAsync(message, response, MessageThreadFragment.this);
      }
    };
    yesButton.setOnClickListener(respond);
    noButton.setOnClickListener(respond);
    respondButton.setOnClickListener(respond);
    return v;
  }

  /**
   * Runs after onCreateView, so getView is available when setMessages redraws. Arguments from
   * newInstance hold both keys; a bundle without the replies list would fail on the size call.
   * Each entry is cast back to Message because the bundle returns a list of Parcelable.
   */
  @Override public void onStart() {
    super.onStart();
    
    if (getArguments() != null) {
      Message message = (Message)getArguments().getParcelable("message");
      List<Parcelable> parcelables = getArguments().getParcelableArrayList("replies");
      List<Message> replies = new ArrayList<Message>(parcelables.size());
      for(Parcelable p : parcelables) {
        replies.add((Message)p);
      }
      setMessages(message, replies);
    }
  }

  /**
   * Hands the stored message and this fragment to the reload listener, which must already be set.
   */
  public void onEvent(MessageThreadFragment.FragmentReloadEvent evt) {
    onReloadListener.reloadMessage(this.message, this);
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    
    this.messageViewer = (MessageViewerActivity)activity;
  }

  public Message getMessage() {
    return message;
  }
  
  /**
   * Replaces the message and replies together and redraws at once, so it must be called while the
   * view exists and with a non-null message, otherwise refreshView throws.
   */
  public void setMessages(Message message, List<Message> replies) {
    if(this.replies != null && replies != null) {
      if (replies.size() > this.replies.size()) {
        
      }
    }
    
    this.message = message;
    this.replies = replies;
    refreshView();
  }
  
  /**
   * Does nothing for a null message. Links are added in three passes over the same text: web and
   * e-mail addresses, then load numbers, then phone numbers.
   */
  public void formatMessage (Message message, TextView view) {
    if (message != null) {
      view.setText(message.getBody());
      // Turn on link detection
      view.setMovementMethod(LinkMovementMethod.getInstance());
      // Web URLs and e-mail addresses
      Linkify.addLinks(view, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
      // load numbers
      Pattern loadNumberMatcher = Pattern.compile("\\b\\d{7}\\b|\\bC\\d{6}\\b");
      Linkify.addLinks(view, loadNumberMatcher,
          "tordevio://" + mConfig.getClientKey() + "/loads/");
      // phone numbers
      Pattern phoneNumberMatcher = 
          Pattern.compile("\\d\\d\\d-\\d\\d\\d-\\d\\d\\d\\d|\\(\\d\\d\\d\\)[ -]?\\d\\d\\d-\\d\\d\\d\\d|\\d{10}");
      // Accepts 555-123-4567, (555) 123-4567, (555)-123-4567, (555)123-4567 or ten bare digits,
      // each turned into a tel: link.
      Linkify.addLinks(view, phoneNumberMatcher, "tel:");
    }
  }

  protected void refreshView() {
    View v = getView();

    if (v == null || message == null) {
      throw new RuntimeException("You must supply a message to display in the fragment.");
    }

    TextView subject = (TextView)v.findViewById(R.id.messageSubject);
    TextView subjectLabel = (TextView)v.findViewById(R.id.messageSubjectLabel);
    subject.setText(message.getSubject());
    // Subject and sender rows, with their labels, are hidden when the value is null rather than
    // shown empty.
    if(message.getSubject() != null) {
      subject.setVisibility(View.VISIBLE);
      subjectLabel.setVisibility(View.VISIBLE);
    } else {
      subject.setVisibility(View.GONE);
      subjectLabel.setVisibility(View.GONE);
    }
    
    TextView from = (TextView)v.findViewById(R.id.messageFrom);
    TextView fromLabel = (TextView)v.findViewById(R.id.messageFromLabel);
    from.setText(message.getSender());
    if(message.getSender() != null) {
      from.setVisibility(View.VISIBLE);
      fromLabel.setVisibility(View.VISIBLE);
    } else {
      from.setVisibility(View.GONE);
      fromLabel.setVisibility(View.GONE);
    }
    
    TextView to = (TextView)v.findViewById(R.id.messageTo);
    TextView toLabel = (TextView)v.findViewById(R.id.messageToLabel);
    // The recipient row is shown only for sent messages, while the sent-at row below is shown only
    // for received ones, so exactly one of the two appears.
    boolean isSentMessage = message.isSent();
    int visibility = isSentMessage ? View.VISIBLE : View.GONE;
    to.setVisibility(visibility);
    toLabel.setVisibility(visibility);

    DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
    DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
    TextView sentAtView = (TextView)v.findViewById(R.id.messageSentAt);
    TextView sentAtLabel = (TextView)v.findViewById(R.id.messageSentAtLabel);
    String date = null;
    Date sentAt = message.getSentAt();
    if (sentAt != null) {
      // Joins the locale's date and time formats with a space; date stays null when the message
      // has no send time, leaving the field blank.
      date = dateFormat.format(sentAt)+ " " + timeFormat.format(sentAt);
    }
    
    sentAtView.setText(date);
    if (message.isSent()) {
      sentAtView.setVisibility(View.GONE);
      sentAtLabel.setVisibility(View.GONE);
    } else {
      sentAtView.setVisibility(View.VISIBLE);
      sentAtLabel.setVisibility(View.VISIBLE);
    }

    TextView messageBody = (TextView)v.findViewById(R.id.messageBody);
    formatMessage(message, messageBody);

    // The outer response area follows canRespond, and inside it the yes/no row and the text row
    // follow their own flags, so either, both or neither can show.
    responsesLayout.setVisibility(message.canRespond() ? View.VISIBLE : View.GONE);
    booleanResponsesLayout.setVisibility(message.requiresBooleanResponse() ? View.VISIBLE : View.GONE);
    freeFormResponseLayout.setVisibility(message.requiresTextResponse() ? View.VISIBLE : View.GONE);
  }

  public void setOnRespondListener(OnRespondListener listener) {
    this.onRespondListener = listener;
  }
  
  public void setOnReloadListener(OnReloadListener listener) {
    this.onReloadListener = listener;
  }
  
  public boolean hasListeners() {
    return this.onRespondListener != null && this.onReloadListener != null;
  }
  
  /**
   * Inner rather than static so it can use the fragment's activity for date formats and its
   * injected config for logging.
   */
  public class MessageRenderer {
    private Message message;
    private List<Message> replies;
    
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    

    /**
     * A sent message becomes the single reply and the given replies are dropped, so render emits
     * no original item for it. Otherwise the message and replies are kept as given.
     */
    public void setMessageAndReplies(Message message, List<Message> replies) {
      if(message != null && message.isSent()) {
        //we'll render the message as a sent message
        this.message = null;
        List<Message> newReplies = new ArrayList<Message>();
        newReplies.add(message);
        this.replies = newReplies;
      } else {
        this.message = message;
        this.replies = replies;
      }
    }

    public MessageRenderer(Message message, List<Message> replies) {
      setMessageAndReplies(message, replies);

      this.dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
      this.timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
    }

    /**
     * Builds HTML list items: the original message first, delivered replies in list order, then
     * undelivered ones, then one timestamp item. Each body is linkified before Html.toHtml, so
     * links become anchor tags.
     */
    public String render() {
      StringBuilder builder = new StringBuilder();
      StringBuilder builderSent = new StringBuilder();

      if (this.message != null) {
        Log.d(mConfig.getTag(), "Rendering message body");

        SpannableString messageBody = new SpannableString(this.message.getBody());
        Linkify.addLinks(messageBody, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

        // Add the message and a CSS class for line wrapping as a list item
        if (this.message.getBody().contains("\n") || this.message.getBody().contains("\r")) {
          // Only a body with no line break gets the wrap class.
          builder.append("<li id='original'>");
        } else {
          builder.append("<li id='original' class=\"wrap\">");
        }

        builder.append(Html.toHtml(messageBody)).append("</li>");
      }

      for (Message reply : this.replies) {
        SpannableString replyBody = new SpannableString(reply.getBody());
        Linkify.addLinks(replyBody, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

        // Make a list of messages
        if (reply.isDeliveredToServer()) { // Sent
          builder.append("<li class='message'>").append(Html.toHtml(replyBody)).append("</li>");
        } else { // Not yet delivered
          builderSent.append("<li class='message'>").append(Html.toHtml(replyBody)).append("</li>");
        }
      }

      // replies not yet delivered to the server go last
      builder.append(builderSent.toString());

      // The timestamp describes the last reply in the list: Sending... while any reply is
      // undelivered, Sent at plus the time when that reply was sent today, and Sent on plus the
      // date otherwise; a reply from 9:15 today gives Sent at 9:15 in the locale's format.
      if (replies.size() > 0) {

        Date sentAt = replies.get(replies.size() - 1).getSentAt();

        // The timestamp
        builder.append("<li class='timestamp'>");

        if(builderSent.length() > 0) {
          builder.append("Sending...");
        } else {
          Calendar cal1 = Calendar.getInstance();
          Calendar cal2 = Calendar.getInstance();
          cal1.setTime(sentAt);
          cal2.setTime(new Date());
          // Same day means equal year and day of year, so 23:59 yesterday and 00:01 today count as
          // different days.
          boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
            && (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));

          if (sameDay) {
            builder.append("Sent at ").append(timeFormat.format(sentAt));
          } else {
            builder.append("Sent on ").append(dateFormat.format(sentAt));
          }
        }

        builder.append("</li>");
      }

      // Close what we have..
      builder.append("</ul></body></html>");

      return builder.toString();
    }
  }
}
