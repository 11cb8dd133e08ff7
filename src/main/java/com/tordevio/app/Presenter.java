package com.tordevio.app;

import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.tordevio.sdk.loads.TimeWindow;

import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * The app's view presenter: the SDK presenter plus links in free text and time windows.
 */
public class Presenter extends com.tordevio.sdk.util.Presenter {
    protected static final Pattern LOAD_NUMBER_PATTERN = Pattern.compile("\\b\\d{7}\\b|\\bC\\d{6}\\b");
    protected static final Pattern PHONE_NUMBER_PATTERN =
        Pattern.compile("\\d\\d\\d-\\d\\d\\d-\\d\\d\\d\\d|\\(\\d\\d\\d\\)[ -]?\\d\\d\\d-\\d\\d\\d\\d|\\d{10}");

    public Presenter(View rootView) {
        super(rootView);
    }

    public Presenter(View rootView, SimpleDateFormat dateFormat) {
        super(rootView, dateFormat);
    }

    /**
     * Makes the text of the view clickable: web and e-mail links, load numbers (opening the load
     * in this app through tordevio://clientKey/loads/) and phone numbers (tel:).
     */
    public void linkify(int viewId, String clientKey) {
        TextView view = (TextView) mRootView.findViewById(viewId);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(view, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        Linkify.addLinks(view, LOAD_NUMBER_PATTERN, "tordevio://" + clientKey + "/loads/");
        Linkify.addLinks(view, PHONE_NUMBER_PATTERN, "tel:");
    }

    /**
     * Shows the window as "from - to" in this presenter's date format (one end alone when the other
     * is missing); hides the view and its label when there is no window or no time in it.
     */
    public void setOrHide(int viewId, int labelId, TimeWindow value) {
        String text = null;
        if (value != null && (value.getFrom() != null || value.getTo() != null)) {
            if (value.getFrom() == null) {
                text = dateFormat.format(value.getTo());
            } else if (value.getTo() == null || value.getTo().equals(value.getFrom())) {
                text = dateFormat.format(value.getFrom());
            } else {
                text = dateFormat.format(value.getFrom()) + " - " + dateFormat.format(value.getTo());
            }
        }
        setOrHide(viewId, labelId, (CharSequence) text);
    }
}
