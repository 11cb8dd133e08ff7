/*
 * Shows a fixed list of document type names for a load, optionally with the load's number, and
 * reports selections to the hosting activity. onAttach takes the activity as the listener.
 * onCreate reads the arguments, looks up the load through the injected LoadManager when an id is
 * given or otherwise keeps the raw number, and reports the number. onCreateView inflates the
 * layout and installs the list adapter. onActivityCreated sends the checked type names to the
 * listener on each click.
 */
package com.tordevio.app.scanning;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.tordevio.app.Presenter;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.util.inject.InjectingListFragment;
import com.eldanor.mobile.R;

import java.util.ArrayList;

import javax.inject.Inject;

public class DocumentPropertiesFragment extends InjectingListFragment {

    public static final String ARG_LOAD_ID = "ARG_LOAD_ID";
    public static final String ARG_LOAD_NUMBER = "ARG_LOAD_NUMBER";
    public static final String ARG_SHOW_LOAD = "ARG_SHOW_LOAD";

    protected OnFragmentInteractionListener mListener;
    protected Load mLoad;
    protected String mLoadNumber;
    @Inject
    protected LoadManager mLoadManager;

    /**
     * List positions index straight into this array, so reordering it changes which name each
     * checked row reports.
     */
    protected final String[] DOCUMENT_TYPES = new String[] {
            "Trip Sheet",
            "Bill of Lading",
            "Lumper Receipt",
            "Toll Receipt",
            "Fuel Receipt",
            "Scale Ticket",
            "Pallet Receipt",
            "Trailer Wash",
            "Intermodal J1",
            "Trailer Control Record",
            "Repair Order",
            "Claims OS&D",
            "Donation Receipt",
            "Citation",
            "Inspection",
            "Accounting Services",
            "Other"
    };

    protected boolean mShowLoad = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // An id takes precedence, and any number argument is then ignored. With neither
            // argument, both fields stay null.
            if (getArguments().containsKey(ARG_LOAD_ID)) {
                String loadId = getArguments().getString(ARG_LOAD_ID);
                mLoad = mLoadManager.getLoad(loadId);
            } else if (getArguments().containsKey(ARG_LOAD_NUMBER)) {
                mLoadNumber = getArguments().getString(ARG_LOAD_NUMBER);
            }
            mShowLoad = getArguments().getBoolean(ARG_SHOW_LOAD, false);
        }
        // Relies on mListener, which onAttach sets before onCreate runs. If an id was given but
        // getLoad returns null, mLoadNumber is still null, so the listener receives null.
        if (mLoad != null) {
            mListener.onLoadNumberChanged(mLoad.getOrderNumber());
        } else {
            mListener.onLoadNumberChanged(mLoadNumber);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_document_properties, container, false);
        Presenter p = new Presenter(rootView);
        // When the load is hidden, both the label and the value are removed from layout.
        if (mShowLoad) {
            if (mLoad != null) {
                p.setText(R.id.load_number, mLoad.getOrderNumber());
            } else {
                p.setText(R.id.load_number, mLoadNumber);
            }
        } else {
            rootView.findViewById(R.id.label_load_number).setVisibility(View.GONE);
            rootView.findViewById(R.id.load_number).setVisibility(View.GONE);
        }
        // getSelectedDocTypes maps checked positions back through DOCUMENT_TYPES, so this array
        // must stay the adapter's data.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_single_choice,
                DOCUMENT_TYPES);
        setListAdapter(adapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The handler is set once the list view exists. Each click reports the whole current set
        // of checked types, not only the row that was clicked.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onDocTypeSelected(getSelectedDocTypes());
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // The cast failure is rethrown with a message that names the offending activity.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment holds no reference to a detached activity.
        mListener = null;
    }

    /**
     * Walks every index of DOCUMENT_TYPES and keeps the names whose positions are checked, in list
     * order. For example, if positions 1 and 4 are checked, the result is {"Bill of Lading", "Fuel
     * Receipt"}. If nothing is checked, the result is an empty array.
     */
    protected String[] getSelectedDocTypes() {
        SparseBooleanArray checkedPositions = getListView().getCheckedItemPositions();
        ArrayList<String> selectedDocumentTypes = new ArrayList<String>();
        for (int i = 0; i < DOCUMENT_TYPES.length; i++) {
            if (checkedPositions.get(i)) {
                selectedDocumentTypes.add(DOCUMENT_TYPES[i]);
            }
        }

        String[] docTypes = new String[selectedDocumentTypes.size()];
        selectedDocumentTypes.toArray(docTypes);
        return docTypes;
    }

    /**
     * Implemented by the host activity; onAttach fails with ClassCastException when it is missing.
     */
    public interface OnFragmentInteractionListener {
        public void onDocTypeSelected(String[] docTypes);
        public void onLoadNumberChanged(String loadNumber);
    }

}
