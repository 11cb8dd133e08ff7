/*
 * Supplies the app's shared objects to a Dagger 1 graph. It builds managers, networking, the event
 * bus, session and configuration objects from the one application passed to the constructor, plus
 * a few named values for SDK screens. Methods marked @Singleton run once per graph and their
 * results are reused. The unmarked ones (authentication, current document, batch, named classes,
 * the argument name and the push service list) run on every injection, so they reflect the
 * application's state at that moment. The annotation names the module that joins the graph and the
 * classes that can be field-injected.
 */
package com.tordevio.app;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tordevio.app.documents.DocumentDetailAdapter;
import com.tordevio.app.documents.DocumentDetailFragment;
import com.tordevio.app.documents.DocumentDetailPageActivity;
import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.documents.DocumentListAdapter;
import com.tordevio.app.loads.BriefLoadListAdapter;
import com.tordevio.app.loads.LoadDetailActivity;
import com.tordevio.app.loads.LoadDetailFragment;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.app.loads.LoadTaskFragment;
import com.tordevio.app.loads.StopFragment;
import com.tordevio.app.loads.StopListFragment;
import com.tordevio.app.loads.StopMapActivity;
import com.tordevio.app.messaging.ComposeMessageActivity;
import com.tordevio.app.messaging.ConversationDetailActivity;
import com.tordevio.app.messaging.ConversationDetailAdapter;
import com.tordevio.app.messaging.ConversationDetailFragment;
import com.tordevio.app.messaging.ConversationListActivity;
import com.tordevio.app.messaging.ConversationListFragment;
import com.tordevio.app.messaging.InboxViewerActivity;
import com.tordevio.app.messaging.MessageNotificationService;
import com.tordevio.app.messaging.MessagePagerAdapter;
import com.tordevio.app.messaging.MessageThreadFragment;
import com.tordevio.app.messaging.MessageViewerActivity;
import com.tordevio.app.messaging.NewConversationActivity;
import com.tordevio.app.messaging.NewConversationFormActivity;
import com.tordevio.app.messaging.NewConversationFormVersionListFragment;
import com.tordevio.app.messaging.ReplyActivity;
import com.tordevio.app.messaging.task.AllConversationsTaskFragment;
import com.tordevio.app.messaging.task.NewConversationFormVersionsTaskFragment;
import com.tordevio.app.messaging.task.OneConversationTaskFragment;
import com.tordevio.app.rescanning.RescanRequestDetailActivity;
import com.tordevio.app.rescanning.RescanRequestDetailAdapter;
import com.tordevio.app.rescanning.RescanRequestDetailFragment;
import com.tordevio.app.rescanning.RescanRequestListActivity;
import com.tordevio.app.rescanning.RescanRequestListAdapter;
import com.tordevio.app.rescanning.RescanTaskFragment;
import com.tordevio.app.scanning.DocumentProgressActivity;
import com.tordevio.app.scanning.DocumentProgressFragment;
import com.tordevio.app.scanning.DocumentPropertiesActivity;
import com.tordevio.app.scanning.DocumentPropertiesFragment;
import com.tordevio.app.scanning.ImageCaptureActivity;
import com.tordevio.app.scanning.ImageCropActivity;
import com.tordevio.app.scanning.ImageCropFragment;
import com.tordevio.app.scanning.ImagePreviewActivity;
import com.tordevio.app.scanning.PageImageFragment;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.app.scanning.PageListFragment;
import com.tordevio.app.scanning.PagePreviewActivity;
import com.tordevio.app.scanning.ScanActivity;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.PoiManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.MessagingAPIClient;
import com.tordevio.sdk.messaging.MessagingModule;
import com.tordevio.sdk.messaging.forms.IUIFactory;
import com.tordevio.sdk.messaging.forms.type.LoadListType;
import com.tordevio.sdk.push.GCMIntentService;
import com.tordevio.sdk.push.GCMReceiver;
import com.tordevio.sdk.push.MessageSubscriptionManager;
import com.tordevio.sdk.scanning.CropManager;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.scanning.ImageManager;
import com.tordevio.sdk.scanning.PushMessageService;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.scanning.UploadService;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.MemoryImageCache;
import com.eldanor.mobile.BonusActivity;
import com.eldanor.mobile.BonusFragment;
import com.eldanor.mobile.BonusManager;
import com.eldanor.mobile.Config;
import com.eldanor.mobile.InMotionAgreement;
import com.eldanor.mobile.PaymentListActivity;
import com.eldanor.mobile.RateLoadActivity;
import com.eldanor.mobile.RateLoadManager;

