/*
 * Builds the home screen content from a notice and a welcome string passed as fragment arguments,
 * plus a logo chosen from the session's custom data. The string factory wraps a message of the day
 * in a TEXT notice, so both factories lead to the same switch in onCreateView. A TEXT notice shows
 * its message; after the first layout pass the fragment checks whether the last line is
 * ellipsized. If it is, a view-more link opens the full text in a dialog; if not, the text is
 * linkified in place. A VIDEO notice shows a thumbnail loaded with Picasso that opens
 * VideoActivity when tapped.
 */
package com.tordevio.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevio.app.picasso.CenterOverlayTransformation;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.google.gson.JsonElement;
import com.eldanor.mobile.R;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

public class HomeFragment extends InjectingFragment {
    /**
     * Argument keys written by both factories and read back in onCreate.
     */
    public static final String ARG_NOTICE = "ARG_NOTICE";
    public static final String ARG_WELCOME = "ARG_WELCOME";
    protected TextView mMoreView;
    protected Authentication.Notice mNotice;
    protected String mWelcomeMessage;

    @Inject protected SessionManager mSessionManager;
    @Inject protected IConfig mConfig;

    /**
     * Wraps the message in a TEXT notice so the view code handles a plain message and a server
     * notice the same way. A blank message later hides the message area.
     */
    public static HomeFragment newInstance(String motd, String welcomeMessage) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        Authentication.Notice notice = new Authentication.Notice();
        notice.setType(Authentication.NoticeType.TEXT);
        notice.setMessage(motd);
        args.putParcelable(ARG_NOTICE, notice);
        args.putString(ARG_WELCOME, welcomeMessage);
        fragment.setArguments(args);
        return fragment;
    }

    public static HomeFragment newInstance(Authentication.Notice notice, String welcomeMessage) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_NOTICE, notice);
        args.putString(ARG_WELCOME, welcomeMessage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the notice and welcome read from
        // the arguments stay in the fields.
        setRetainInstance(true);

        if (getArguments() != null) {
            mNotice = ((Authentication.Notice) getArguments().getParcelable(ARG_NOTICE));
            mWelcomeMessage = getArguments().getString(ARG_WELCOME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        switch (mNotice.getType()) {
            case TEXT:
                final String motd = mNotice.getMessage();
                // Whitespace-only messages count as empty. For example, three spaces trim to an
                // empty string, and the message area becomes INVISIBLE, which keeps its space in
                // the layout.
                if (motd != null && !motd.trim().equals("")) {
                    final TextView view = (TextView) rootView.findViewById(R.id.motd);
                    view.setText(motd);
                    rootView.findViewById(R.id.video_thumbnail).setVisibility(View.GONE);
                    rootView.findViewById(R.id.layout_motd).setVisibility(View.VISIBLE);

                    mMoreView = (TextView) rootView.findViewById(R.id.motd_view_more);
                    // Copies the label's current text and covers all of it with a URLSpan on "#"
                    // so it is drawn like a link. The click itself is handled by the listener
                    // below, which opens the dialog.
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(mMoreView.getText());
                    ssb.setSpan(new URLSpan("#"), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mMoreView.setText(ssb, TextView.BufferType.SPANNABLE);
                    mMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showMoreDialog(motd);
                        }
                    });

                    // The TextView has no Layout until it is measured, so getLayout() would return
                    // null here. Truncation is therefore checked in a global layout callback.
                    ViewTreeObserver vto = view.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // A truncated message gets the view-more link and is linkified only in
                            // the dialog. A message that fits is linkified in place using the
                            // client key.
                            if (isTextTruncated(motd, view)) {
                                mMoreView.setVisibility(View.VISIBLE);
                            } else {
                                Presenter p = new Presenter(rootView);
                                p.linkify(R.id.motd, mConfig.getClientKey());
                            }
                            ViewTreeObserver obs = view.getViewTreeObserver();

                            // The listener removes itself so the check runs only once. API 16
                            // added removeOnGlobalLayoutListener; older versions only have
                            // removeGlobalOnLayoutListener.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                obs.removeOnGlobalLayoutListener(this);
                            }
                            else {
                                obs.removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
                } else {
                    rootView.findViewById(R.id.layout_motd).setVisibility(View.INVISIBLE);
                }
                break;

            case VIDEO:
                rootView.findViewById(R.id.layout_motd).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.motd).setVisibility(View.GONE);
                TextView noticeHeader = (TextView) rootView.findViewById(R.id.notice_header);
                noticeHeader.setText(mNotice.getCaption());
                noticeHeader.setEllipsize(TextUtils.TruncateAt.END);

                ImageView thumbnailView = (ImageView) rootView.findViewById(R.id.video_thumbnail);
                final Uri thumbnailUri = Uri.parse(mNotice.getThumbnailUrl());
                // The thumbnail is resized to 300 by 200 and center-cropped, and
                // CenterOverlayTransformation overlays the play icon. If loading fails,
                // thumbnail_placeholder is shown instead.
                Picasso.with(getActivity())
                        .load(thumbnailUri)
                        .error(R.drawable.thumbnail_placeholder)
                        .transform(new CenterOverlayTransformation(R.drawable.ic_holo_dark_action_play_over_video, getActivity()))
                        .resize(300,200)
                        .centerCrop()
                        .into(thumbnailView);
                thumbnailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), VideoActivity.class);
                        // Both the adaptive and the plain video URL are passed, under these extra
                        // keys.
                        intent.putExtra("ADAPTIVE_VIDEO_URL_EXTRA", mNotice.getAdaptiveVideoUrl());
                        intent.putExtra("VIDEO_URL_EXTRA", mNotice.getVideoUrl());
                        startActivity(intent);
                    }
                });
                break;

            default:
                rootView.findViewById(R.id.layout_motd).setVisibility(View.INVISIBLE);
                break;
        }
        
        // A null welcome sets the view to an empty string instead of leaving the layout's own
        // text.
        if (mWelcomeMessage != null)
            ((TextView) rootView.findViewById(R.id.welcome_message)).setText(mWelcomeMessage);
        else
            ((TextView) rootView.findViewById(R.id.welcome_message)).setText("");

        // Configure the logo
        JsonElement logoElement = mSessionManager.getAuthentication().getCustom().get("logo");
        // Only a JSON primitive counts as a logo name; an object, an array or an absent key leaves
        // logo null.
        String logo = logoElement != null && logoElement.isJsonPrimitive() ? logoElement.getAsString() : null;
        Drawable drawable = null;
        if (logo != null) {
            // Known names map to drawables, for example kool to logo_kooltrans. An unknown name
            // leaves drawable null and falls through to the library check below.
            if (logo.equals("reefer"))
                drawable = getResources().getDrawable(R.drawable.logo_reefer);
            else if (logo.equals("kool"))
                drawable = getResources().getDrawable(R.drawable.logo_kooltrans);
            else if (logo.equals("tricolor"))
                drawable = getResources().getDrawable(R.drawable.logo_tricolor);
            else if (logo.equals("dry"))
                drawable = getResources().getDrawable(R.drawable.logo_primary);
            else if (logo.equals("port-services"))
                drawable = getResources().getDrawable(R.drawable.logo_port_services);
        }
        // Fallback when no logo matched: library KRSFILE selects logo_reefer, and anything else,
        // including a missing library, selects logo_primary, so the image always gets a drawable.
        if (drawable == null) {
            JsonElement library = mSessionManager.getAuthentication().getCustom().get("library");
            if (library != null && library.isJsonPrimitive() && "KRSFILE".equals(library.getAsString()))
                drawable = getResources().getDrawable(R.drawable.logo_reefer);
            else
                drawable = getResources().getDrawable(R.drawable.logo_primary);
        }
        ((ImageView) rootView.findViewById(R.id.image_logo)).setBackgroundDrawable(drawable);
        return rootView;
    }

    /**
     * Shows the full message, linkified with the client key, in a dialog whose only button closes
     * it.
     */
    private void showMoreDialog(String message) {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setTitle(getString(R.string.home_motd));
        View view  = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_motd, null);
        Presenter p = new Presenter(view);
        TextView motdView = (TextView) view.findViewById(R.id.dialog_motd_text);
        motdView.setText(message);
        p.linkify(R.id.dialog_motd_text, mConfig.getClientKey());
        ad.setView(view);
        // The empty handler is enough because AlertDialog dismisses itself when a button is
        // pressed.
        ad.setNegativeButton(getString(R.string.home_motd_dismiss),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing
            }
        });
        ad.show();
    }

    /**
     * Detects truncation by asking the laid-out TextView whether its last line has ellipsized
     * characters. For example, a 3-line layout whose line at index 2 hides 12 characters returns
     * true. The text argument is only checked for null, and a view not yet laid out returns false.
     */
    public boolean isTextTruncated(String text, TextView textView) {
        if (textView == null || text == null) {
            return false;
        }
        Layout layout = textView.getLayout();
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        if (lines > 0) {
            int ellipsisCount = layout.getEllipsisCount(lines - 1);
            if (ellipsisCount > 0) {
                return true;
            }
        }
        return false;
    }
}
