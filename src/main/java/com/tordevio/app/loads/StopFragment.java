/*
 * Shows the details of one stop of a load. create stores only the load id, the stop number and an
 * optional label in the argument Bundle. onCreate turns these back into a Load through the
 * injected LoadManager and searches it for the matching Stop. onCreateView fills the fragment_stop
 * layout through a Presenter, or shows an error text when no stop was found. It also wires the
 * header toggle, the map button, the contact call button and the bad-address report, which opens
 * NewConversationFormActivity, and adds one StopIdentifierFragment child for each non-empty
 * identifier. mLoadManager must already be injected when onCreate runs.
 */
package com.tordevio.app.loads;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevio.app.Presenter;
import com.tordevio.app.messaging.NewConversationFormActivity;
import com.tordevio.sdk.loads.Identifier;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.forms.Form;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.util.Anim;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.eldanor.mobile.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class StopFragment extends InjectingFragment {

    /**
     * These Bundle keys are written by create and read back in onCreate; LOAD_NUMBER holds the
     * value of Load.getId, not an order number.
     */
    public static final String LOAD_NUMBER = "load-number";
    public static final String STOP_NUMBER = "stop-number";
    public static final String STOP_LABEL = "stop-label";

    @Inject protected LoadManager mLoadManager;
    @Inject protected IConfig mConfig;
    @Inject protected ConversationManager mConversationManager;

    protected String mStopLabel;
    /**
     * mStop stays null when an argument is missing, the load is unknown or no stop matches;
     * onCreateView branches on this.
     */
    protected Stop mStop = null;
    protected Load mLoad = null;

    /**
     * Only identifiers go into the arguments, so a fragment rebuilt from its Bundle looks the load
     * up again in LoadManager instead of holding the objects.
     */
    public static StopFragment create(Load load, Stop stop, String label) {
        StopFragment frag = new StopFragment();
        Bundle args = new Bundle();
        args.putString(STOP_LABEL, label);
        // putLong takes a primitive, so a stop with a null stop number fails here with a
        // NullPointerException during unboxing.
        args.putLong(STOP_NUMBER, stop.getStopNumber());
        args.putString(LOAD_NUMBER, load.getId());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The label is optional; when it is absent, mStopLabel stays null and onCreateView falls
        // back to the stop's type.
        if (getArguments().containsKey(STOP_LABEL)) {
            mStopLabel = getArguments().getString(STOP_LABEL);
        }

        if (getArguments().containsKey(STOP_NUMBER) && getArguments().containsKey(LOAD_NUMBER)) {
            mLoad = mLoadManager.getLoad(getArguments().getString(LOAD_NUMBER));
            Long stopNumber = getArguments().getLong(STOP_NUMBER);

            if (mLoad != null && stopNumber != null) {
                // The match order is consignee, then shipper, then the intermediate stops, and the
                // first match wins. If the consignee and an intermediate stop both carry number 3,
                // a request for 3 resolves to the consignee.
                if (mLoad != null && mLoad.getConsignee() != null && mLoad.getConsignee().getStopNumber() != null && mLoad.getConsignee().getStopNumber()
                                                                                                                           .equals(stopNumber)) {
                    mStop = mLoad.getConsignee();
                } else if (mLoad.getShipper() != null && mLoad.getShipper().getStopNumber() != null && mLoad.getShipper().getStopNumber().equals(stopNumber)) {
                    mStop = mLoad.getShipper();
                } else {
                    // If no intermediate stop matches either, the loop finishes without assigning
                    // anything and mStop stays null.
                    for (Stop stop : mLoad.getStops()) {
                        if (stopNumber.equals(stop.getStopNumber())) {
                            mStop = stop;
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_stop, container, false);

        // The pattern gives the weekday, month/day and 24-hour time. The zone is pinned to UTC, so
        // the Presenter's formatted times do not shift with the device's zone.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE M/d HH:mm");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        final Presenter p = new Presenter(view, dateFormat);

        // On the error path the stop label is cleared, the name slot shows the error string, the
        // address and map button are hidden, and no listeners are attached.
        if (mStop == null) {
            p.setText(R.id.label_stop, "");
            p.setText(R.id.stop_name, getResources().getString(R.string.error_stop));
            p.hide(R.id.stop_address);
            p.hide(R.id.button_stop_map);
        } else {
            View v = view.findViewById(R.id.button_header);
            final ImageView detailsButton = (ImageView) view.findViewById(R.id.icon_expand_details);
            final ViewGroup detailsLayout = (ViewGroup) view.findViewById(R.id.layout_details);

            // Tapping the header toggles the details according to their current visibility. GONE
            // expands them and switches the icon to collapse; any other state collapses them and
            // switches the icon back to expand.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (detailsLayout.getVisibility() == View.GONE) {
                        Anim.expandDown(detailsLayout);
                        detailsButton.setBackgroundResource(R.drawable.ic_holo_light_action_collapse);
                    } else {
                        Anim.collapseUp(detailsLayout);
                        detailsButton.setBackgroundResource(R.drawable.ic_holo_light_action_expand);
                    }
                }
            });

            p.setText(R.id.label_stop, mStopLabel == null ? mStop.getStopType() : mStopLabel);
            p.setText(R.id.stop_name, mStop.getName());
            // The address is built as two lines, the street and then "city, state postal", and
            // each part passes through p.formatNull.
            p.setText(R.id.stop_address, p.formatNull(mStop.getAddress()) + "\n" + p.formatNull(mStop.getCity()) + ", " + p.formatNull(mStop
                    .getState()) + " " + p.formatNull(mStop.getPostalCode()));

            // Each optional field hands both its value view and its label view to setOrHide, so a
            // label and its value are shown or hidden together.
            p.setOrHide(R.id.stop_date_time, R.id.label_stop_date_time, mStop.getTimeWindow());
            p.setOrHide(R.id.pieces, R.id.label_pieces, mStop.getPieces());
            p.setOrHide(R.id.pallets, R.id.label_pallets, mStop.getPallets());
            p.setOrHide(R.id.bill_of_lading, R.id.label_bill_of_lading, mStop.getBillOfLadingNumber());
            p.setOrHide(R.id.product, R.id.label_product, mStop.getProduct());
            p.setOrHide(R.id.hazmat_required, R.id.label_hazmat_required, mStop.getHazmat());

            Button stopButton = (Button) view.findViewById(R.id.button_stop_map);
            // The map button is wired only when both coordinates are present. getLocation itself
            // is dereferenced without a null check.
            if (mStop.getLocation().getLatitude() != null && mStop.getLocation().getLongitude() != null) {
                stopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), StopMapActivity.class);
                        intent.putExtra("LABEL", mStop.getName());
                        intent.putExtra("LATITUDE", mStop.getLocation().getLatitude());
                        intent.putExtra("LONGITUDE", mStop.getLocation().getLongitude());
                        startActivity(intent);
                    }
                });
            } else {
                stopButton.setVisibility(View.GONE);
            }

            // Wrapping the whole text in a URLSpan with an empty URL draws it as a link. The tap
            // is handled by the OnClickListener set below, not by the span.
            TextView badAddress = (TextView) view.findViewById(R.id.action_report_bad_address);
            SpannableString s = new SpannableString(getString(R.string.action_report_address));
            s.setSpan(new URLSpan(""), 0, getString(R.string.action_report_address).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            badAddress.setText(s);
            badAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NewConversationFormActivity.class);
                    FormVersion form = getBadAddressFormVersion();
                    // When no BAD-ADDRESS form exists, the activity is not started; the problem is
                    // logged and the user gets an alert.
                    if (form != null) {
                        intent.putExtra("ARG_FORM_VERSION_ID", form.getId());
                        // The field JSON is added as a second extra after the form version id; if
                        // building the JSON fails, the activity still starts without it.
                        prepareBadAddressForm(intent);
                        startActivity(intent);
                        // This call must follow startActivity so that the slide animation applies
                        // to that transition.
                        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    } else {
                        Log.e(mConfig.getTag(), "No bad address form found!");
                        SimpleAlert.showAlert(getActivity(), "Oops!", "Unable to send bad address report due to data error. Please contact your dispatcher directly.");
                    }
                }
            });
            // getContact is dereferenced unconditionally; only the name and the phone number are
            // checked for null.
            final String contactName = mStop.getContact().getName();
            final String contactPhone = mStop.getContact().getPhoneNumber();
            if (contactName != null) {
                p.setText(R.id.contact_name, contactName);
            } else {
                p.hide(R.id.contact_name);
            }

            Button callButton = (Button) view.findViewById(R.id.action_call_contact);
            // A phone number that is null, empty or only whitespace hides the call button.
            if (contactPhone != null && contactPhone.trim().length() > 0) {
                callButton.setText(PhoneNumberUtils.formatNumber(contactPhone));
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call.
                        String uri = "tel:" + contactPhone;
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(uri));
                        startActivity(intent);
                    }
                });
            } else {
                p.hide(R.id.action_call_contact);
            }

            // The contact label is hidden only when both values are null. A name with a blank
            // phone number keeps the label and hides only the button.
            if (contactName == null && contactPhone == null) {
                p.hide(R.id.label_contact);
            }

            // If the child manager already holds a fragment in layout_identifiers, the identifiers
            // are not added again. This avoids duplicates when the view is recreated while the
            // child fragments are kept.
            if (mStop.getIdentifiers() != null && getChildFragmentManager().findFragmentById(R.id.layout_identifiers) == null) {
                for (Identifier identifier : mStop.getIdentifiers()) {
                    // Values that are null or exactly empty are skipped; whitespace-only values
                    // still produce a row.
                    if (identifier.getValue() != null && !identifier.getValue().equals("")) {
                        addIdentifier(R.id.layout_identifiers, identifier.getLabel(), identifier.getValue());
                    }
                }
            }
        }

        return view;
    }

    /**
     * Puts ORDER, STOP and, if the stop's custom data has customerCode, CUSTOMER-CODE into one
     * JSON object and attaches it as ARG_FIELD_JSON. If a JSONException occurs, the whole extra is
     * omitted.
     */
    protected void prepareBadAddressForm(Intent intent) {
        JSONObject json = new JSONObject();
        try {
            json.put("ORDER", mLoad.getOrderNumber());
            json.put("STOP", mStop.getStopNumber());
            if (mStop.getCustom() != null && mStop.getCustom().has("customerCode")) {
                // getCustom behaves like a Gson JsonObject here, and getAsString converts the
                // customerCode element to text.
                json.put("CUSTOMER-CODE", mStop.getCustom().get("customerCode").getAsString());
            }

            intent.putExtra("ARG_FIELD_JSON", json.toString());
        } catch (JSONException ex) {
            Log.e(mConfig.getTag(), "Unable to create bad address form json", ex);
        }
    }

    protected FormVersion getBadAddressFormVersion() {
        // Returns the current version of the form with code BAD-ADDRESS, or null when the
        // ConversationManager knows no such form.
        Form f = mConversationManager.getFormByCode("BAD-ADDRESS");
        return (f != null ? f.getCurrentFormVersion() : null);
    }

    /**
     * Each call commits its own transaction. Commits are asynchronous, so the children appear
     * later, in the order of the calls.
     */
    void addIdentifier(int containerId, String label, String value) {
        Fragment identifierFragment = StopIdentifierFragment.create(label, value);

        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        trans.add(containerId, identifierFragment);
        trans.commit();
    }
}