import dagger.Provides;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * The injects list defines the entry points. Dagger 1 rejects members-injection of a class not
 * listed here or in an included module, so a new injected activity, fragment or service must be
 * added to it. Including MessagingModule makes its bindings available to all of these classes.
 */
@dagger.Module(
        includes = {
                MessagingModule.class
        },
        injects = {
                AuthManager.class,
                LoadManager.class,
                CropManager.class,
                ImageManager.class,
                DocumentManager.class,
                Document.class,
                DocumentPage.class,
                UploadService.class,
                SessionEventListener.class,
                LoadTaskFragment.class,
                BonusManager.class,
                BonusActivity.class,
                MessageSubscriptionManager.class,
                GCMReceiver.class,
                GCMIntentService.class,
                UpdateReceiver.class,
                MessagingAPIClient.class,
                RescanManager.class,
                PushMessageService.class,
                PoiManager.class,
                MessagingModule.class,
                RateLoadManager.class,
                LoginActivity.class,
                HomeActivity.class,
                HomeFragment.class,
                ScanActivity.class,
                LoadListActivity.class,
                LoadDetailActivity.class,
                LoadDetailFragment.class,
                StopFragment.class,
                DocumentPropertiesActivity.class,
                DocumentPropertiesFragment.class,
                ImageCaptureActivity.class,
                ImageCropActivity.class,
                ImageCropFragment.class,
                ImagePreviewActivity.class,
                PageListActivity.class,
                PageListFragment.class,
                PageImageFragment.class,
                PagePreviewActivity.class,
                DocumentProgressFragment.class,
                StopListFragment.class,
                DocumentProgressFragment.class,
                DocumentListActivity.class,
                DocumentDetailFragment.class,
                DocumentListAdapter.class,
                DocumentDetailAdapter.class,
                DocumentDetailPageActivity.class,
                LoadTaskFragment.class,
                SessionEventListener.class,
                InboxViewerActivity.class,
                MessageViewerActivity.class,
                ComposeMessageActivity.class,
                MessagePagerAdapter.class,
                MessageThreadFragment.class,
                WebActivity.class,
                VideoEnabledWebChromeClient.class,
                BrowserDownloadListener.class,
                BonusFragment.class,
                MessageThreadFragment.class,
                ConversationListActivity.class,
                RescanRequestListActivity.class,
                RescanRequestListAdapter.class,
                RescanRequestDetailAdapter.class,
                RescanRequestDetailFragment.class,
                RescanRequestDetailActivity.class,
                RescanTaskFragment.class,
                ConversationListFragment.class,
                ConversationDetailFragment.class,
                ConversationDetailActivity.class,
                ReplyActivity.class,
                NewConversationActivity.class,
                NewConversationFormActivity.class,
                AllConversationsTaskFragment.class,
                OneConversationTaskFragment.class,
                NewConversationFormVersionListFragment.class,
                MessageNotificationService.class,
                StopMapActivity.class,
                ConversationDetailAdapter.class,
                NewConversationFormVersionsTaskFragment.class,
                WebActivity.class,
                VideoEnabledWebChromeClient.class,
                BrowserDownloadListener.class,
                LoadListType.class,
                RateLoadActivity.RateLoadFragment.class,
                PaymentListActivity.class,
                InMotionAgreement.class,
                SessionManager.class
        })
public class AppModule {
    // The single source for every provider below; each manager is constructed with this
    // application.
    protected Application mApplication;

    // Every provider that calls a method on the application depends on this value. A null
    // application is only noticed at the first such call.
    public AppModule(Application application)
    {
        mApplication = application;
    }

    // One BonusManager per graph, built with the application rather than an activity context.
    @Provides @Singleton public BonusManager provideBonusManager()
    {
        return new BonusManager(mApplication);
    }

    @Provides @Singleton public RateLoadManager provideRateLoadManager()
    {
        return new RateLoadManager(mApplication);
    }

    // Exposes the stored application under the framework type, so code asking for
    // android.app.Application receives this same object.
    @Provides @Singleton public android.app.Application provideApplication()
    {
        return mApplication;
    }

