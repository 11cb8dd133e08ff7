/*
 * Shows one rescan request passed in as a Parcelable argument: its load number, page count,
 * request time, customer and notes, with its document pages as the list and Rescan and Decline
 * buttons below. The hosting activity must implement Callbacks, and the fragment reports user
 * choices only through it. Decline opens a single-choice dialog of the request's available decline
 * reasons. The dialog's positive button stays disabled until a reason is checked, and the chosen
 * reason is passed to onDecline. Both screen buttons are disabled while the dialog is open and
 * re-enabled when it is cancelled.
 */
package com.tordevio.app.rescanning;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.Presenter;
import com.tordevio.sdk.scanning.DeclineReason;
import com.tordevio.sdk.scanning.RescanDocumentPage;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.util.inject.InjectingListFragment;
import com.eldanor.mobile.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * A fragment representing a single RescanRequest detail screen.
 */
public class RescanRequestDetailFragment extends InjectingListFragment {
  /**
   * Bundle key for the request; onCreate reads it with getParcelable, so the value must be a
   * Parcelable RescanRequest.
   */
  public static final String ARG_RESCAN_REQUEST = "ARG_RESCAN_REQUEST";
  /**
   * Renders decline reasons as single-choice rows and shows each reason's getReason() text.
   */
  protected static class DeclineReasonAdapter extends ArrayAdapter<DeclineReason> {
    protected List<DeclineReason> mReasons;

    public DeclineReasonAdapter(Context context, List<DeclineReason> reasons) {
      super(context, R.layout.simple_list_item_single_choice, reasons);
      mReasons = reasons; 
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.simple_list_item_single_choice, null);
      }
      // Padding is applied on every call, not only on inflation, so recycled rows also get it.
      int padding = (int) getContext().getResources().getDimensionPixelSize(R.dimen.custom_list_item_padding);
      convertView.setPadding(padding, padding, padding, padding);
      ((TextView) convertView).setText(mReasons.get(position).getReason());
      return convertView;
    }
  }

  public static interface Callbacks {
    public void onItemSelected(RescanDocumentPage page);
    public void onRescan();
    public void onDecline(DeclineReason reason);
  }

  private static Callbacks sDummyCallbacks = new Callbacks() {
    public void onItemSelected(RescanDocumentPage page) {}
    public void onRescan() {}
    public void onDecline(DeclineReason reason) {}
  };

  protected RescanRequest mRequest;
  protected AlertDialog mDialog; 

  private Callbacks mCallbacks = sDummyCallbacks;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining the instance keeps mRequest across configuration changes, while onCreateView still
    // rebuilds the views, dialog and listeners each time.
    setRetainInstance(true);

    mRequest = getArguments().getParcelable(ARG_RESCAN_REQUEST);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Fails fast on attach, so every later mCallbacks call can rely on the activity's
    // implementation.
    if (!(activity instanceof Callbacks)) {
      throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }
    mCallbacks = (Callbacks) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mCallbacks = sDummyCallbacks;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
    View rootView = inflater.inflate(
          R.layout.fragment_rescan_request_detail, container, false);
    // With no request in the arguments, the inflated layout is returned unfilled and the buttons
    // get no listeners.
    if (mRequest != null) {
      Presenter p = new Presenter(rootView);
      p.setOrHide(R.id.load_number, R.id.label_load_number, mRequest.getLoadNumber());
      // The size is passed twice: once to pick the plural form and once as the format argument.
      // For example, 1 page selects the "one" form and 3 pages select "other".
      String pageCount = getResources().getQuantityString(R.plurals.page_count, 
          mRequest.getDocumentPages().size(), mRequest.getDocumentPages().size());
      p.setText(R.id.page_count, pageCount);

      // The pattern gives month/day plus 12-hour time, for example 3/7 2:05 PM.
      SimpleDateFormat sdf = new SimpleDateFormat("M/d h:mm a");
      p.setText(R.id.requested_at, sdf.format(mRequest.getCreatedAt()));
      p.setText(R.id.customer_name, mRequest.getCustomerName());
      p.setText(R.id.notes, mRequest.getNotes());

      setListAdapter(new RescanRequestDetailAdapter(getActivity(),
            mRequest.getDocumentPages()));
      final Button declineButton = (Button) rootView.findViewById(R.id.button_decline);
      final Button rescanButton = (Button) rootView.findViewById(R.id.button_rescan);

      DeclineReasonAdapter adapter = new DeclineReasonAdapter(getActivity(), 
            mRequest.getAvailableDeclineReasons());
      mDialog = new AlertDialog.Builder(getActivity())
        .setTitle("Select a reason")
        .setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) { 
          } 
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          // Back or a touch outside the dialog closes it too, so the buttons are re-enabled here.
          public void onCancel(DialogInterface dialog) {
            declineButton.setEnabled(true);
            rescanButton.setEnabled(true);
          }
        })
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            declineButton.setEnabled(true);
            rescanButton.setEnabled(true);
            dialog.dismiss();
          }
        })
        .setPositiveButton("Decline Request", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            ListView list = ((AlertDialog) dialog).getListView();
            // The positive button is only enabled when a row is checked, so the position read here
            // is valid when the click arrives.
            mCallbacks.onDecline((DeclineReason) list.getAdapter().getItem(list.getCheckedItemPosition()));
            dialog.dismiss();
          }
        })
        .create();

      mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
        public void onShow(DialogInterface dialog) {
          // Recomputed on every show, so reopening the dialog keeps the button state in step with
          // the reason still checked from the previous opening.
          mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
              mDialog.getListView().getCheckedItemPosition() != AdapterView.INVALID_POSITION);
        }
      });
      // Each tap re-evaluates the check state so that selecting a reason enables Decline Request.
      mDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
              mDialog.getListView().getCheckedItemPosition() != AdapterView.INVALID_POSITION);
        }
      });
      declineButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // Both buttons stay disabled while the dialog is up, which stops a second dialog or a
          // rescan from starting. The cancel paths re-enable them.
          declineButton.setEnabled(false);
          rescanButton.setEnabled(false);
          mDialog.show();
        }
          
      });
      rescanButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          declineButton.setEnabled(false);
          rescanButton.setEnabled(false);
          mCallbacks.onRescan();
          declineButton.setEnabled(true);
          rescanButton.setEnabled(true);
        }
      });
    }
    return rootView;
  }
  public RescanRequest getRequest() { return mRequest; }
}
