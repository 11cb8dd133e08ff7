/*
 * Loads the form versions a user can choose from, on a background thread. With no conversation, it
 * returns the current versions of forms marked for the send-message list, ordered by name. With a
 * conversation, it reads the JSON id list stored on the conversation's last transaction and
 * returns the matching versions. Forms already used in that conversation are dropped unless the
 * form allows repeated use. Results are cached and redelivered on start like the other loaders.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.messaging.forms.FormVersionDao;
import com.tordevio.sdk.messaging.forms.Tx;
import com.tordevio.sdk.messaging.forms.internal.SyncController;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.Strings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class FormVersionsLoader extends AsyncTaskLoader<List<FormVersion>> {
    protected IConfig mConfig;
    protected FormVersionDao mDao;
    protected List<FormVersion> mFormVersions;
    protected Conversation mRespondToConversation;

    public FormVersionsLoader(Context context, IConfig config, FormVersionDao dao) {
        this(context, config, dao, null);
    }

    public FormVersionsLoader(Context context, IConfig config, FormVersionDao dao, Conversation respondToConversation) {
        super(context);
        mConfig = config;
        mDao = dao;
        mRespondToConversation = respondToConversation;
    }

    @Override
    public List<FormVersion> loadInBackground() {
        Log.d("eleos-mob-sdk.messaging", "Reading saved formVersions from the database...");

        return mRespondToConversation == null ? getNewConversationForms() : getResponseForms(mRespondToConversation);
    }

    public List<FormVersion> getNewConversationForms() {
        // queryRawCreate appends this SQL to a select of form versions aliased T; the join keeps
        // only versions that are some form's current version.
        List<FormVersion> forms = mDao.queryRawCreate(" INNER JOIN FORM F ON F.CURRENT_FORM_VERSION_ID = T._ID WHERE F.DISPLAY_IN_SEND_MESSAGE_LIST = 1 ORDER BY T.NAME").list();

        return forms;
    }

    public List<FormVersion> getResponseForms(Conversation conversation) {
        Gson gson = SyncController.getGson();
        // A null stored value yields null here, which leads to an empty result below.
        List<String> formServerIds = gson.fromJson(conversation.getLastTransaction().getResponseFormVersions(), new TypeToken<List<Integer>>() {
        }.getType());

        List<FormVersion> forms;
        if (formServerIds != null) {
            for (int i = 0; i < formServerIds.size(); i++) {
                // Each id is quoted for the SQL IN list, so 42 becomes '42' and is compared
                // against the version UUID column.
                formServerIds.set(i, String.format("'%s'", formServerIds.get(i)));
            }

            List<Long> convoFormIds = new ArrayList<>();
            for (Tx tx : conversation.getTransactions()) {
                // Collects the form id of every transaction in the conversation; these forms are
                // excluded unless ALLOWED_MULTIPLE_TIMES is 1.
                convoFormIds.add(tx.getFormVersion().getFormId());
            }

            forms = mDao.queryRawCreate(" LEFT JOIN FORM F ON T.FORM_ID = F._ID WHERE T.UUID IN (" + Strings.join(formServerIds) + ") AND (F.ALLOWED_MULTIPLE_TIMES = 1 OR F._ID NOT IN (" + Strings.join(convoFormIds) + "))").list();
        } else {
            forms = new ArrayList<>();
        }

        return forms;
    }

    @Override
    public void deliverResult(List<FormVersion> formVersions) {
        Log.d("eleos-mob-sdk.messaging", "Read " + formVersions.size() + " formVersions.");
        mFormVersions = formVersions;

        if (isStarted()) {
            super.deliverResult(mFormVersions);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mFormVersions != null) {
            deliverResult(mFormVersions);
        }


        if (takeContentChanged() || mFormVersions == null) {
            forceLoad();
        }
    }
}