    // Volley builds the queue from the application context, so the queue is not tied to any
    // activity. @Singleton keeps one queue for every requester.
    @Provides @Singleton public RequestQueue provideRequestQueue()
    {
        return Volley.newRequestQueue(mApplication.getApplicationContext());
    }

    // Dagger passes in the singleton queue from provideRequestQueue. One MemoryImageCache is
    // created with the loader, and because the loader is a singleton, that cache is shared by
    // every image load through it.
    @Provides @Singleton public ImageLoader provideImageLoader(RequestQueue queue)
    {
        return new ImageLoader(queue, new MemoryImageCache());
    }

    // Being a singleton, the first bus returned here is cached. If getEventBus later returns a
    // different bus, injections do not see the change.
    @Provides @Singleton public EventBus provideEventBus()
    {
        return mApplication.getEventBus();
    }

    // Singleton, so the authentication is read from the application only on the first request. If
    // the application later replaces its authentication, this method does not pass the new one to
    // the manager. Built here with new, so its bus is injected by hand.
    @Provides @Singleton public SessionManager provideSessionManager()
    {
        SessionManager sessMgr = mApplication.inject(new SessionManager());

        sessMgr.setAuthentication(mApplication.getAuthentication());

        return sessMgr;
    }

    // Config is the concrete class behind the IConfig binding; one instance per graph.
    @Provides @Singleton public IConfig provideConfiguration()
    {
        return new Config();
    }

    // The method name differs from the type, but Dagger binds by return type, so this serves
    // requests for LoadManager.
    @Provides @Singleton public LoadManager provideLoadService()
    {
        return new LoadManager(mApplication);
    }

    @Provides @Singleton public DocumentManager provideDocumentManager()
    {
        return new DocumentManager(mApplication);
    }

    @Provides @Singleton public RescanManager provideRescanManager()
    {
        return new RescanManager(mApplication);
    }

    // Not a singleton, so each injection reads the authentication the application holds at that
    // time. After a change, this can differ from the one SessionManager received.
    @Provides
    public Authentication provideAuthentication()
    {
        return mApplication.getAuthentication();
    }

    @Provides @Singleton public MessageSubscriptionManager provideMessageSubscriptionManager()
    {
        return new MessageSubscriptionManager(mApplication);
    }

    @Provides @Singleton public ConversationManager provideConversationManager()
    {
        return new ConversationManager(mApplication);
    }

    // Runs on every injection. If the application has no current document, one is created first.
    // For example, the first injection finds null, calls createCurrentDocument and returns what
    // getCurrentDocument then gives; a later injection skips creation and returns the document the
    // application holds at that point.
    @Provides @Named("current") public Document provideCurrentDocument()
    {
        if (mApplication.getCurrentDocument() == null) {
            mApplication.createCurrentDocument();
        }
        return mApplication.getCurrentDocument();
    }

    // Same lazy pattern as the current document: the batch is created only when getBatch returns
    // null, then re-read from the application.
    @Provides @Named("batch") public List<Document> provideBatch()
    {
        if (mApplication.getBatch() == null) {
            mApplication.createBatch();
        }
        return mApplication.getBatch();
    }

    // Returns the class itself, not an instance. It is not a singleton, but the value is the same
    // on every call.
    @Provides @Named("progress-activity") public Class provideProgressActivity()
    {
        return DocumentProgressActivity.class;
    }

    @Provides @Named("rescan-detail-arg-name") public String provideRescanDetailArgName()
    {
        // Constant returned on each injection under the rescan-detail-arg-name qualifier,
        // alongside the rescan-detail-activity class below.
        return "ARG_RESCAN_REQUEST_ID";
    }

    @Provides @Named("rescan-detail-activity") public Class provideRescanDetailsActivity()
    {
        return RescanRequestDetailActivity.class;
    }

    // Builds a new mutable list with one entry on every injection, so a caller that changes its
    // list does not affect other callers.
    @Provides @Named("push-message-services") public List<Class> pushMessageServices()
    {
        List<Class> ret = new ArrayList<Class>();

        ret.add(PushMessageService.class);

        return ret;
    }

    // One factory per graph, but each createLoadListAdapter call builds a new BriefLoadListAdapter
    // over the given context and loads.
    @Provides @Singleton
    public IUIFactory provideUIFactory() {
        return new IUIFactory () {
            @Override
            public ArrayAdapter<Load> createLoadListAdapter(Context context, List<Load> loads){
                return new BriefLoadListAdapter(context, loads);
            }
        };
    }
}
