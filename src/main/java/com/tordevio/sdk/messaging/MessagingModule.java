package com.tordevio.sdk.messaging;

import android.app.Application;

import com.tordevio.sdk.messaging.forms.DaoMaster;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.messaging.forms.FormFragment;
import com.tordevio.sdk.messaging.forms.internal.SyncController;

import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Bindings of the messaging SDK. The including module supplies the Application (and the rest of
 * what the listed classes inject). Any class added to injects must also be added to INJECTS in
 * the module adapter.
 */
@dagger.Module(
        complete = false,
        injects = {
                ConversationService.class,
                ConversationManager.class,
                SyncController.class,
                FormFragment.class,
                LegacyMessageService.class
        })
public class MessagingModule {
    /** The file of the forms and conversations database. */
    public static final String DATABASE_NAME = "com.tordevio.sdk.messaging";

    /**
     * One session for the whole app, so the sync, the loaders and the screens share its identity
     * scope and see each other's changes. Logging out empties its tables.
     */
    @Provides @Singleton @Named("messaging-session")
    public DaoSession provideMessagingSession(Application application) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(application, DATABASE_NAME, null);
        return new DaoMaster(helper.getWritableDatabase()).newSession();
    }
}
