/*
 * Shows the conversations it is given, one row each. A row has a title from the first
 * transaction's form, an excerpt of the last transaction, a date and a check box, and rows with
 * unread transactions are bold. Checks are held as conversation ids in mCheckedIds rather than by
 * position, so they survive a new list from setConversations for conversations still present. The
 * host reads the checked conversations with getCheckedConversations, empties them with
 * clearChecked and hears of every change through onCheckedChanged, while row taps go to
 * onConversationSelected.
 */
package com.tordevio.app.messaging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.Presenter;
import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.messaging.forms.Tx;
import com.tordevio.sdk.util.inject.InjectingListFragment;
import com.eldanor.mobile.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists conversations, newest first as given, with unread ones marked. Each row has a check box;
 * the checked conversations are the ones the activity deletes.
 */
public class ConversationListFragment extends InjectingListFragment {

    public interface Callbacks {
        void onConversationSelected(Conversation conversation);

        void onCheckedChanged();
    }

    protected static Callbacks sDummyCallbacks = new Callbacks() {
        @Override public void onConversationSelected(Conversation conversation) {}
        @Override public void onCheckedChanged() {}
    };

    protected Callbacks mCallbacks = sDummyCallbacks;
    /**
     * Holds ids rather than positions or objects, so a reloaded list made of new Conversation
     * instances keeps its checks.
     */
    protected Set<Long> mCheckedIds = new HashSet<Long>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.label_no_conversations));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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

    public void setConversations(List<Conversation> conversations) {
        // Checks stay only on conversations that are still listed.
        Set<Long> listed = new HashSet<Long>();
        for (Conversation c : conversations) {
            listed.add(c.getId());
        }
        // E.g. checked {1, 4} and a new list of 1, 2 and 3 leaves {1}. Without this, id 4 would
        // come back checked if that conversation were listed again.
        mCheckedIds.retainAll(listed);
        setListAdapter(new ConversationListAdapter(getActivity(), conversations));
    }

    public List<Conversation> getCheckedConversations() {
        List<Conversation> checked = new ArrayList<Conversation>();
        // Gives an empty list before any conversations are set.
        if (getListAdapter() != null) {
            ConversationListAdapter adapter = (ConversationListAdapter) getListAdapter();
            // Walks the adapter, so the result follows list order and holds only listed
            // conversations.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (mCheckedIds.contains(adapter.getItem(i).getId())) {
                    checked.add(adapter.getItem(i));
                }
            }
        }
        return checked;
    }

    public void clearChecked() {
        mCheckedIds.clear();
        // Redraws the rows so their check boxes show unchecked.
        if (getListAdapter() != null) {
            ((ConversationListAdapter) getListAdapter()).notifyDataSetChanged();
        }
        // Lets the host disable Delete.
        mCallbacks.onCheckedChanged();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        mCallbacks.onConversationSelected((Conversation) l.getItemAtPosition(position));
    }

    protected class ConversationListAdapter extends ArrayAdapter<Conversation> {

        public ConversationListAdapter(Context context, List<Conversation> conversations) {
            super(context, 0, conversations);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused, so every field below, including the check box state and
                // listener, is set on each call, or a recycled row would show the previous
                // conversation.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_conversation, parent, false);
            }
            final Conversation c = getItem(position);
            Tx first = c.getFirstTransaction();
            Tx last = c.getLastTransaction();
            boolean unread = c.hasUnreadTransactions();

            TextView title = (TextView) convertView.findViewById(R.id.conversation_title);
            // Falls back to the default title when there is no first transaction or it has no form
            // version.
            FormVersion form = first != null ? first.getFormVersion() : null;
            title.setText(form != null ? form.getName() : getString(R.string.conversation_default_title));
            title.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
            convertView.findViewById(R.id.conversation_unread_indicator)
                    .setVisibility(unread ? View.VISIBLE : View.INVISIBLE);

            TextView excerpt = (TextView) convertView.findViewById(R.id.conversation_excerpt);
            // Empty with no last transaction or form. An unsupported form shows a short notice
            // instead of text rendered from it.
            if (last == null || last.getFormVersion() == null) {
                excerpt.setText("");
            } else if (!last.getFormVersion().isSupported()) {
                excerpt.setText(R.string.message_unsupported_form_version_short);
            } else {
                excerpt.setText(last.toString(getContext()).trim());
            }

            TextView date = (TextView) convertView.findViewById(R.id.conversation_date);
            // Blank when the conversation has no last-transaction time.
            date.setText(c.getLastTransactionAt() == null ? "" : Presenter.formatToYesterdayOrToday(
                    DateFormat.getDateFormat(getContext()), DateFormat.getTimeFormat(getContext()),
                    c.getLastTransactionAt()));

            CheckBox check = (CheckBox) convertView.findViewById(R.id.conversation_checkbox);
            check.setChecked(mCheckedIds.contains(c.getId()));
            // setChecked above fires no click, so binding a row leaves mCheckedIds unchanged. The
            // listener reads the box's state after the tap has toggled it, and c ties it to this
            // row's current conversation.
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        mCheckedIds.add(c.getId());
                    } else {
                        mCheckedIds.remove(c.getId());
                    }
                    mCallbacks.onCheckedChanged();
                }
            });
            return convertView;
        }
    }
}
