/*
 * Shows the details of one sent document and lists its pages. onCreate starts a fetch for the URL
 * passed in the arguments. The result comes back as a DocumentDetailsFetchedEvent on the EventBus,
 * which the fragment listens to between onAttach and onDetach. onEvent stores the document and
 * calls initView, which fills the header fields, installs a DocumentDetailAdapter for the pages,
 * and switches from the progress child to the content child. Clicks on a page are passed to the
 * host activity through Callbacks.
 */
package com.tordevio.app.documents;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.tordevio.app.Presenter;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.SentDocumentPage;
import com.tordevio.sdk.scanning.SentDocumentResponse;
import com.tordevio.sdk.scanning.event.DocumentDetailsFetchedEvent;
import com.tordevio.sdk.util.inject.InjectingListFragment;
import com.eldanor.mobile.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;

import javax.inject.Inject;

public class DocumentDetailFragment extends InjectingListFragment {
    public static final String ARG_SENT_DOC_DETAILS_URL = "ARG_SENT_DOC_DETAILS_URL";

    protected View mRootView;

    protected ViewSwitcher mSwitcher;

    protected SentDocumentResponse.SentDocument mDocument;

    @Inject protected EventBus mEventBus;

    @Inject protected DocumentManager mDocumentManager;

    /**
     * Holds a no-op implementation while detached, so the field is never null and page clicks have
     * a safe target.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    public interface Callbacks {
        void onItemSelected(SentDocumentPage page);
    }

    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(SentDocumentPage page) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null here. If the URL key is missing, no fetch is started and
        // the view stays on the progress child.
        if (getArguments().containsKey(ARG_SENT_DOC_DETAILS_URL)) {
            mDocumentManager.fetchDetails(getArguments().getString(ARG_SENT_DOC_DETAILS_URL));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement Callbacks; attaching to any other activity fails at
        // once.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
        // onAttach runs before onCreate, so the fragment is registered before the fetch started in
        // onCreate can post its event.
        mEventBus.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resets to the no-op callbacks so nothing is sent to an activity that is no longer
        // attached.
        mCallbacks = sDummyCallbacks;
        mEventBus.unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_document_detail, container, false);

        mSwitcher = (ViewSwitcher) mRootView.findViewById(R.id.layout_switcher);
        mSwitcher.setInAnimation(getActivity(), android.R.anim.fade_in);
        mSwitcher.setOutAnimation(getActivity(), android.R.anim.fade_out);

        return mRootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The cast holds because the only adapter set is the DocumentDetailAdapter from initView,
        // whose items are SentDocumentPage.
        mCallbacks.onItemSelected(((SentDocumentPage) (getListAdapter().getItem(position))));
    }

    /**
     * Child 0 of the switcher is the progress view. Until both the document and the root view
     * exist, reset keeps that child shown.
     */
    protected void initView() {
        if (null == mDocument || null == mRootView) {
            // Not yet ready to initialize the view. Go ahead and display the
            // progress view.
            mSwitcher.reset();
            return;
        }

        Presenter p = new Presenter(mRootView);
        p.setOrHide(R.id.load_number, R.id.label_load_number, mDocument.getLoadNumber());
        // The page count picks the plural form and also fills in the number; for example, 1
        // selects the singular text and 3 selects the plural text with 3 in it.
        String pageCount = getResources().getQuantityString(R.plurals.page_count, mDocument
                .getNumberOfPages().intValue(), mDocument.getNumberOfPages());
        p.setText(R.id.page_count, pageCount);

        if (null != mDocument.getLastSentTo()) {
            // The pattern gives month and day without leading zeros and 12-hour time in the
            // default locale, for example "3/7 2:05 PM".
            SimpleDateFormat sdf = new SimpleDateFormat("M/d h:mm a");

            p.setText(R.id.customer_name, mDocument.getLastSentTo().getCustomer().getName());

            if (null != mDocument.getLastSentTo().getSentAt()) {
                p.setText(R.id.sent_date, sdf.format(mDocument.getLastSentTo().getSentAt()));
            } else {
                p.hide(R.id.sent_date);
            }
        } else {
            // With no last recipient, the whole sent-to block is hidden, including the delivery
            // status.
            p.hide(R.id.label_sent_to);
            p.hide(R.id.customer_name);
            p.hide(R.id.layout_delivery_status);
            p.hide(R.id.sent_date);
        }

        setListAdapter(new DocumentDetailAdapter(getActivity(), mDocument.getPages()));

        // Advances only from the progress child. A ViewSwitcher has two children and showNext from
        // child 1 would wrap back to the progress view, so this check stops repeat events from
        // flipping it back.
        if (mSwitcher.getDisplayedChild() == 0) {
            mSwitcher.showNext();
        }
    }

    /**
     * EventBus calls this method by its onEvent name for each posted DocumentDetailsFetchedEvent.
     * A later event replaces the document and rebuilds the view.
     */
    public void onEvent(DocumentDetailsFetchedEvent event) {
        mDocument = event.getDocument();
        initView();
    }
}
