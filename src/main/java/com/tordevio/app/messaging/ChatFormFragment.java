/*
 * Inflates the chat box and passes a non-blank message to the attached activity through
 * OnFragmentInteractionListener. The text stays in the box until the host calls clearChat, and
 * show and hide toggle the whole view. The listener is set in onAttach and dropped in onDetach, so
 * a tap while detached sends nothing.
 */
package com.tordevio.app.messaging;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.eldanor.mobile.R;

/**
 * The chat box below a conversation: a text field and a Send button. A tap on Send hands the
 * text, if not blank, to the activity; the activity clears the box once the message is saved.
 */
public class ChatFormFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message);
    }

    protected OnFragmentInteractionListener mListener;
    protected EditText mMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_form, container, false);
        mMessage = (EditText) view.findViewById(R.id.chat_message);
        view.findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = mMessage.getText().toString();
                // Whitespace-only text is dropped, e.g. "  " trims to length 0, but the untrimmed
                // text is what gets passed on, so leading and trailing spaces reach the listener.
                if (message.trim().length() > 0 && mListener != null) {
                    mListener.onFragmentInteraction(message);
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without the interface fails here at attach rather than losing messages on Send.
        if (!(activity instanceof OnFragmentInteractionListener)) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * show, hide and clearChat use the view built in onCreateView, so they must only be called
     * after it exists, since getView() is null before that.
     */
    public void show() {
        getView().setVisibility(View.VISIBLE);
    }

    public void hide() {
        getView().setVisibility(View.GONE);
    }

    public void clearChat() {
        mMessage.setText("");
    }
}
