/*
 * Displays one label/value pair of a stop identifier. create stores both strings in the argument
 * Bundle, onCreate copies them into fields, and onCreateView writes them into the
 * fragment_stop_identifier layout through a Presenter. Because the pair lives in the arguments, a
 * fragment that the system recreates through the empty constructor still shows the same values.
 */
package com.tordevio.app.loads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordevio.app.Presenter;
import com.eldanor.mobile.R;

public class StopIdentifierFragment extends Fragment {

    private static final String ARG_IDENTIFIER_VALUE = "identifier-value";
    private static final String ARG_IDENTIFIER_LABEL = "identifier-label";

    private String mIdentifierValue;
    private String mIdentifierLabel;

    /**
     * Android recreates fragments through a public no-argument constructor, so this constructor
     * must stay.
     */
    public StopIdentifierFragment() {
    }

    public static StopIdentifierFragment create(String label, String value) {
        StopIdentifierFragment fragment = new StopIdentifierFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IDENTIFIER_LABEL, label);
        args.putString(ARG_IDENTIFIER_VALUE, value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both fields stay null and onCreateView passes null to the Presenter.
        if (getArguments() != null) {
            mIdentifierLabel = getArguments().getString(ARG_IDENTIFIER_LABEL);
            mIdentifierValue = getArguments().getString(ARG_IDENTIFIER_VALUE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_stop_identifier, container, false);
        final Presenter p = new Presenter(view);
        p.setText(R.id.label_identifier, mIdentifierLabel);
        p.setText(R.id.value_identifier, mIdentifierValue);
        return view;
    }
}
