package com.tordevio.sdk.messaging.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.event.LoadListChangedEvent;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.forms.internal.ValidationTask;
import com.tordevio.sdk.messaging.forms.serialize.StringSerializer;
import com.tordevio.sdk.messaging.forms.type.FieldType;
import com.tordevio.sdk.messaging.forms.type.LoadListType;
import com.tordevio.sdk.messaging.forms.type.PickListType;
import com.tordevio.sdk.messaging.forms.type.SingleLineTextType;
import com.tordevio.sdk.util.ComposableLoaderCallbacks;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.LoaderCallbackComposer;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * A fragment that displays an editable form
 * Use the {@link FormFragment#newInstance} factory method to
 * create an instance of this fragment with a form ID.
 * Use the {@link FormFragment#newInstance} factory method to
 * create an instance of this fragment with a form code and parameters.
 * Use the {@link FormFragment#newInstance} factory method to
 * create an instance of this fragment with a form version ID and parameters.
 * Use the {@link com.tordevio.sdk.messaging.forms.FormFragment#newInstance} factory method to
 * create an instance of this fragment with a form version ID, vertical padding (px),
 * and horizontal padding (px)
 */
public class FormFragment extends InjectingFragment implements LoadPickerCallbacks {

    /**
     * Loader IDs are registered with the host activity's loader manager, so they must not clash
     * with IDs of other loaders that activity runs.
     */
    protected final static int FORM_LOADER_ID = 666;
    protected final static int LOAD_LOADER_ID = 667;

    protected final static String ARG_FIELD_CODES = "ARG_FIELD_CODES";
    protected final static String ARG_FORM_CODE = "ARG_FORM_CODE";
    protected final static String ARG_FORM_VERSION_ID = "ARG_FORM_VERSION_ID";
    protected final static String ARG_VERTICAL_PADDING = "ARG_VERTICAL_PADDING";
    protected final static String ARG_HORIZONTAL_PADDING = "ARG_HORIZONTAL_PADDING";

    protected String mFormCode = null;
    protected Long mFormVersionId = null;
    protected View mView = null;
    protected ViewSwitcher mSwitcher;
    protected FormVersion mFormVersion;
    protected List<Load> mLoads;
    protected Callbacks mListener;

    /**
     * Prefill values keyed by field code; null when no field codes were passed in the arguments.
     */
    protected Map<String, String> mFieldCodes;
    protected int mVerticalPadding;
    protected int mHorizontalPadding;

    protected TableLayout mTableLayout;

    @Inject protected LoadManager mLoadManager;
    @Inject protected ConversationManager mConversationManager;
    @Inject protected Application mApplication;
    @Inject protected IConfig mConfig;
    @Inject protected IUIFactory mUIFactory;
    @Inject protected EventBus mEventBus;

    /*
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param formVersionId Parameter 1.
     * @return A new instance of fragment FormFragment.
     */
    public static FormFragment newInstance(long formVersionId) {
        FormFragment fragment = new FormFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_FORM_VERSION_ID, formVersionId);
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param formCode Parameter 1.
     * @return A new instance of fragment FormFragment.
     */
    public static FormFragment newInstance(String formCode) {
        FormFragment fragment = new FormFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FORM_CODE, formCode);
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param formCode Parameter 1.
     * @param fieldCodes Parameter 2.
     * @return A new instance of fragment FormFragment.
     */
    public static FormFragment newInstance(String formCode, Map<String, String> fieldCodes) {
        FormFragment fragment = new FormFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FORM_CODE, formCode);
        if (fieldCodes != null) {
            ArrayList<String> codes = new ArrayList<String>();
            // Each entry is flattened to "key|value" because a Bundle has no map type; onCreate
            // splits them back. A null value is written as the text "null".
            for (String key : fieldCodes.keySet())
                codes.add(key + "|" + fieldCodes.get(key));
            args.putStringArrayList(ARG_FIELD_CODES, codes);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param formVersionId Parameter 1.
     * @param fieldCodes Parameter 2.
     * @return A new instance of fragment FormFragment.
     */
    public static FormFragment newInstance(long formVersionId, Map<String, String> fieldCodes) {
        FormFragment fragment = new FormFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_FORM_VERSION_ID, formVersionId);
        if (fieldCodes != null) {
            ArrayList<String> codes = new ArrayList<String>();
            for (String key : fieldCodes.keySet())
                codes.add(key + "|" + fieldCodes.get(key));
            args.putStringArrayList(ARG_FIELD_CODES, codes);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param formVersionId Parameter 1.
     * @param verticalPadding Parameter 2.
     * @param horizontalPadding Parameter 3.
     * @return A new instance of fragment FormFragment.
     */
    public static FormFragment newInstance(long formVersionId,
                                           int verticalPadding, int horizontalPadding) {
        FormFragment fragment = new FormFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_FORM_VERSION_ID, formVersionId);
        args.putInt(ARG_VERTICAL_PADDING, verticalPadding);
        args.putInt(ARG_HORIZONTAL_PADDING, horizontalPadding);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this constructor, so all input must travel in the
     * arguments bundle.
     */
    public FormFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so mView, mFormVersion and mLoads survive and are
        // reused by onCreateView and setupLoaders instead of being reloaded.
        setRetainInstance(true);
        if (getArguments() != null) {
            // A version ID wins over a form code. With no arguments at all neither is set, and the
            // form loader throws IllegalStateException.
            if (getArguments().containsKey(ARG_FORM_VERSION_ID))
                mFormVersionId = getArguments().getLong(ARG_FORM_VERSION_ID);
            else if (getArguments().containsKey(ARG_FORM_CODE))
                mFormCode = getArguments().getString(ARG_FORM_CODE);
            else
                throw new IllegalArgumentException(
                        "Either form version ID or the form code must be specified.");

            mVerticalPadding = getArguments().getInt(ARG_VERTICAL_PADDING, 0);
            mHorizontalPadding = getArguments().getInt(ARG_HORIZONTAL_PADDING, 0);

            List<String> fieldCodesArray = getArguments().getStringArrayList(ARG_FIELD_CODES);
            if (fieldCodesArray != null) {
                //convert List<String> to Map<String, String>
                mFieldCodes = new HashMap<String, String>();
                for (String p : fieldCodesArray) {
                    // Splits on a literal '|', which needs escaping in a regex. An entry survives
                    // only as exactly two parts: "a|b|c" gives three and "a|" gives one (trailing
                    // empty strings are removed), so both are dropped.
                    final String[] splits = p.split("\\|");
                    if (splits.length == 2) {
                        mFieldCodes.put(splits[0], splits[1]);
                    }
                }
            }
        }
    }

    private void setupLoaders() {
        // Both results are still held when a retained fragment's view is rebuilt.
        if (mLoads != null && mFormVersion != null) {
            // We already have the loads/forms, don't make another request
            showForm();
        } else {
            FormLoaderHandler formLoader = new FormLoaderHandler();
            LoadLoaderHandler loadLoader = new LoadLoaderHandler();

            // showForm runs from onLoadersComplete, which is given both handlers, so the form is
            // built only after the form version and the load list have both arrived.
            new LoaderCallbackComposer(new LoaderCallbackComposer.Callback() {
                public void onLoadersComplete(Iterable<ComposableLoaderCallbacks> iterable) { showForm(); }
            }, formLoader, loadLoader);

            // restartLoader discards any earlier loader under the same ID, so a fresh request is
            // made.
            getActivity().getSupportLoaderManager()
                    .restartLoader(FORM_LOADER_ID, null, formLoader);
            getActivity().getSupportLoaderManager()
                    .restartLoader(LOAD_LOADER_ID, null, loadLoader);
        }
    }

    /**
     * Requires mFormVersion to be set; mLoads decides how LOAD-LIST fields are built.
     */
    protected void showForm() {
        getActivity().setTitle(mFormVersion.getName());

        addToLayout(
                mTableLayout,
                mFormVersion,
                mFieldCodes
        );

        // Moves the switcher to its next child once the rows are in place.
        mSwitcher.showNext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mView == null) {
            // Inflated only once; a retained fragment hands back the same view, so the loaders
            // start only on the first inflate.
            mView = inflater.inflate(R.layout.fragment_form, container, false);
            mSwitcher = (ViewSwitcher) mView.findViewById(R.id.layout_switcher);
            mTableLayout = (TableLayout) mView.findViewById(R.id.layout_table);
            mView.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding,
                    mVerticalPadding);
            setupLoaders();
        }
        return mView;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // The retained view still sits in the old container; detaching it lets onCreateView return
        // it for a new one, since a view that has a parent cannot be added elsewhere.
        if (mView != null) {
            ((ViewGroup)mView.getParent()).removeView(mView);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callbacks; validate reports its result through it.
        try {
            mListener = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /*
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface Callbacks {
        public void onValidated(boolean valid);
    }

    public JsonObject getValues() {
        JsonObject obj = new JsonObject();
        // Each input view carries its field code as its tag and its current JSON value under
        // R.id.field_value, both set in addFieldRows. Hidden fields are included too.
        TableLayout layout = (TableLayout) getView().findViewById(R.id.layout_table);
        for (Field f : mFormVersion.getFields()) {
            View v = layout.findViewWithTag(f.getCode());
            // Fields without an input (STATIC-TEXT) have no view and no value.
            if (v == null) continue;
            JsonElement value = (JsonElement) (v.getTag(R.id.field_value));
            // Gson stores a null value as JsonNull.
            obj.add(f.getCode(), value);
        }
        return obj;
    }

    public void validate() {
        final TableLayout layout = (TableLayout) getView().findViewById(R.id.layout_table);
        // kick off an asynchronous validation task, set the appropriate error messages
        // when done, notify the listener
        Collection<View> views = Collections2.transform(mFormVersion.getFields(), new Function<Field, View>() {
            public View apply(Field input) {
                return layout.findViewWithTag(input.getCode());
            }
        });
        new ValidationTask(Lists.newArrayList(views), mFormVersion.getFields()) {
            // A null message means the field passed. Every entry, valid or not, goes to
            // setValidationError, and the listener gets true only if all passed.
            protected void onPostExecute(Map<Pair<View, Field>, String> result) {
                boolean allValid = true;
                for (Map.Entry<Pair<View, Field>, String> e : result.entrySet()) {
                    Field f = e.getKey().second;
                    View v = e.getKey().first;
                    String val = e.getValue();

                    f.getFieldType().setValidationError(f, v, val);

                    if (val != null) allValid = false;
                }
                if (mListener != null) mListener.onValidated(allValid);
            }
        }.execute();
    }

    public FormVersion getFormVersion() {
        return mFormVersion;
    }

    protected void addToLayout(TableLayout layout, FormVersion formVersion, Map<String, String> fieldCodes) {
        // Loop through Form fields, creating fields
        for (Field f : formVersion.getFields()) {
            addFieldRows(layout, layout.getContext(), f, fieldCodes);
        }
    }

    /*
     * Create rows in the table layout with the label and the input field
     *
     * @param layout Layout to add the row to
     * @param context Android context
     * @param field Field to use for the row
     * @param fieldCodes List of fields with pre-existing values
     */
    protected void addFieldRows(TableLayout layout, Context context, Field field, Map<String, String> fieldCodes) {
        // We need two tablerows: one for the label, and one for the input

        // Create label row
        TableRow labelRow = new TableRow(context);
        TableRow fieldRow = new TableRow(context);
        TableRow.LayoutParams cellParams = 
            new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        labelRow.setLayoutParams(
                new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
        );

        TextView label = new TextView(context);
        label.setText(field.getLabel());
        Log.d("FormFragment", "Field code: "+field.getCode());

        label.setLayoutParams(cellParams);
        // Fixed 64 px label height and 12 px top padding, in raw pixels that are not scaled by
        // screen density.
        label.setHeight(64);
        label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        label.setPadding(0, 12, 0, 0); // top padding
        labelRow.addView(label);
        layout.addView(labelRow);

        if (field.hasInputField()) {
            // Set field value if provided
            if (fieldCodes == null)
                fieldCodes = new HashMap<String, String>();

            // A missing map or an unknown code gives null, which leaves the field without a
            // prefill.
            String val = fieldCodes.get(field.getCode());

            FieldType fieldType = field.getFieldType();
            View fieldView = null;
            // Prefill applies only to PICK-LIST, SINGLE-LINE and MULTI-LINE. The value is also
            // stored as the serialized field_value, so getValues returns it even if the user never
            // edits it.
            if (field.getFieldTypeCode().equals("PICK-LIST") && val != null) {
                fieldView = ((PickListType) field.getFieldType()).createView(context,
                        field, false);
                fieldView.setTag(R.id.field_value, new StringSerializer().serialize(val));
                ((TextView) fieldView).setText(val);
            } else if ((field.getFieldTypeCode().equals("SINGLE-LINE")
                    || field.getFieldTypeCode().equals("MULTI-LINE")) && val != null) {
                fieldView = fieldType.createView(context, field);
                fieldView.setTag(R.id.field_value, new StringSerializer().serialize(val));
                ((TextView) fieldView).setText(val);
            } else if (field.getFieldTypeCode().equals("LOAD-LIST")) {
                // Set the active load
                if (mLoads == null || mLoads.size() < 1) {
                    // With no loads known, a LOAD-LIST field falls back to a plain single-line
                    // input.
                    fieldType = new SingleLineTextType();
                    fieldView = fieldType.createView(context, field);
                } else{
                    // The first active load is preselected; it stays null if none is active.
                    Load activeLoad = null;
                    for(Load l : mLoads){
                        if(l.getActive()){
                            activeLoad = l;
                            break;
                        }
                    }
                    // Passing this lets the view open the load picker through showLoadPicker.
                    fieldView = ((LoadListType) fieldType)
                            .createView(context, field, true, this, activeLoad);
                }
            } else {
                fieldView = fieldType.createView(context, field);
            }
            
            // fieldView is null only if createView returned null; in that case no input row is
            // added.
            if (fieldView != null) {
                // getValues and validate search for this code tag, so codes must be unique within
                // the form.
                fieldView.setTag(field.getCode());
                fieldView.setTag(R.id.field_label_view, label);
                fieldView.setLayoutParams(cellParams);
                fieldRow.addView(fieldView);
                layout.addView(fieldRow);
            }

            // Change visibility
            if (!field.getVisible()) {
                // Hidden rows are set to GONE rather than removed, so their values still appear in
                // getValues.
                labelRow.setVisibility(View.GONE);
                fieldRow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the cached loads when present; otherwise loads them first and shows the dialog from the
     * callback.
     */
    public void showLoadPicker(final LoadPickerHandler handler) {
        if (mLoads != null) {
            showLoadPickerDialog(handler);
        } else {
            LoadLoaderHandlerCallbacks cb = new LoadLoaderHandlerCallbacks() {
                public void onComplete(List<Load> loads) {
                    // kick off a sync and return
                    if (loads == null) {
                        // With no load list yet, a sync is requested and no dialog opens; the
                        // handler's event subscription restarts the loader when the list changes.
                        mLoadManager.synchronize();
                    } else {
                        showLoadPickerDialog(handler);
                    }
                }
            };
            // This replaces the handler that setupLoaders registered under LOAD_LOADER_ID.
            getActivity().getSupportLoaderManager()
                    .restartLoader(LOAD_LOADER_ID, null, new LoadLoaderHandler(cb));
        }
    }

    private void showLoadPickerDialog(final LoadPickerHandler handler) {
        final ArrayAdapter<Load> adapter = mUIFactory.createLoadListAdapter(getActivity(), mLoads);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Select a load");
        dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the adapter position of the tapped row.
                handler.loadPicked(adapter.getItem(which));
            }
        });

        dialog.show();
    }

    protected class FormLoaderHandler extends ComposableLoaderCallbacks {
        public AsyncTaskLoader onCreateLoader(int id, Bundle args) {
            Log.d("eleos-mob-sdk.messaging",
                    "Initialized FormVersionLoader loader");
            AsyncTaskLoader<FormVersion> loader;
            if (mFormVersionId != null) {
                loader = mConversationManager
                        .createFormVersionLoader(getActivity(),
                                mFormVersionId.longValue());
            } else if (mFormCode != null) {
                loader = mConversationManager
                        .createFormVersionLoader(getActivity(),
                                mFormCode);
            } else {
                throw new IllegalStateException(
                        "Neither the form version ID nor the form code are assigned.");
            }
            return loader;
        }

        @Override
        public void deliverResult(Loader loader, Object data) {
            // mFormVersion is set only from the form loader's ID. A null result means the form was
            // not found, and it throws.
            if (FORM_LOADER_ID == loader.getId()) {
                Log.d("eleos-mob-sdk.messaging",
                        "FormVersionLoader loader finished; data="+data);
                mFormVersion = (FormVersion) data;
            }
            if (mFormVersion == null) {
                throw new IllegalArgumentException(
                        "FormVersion ARG_FORM_VERSION_ID not found.");
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {}
    }

    @SuppressWarnings("unchecked")
    protected class LoadLoaderHandler extends ComposableLoaderCallbacks {
        LoadLoaderHandlerCallbacks mCallbacks = null;

        @SuppressWarnings("unused")
        public LoadLoaderHandler() { }

        /**
         * Only a handler with callbacks subscribes to the bus, so only the picker flow reacts to
         * load list changes.
         */
        public LoadLoaderHandler(LoadLoaderHandlerCallbacks callbacks) {
            mCallbacks = callbacks;
            mEventBus.register(this);
        }

        public void onEvent(LoadListChangedEvent event) {
            // Unsubscribes first so that one change triggers one restart; the restarted loader
            // reports to this same handler.
            mEventBus.unregister(this);
            getActivity().getSupportLoaderManager().restartLoader(LOAD_LOADER_ID, null, this);
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            Log.d(mConfig.getTag(), "Initialized LoadListType loader");
            return mLoadManager.createLoader(getActivity(), true);
        }

        @Override
        public void onLoaderReset(Loader loader) {}

        @SuppressWarnings("unchecked")
        @Override
        public void deliverResult(Loader loader, Object data) {
            Log.d(mConfig.getTag(), "LoadListType loader finished; data="+data);
            // A null result leaves mLoads unchanged and skips the callback.
            if (data != null) {
                LoadManager.LoaderResult res = (LoadManager.LoaderResult) data;
                mLoads = res.getLoads();

                if (mCallbacks != null && mLoads != null) mEventBus.unregister(this);
                if (mCallbacks != null) mCallbacks.onComplete(mLoads);
            }
        }
    }

    public interface LoadLoaderHandlerCallbacks {
        public void onComplete(List<Load> loads);
    }
}
