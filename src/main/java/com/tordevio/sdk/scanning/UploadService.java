package com.tordevio.sdk.scanning;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.auth.event.DriveAxleAuthSucceededEvent;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.scanning.internal.task.BackendTask;
import com.tordevio.sdk.scanning.internal.task.BackendTaskEventListener;
import com.tordevio.sdk.scanning.internal.task.DocumentFinalizeTask;
import com.tordevio.sdk.scanning.internal.task.DocumentInitializeTask;
import com.tordevio.sdk.scanning.internal.task.DocumentPageUploadTask;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingService;

import dagger.Lazy;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.Semaphore;

import javax.inject.Inject;
import javax.inject.Named;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background upload service. A worker thread drains the DocumentManager queue one document at a
 * time, while notification and UploadWatcher updates run in msgHandler.
 */
public class UploadService extends InjectingService {

  /**
   * Lazy defers building the DocumentManager until the first get(). Later get() calls return the
   * same instance.
   */
  @Inject protected Lazy<DocumentManager> mDocumentManager;
  @Inject protected SessionManager mSessionManager;
  @Inject protected IConfig mConfig;
  @Inject protected RequestQueue mRequestQueue;
  @Inject protected EventBus mEventBus;
  @Inject protected AuthManager mAuthManager;
  /**
   * Activity class that the notification's PendingIntent opens when tapped.
   */
  @Inject @Named("progress-activity") protected Class mProgressActivity;

  /**
   * Queue size shown in the notification's plural title. sendPrepareMessage and the upload thread
   * write it, and msgHandler reads it and casts it to int.
   */
  protected long mDocumentCount = 0;

  /**
   * 30*1000 ms = 30 s. The same value is the wait between polls of a document that is not yet
   * closed.
   */
  protected static final int ERROR_DELAY = 30*1000; // delay trying to reupload immediately after an error

  protected final IBinder mBinder = new LocalBinder();
  protected NotificationManager mNotificationManager;
  protected Notification mNotification;
  /**
   * Every notify() and cancel() here uses this one id, so each update replaces the single
   * notification instead of adding another.
   */
  protected static final int NOTIFICATION_ID = 0;

  /*
   * Callback interface for things that want to show progress
   */
  public static interface UploadWatcher {
    public void onBegin(Document doc, DocumentStatus status);
    public void onProgress(Document doc, DocumentStatus status);
    public void onComplete(Document doc);
  }

  /**
   * Single listener. Its callbacks run on msgHandler's thread, and doc is null when the message
   * carried no localUuid.
   */
  protected UploadWatcher mWatcher = null;
  public void setWatcher(UploadWatcher w) { mWatcher = w; }

  /*
   * A semaphore to act as a mutex
   */
  protected final Semaphore mMutex = new Semaphore(0, true);

  /*
   * Status variables
   */
  protected Boolean mShouldContinue = true;
  /**
   * Static, so it outlives a service instance. sendPrepareMessage (and PREPARE_UPLOADING) sets it
   * and FINISH_UPLOADING clears it. sendPrepareMessage checks it so a second start does not launch
   * a second upload loop.
   */
  protected static boolean mCurrentlyUploading = false;
  protected static final int START_UPLOADING = 1; // Start 'er up!
  protected static final int FINISH_UPLOADING = 2; // Terminate after the current document finishes uploading
  /**
   * For this message, arg1 is the page percentage: 0 on begin, the task's progress on update, 100
   * on completion.
   */
  protected static final int UPLOAD_PROGRESS = 3; // the current document is still uploading
  protected static final int UPLOAD_STARTED = 4; // the current document is starting the upload process (ie initializing)
  protected static final int UPLOAD_COMPLETE = 5; // the current document is done uploading
  protected static final int ERROR_UPLOADING = 6; // an error occurred while uploading the current document
  protected static final int PREPARE_UPLOADING = 7;
  protected static final int UNFINISHED = 8;

  /*
   * The actual upload push thread. Trigger it by sending this Service an Intent.
   */
  private Runnable uploadThread = new Runnable(){
    // Blocks until the queue is empty. If an InterruptedException ends the loop, FINISH_UPLOADING
    // is not sent and mCurrentlyUploading stays true.
    public void run(){
      try {
        Log.d("eleos-mobile-sdk.scan","UploadService starting upload thread " + Thread.currentThread().getName());
        uploadNextDocument();
      }
      catch (InterruptedException e){ e.printStackTrace(); }

    }
  };

  /*
   * This is the handler where we receive the messages from the individual document upload
   * requests
   */
  private final Handler msgHandler = new Handler(){
    // The no-argument Handler binds to the Looper of the constructing thread, the service's main
    // thread, so handleMessage and all watcher calls run there. A fresh Thread is made on each
    // START_UPLOADING because a Thread can be started only once.
    Thread threadHandle = new Thread(uploadThread);

    @Override
    public void handleMessage(Message msg){
      //TODO: If we'll be associating a document with each BackendTask and forwarding those to the Handler, we probably don't need to set the ticker text here.
      Log.d("eleos-mobile-sdk.scan","UploadService received a message:" +  msg.toString());

      Intent notificationIntent = new Intent(UploadService.this, mProgressActivity);
      PendingIntent contentIntent = PendingIntent.getActivity(UploadService.this, 0, notificationIntent, 0);
      String contentTitle;
      Document doc = null;
      // Messages without a localUuid, such as START_UPLOADING and FINISH_UPLOADING, leave doc
      // null.
      if(msg.getData().containsKey("localUuid"))
      {
        doc = mDocumentManager.get().findDocumentByLocalUuid(msg.getData().getString("localUuid"));
      }
      switch (msg.what){
      // Only PREPARE_UPLOADING queues this message, so mNotification already exists when the
      // upload thread starts posting.
      case START_UPLOADING:
        threadHandle = new Thread(uploadThread);
        threadHandle.start();
        break;
      case FINISH_UPLOADING:
        // remove the notification and quit.
        mNotificationManager.cancel(NOTIFICATION_ID);
        // Clearing the flag lets the next start command or auth event begin a new run.
        mCurrentlyUploading = false;
        break;
      case UPLOAD_PROGRESS:
        // This case, UNFINISHED and ERROR_UPLOADING all update the notification built in
        // PREPARE_UPLOADING. mNotification stays null until that message has been handled.
        contentTitle  = getResources().getQuantityString(R.plurals.notification_content_pending_documents, (int) mDocumentCount, (int)mDocumentCount);
        setLatestEventInfo(contentTitle,
            getString(R.string.notification_content_pending_documents), contentIntent);
        int percentage = msg.arg1;
        int pageNumber = msg.getData().getInt("page_number");
        // Notify our watcher
        if(mWatcher != null)
        {
          DocumentStatus status = new DocumentStatus(doc, DocumentStatus.Status.UPLOADING, percentage, pageNumber);
          mWatcher.onProgress(doc, status);
        }
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        break;
      // The document is still open. The watcher gets onComplete for this pass even though its
      // upload resumes after the delay.
      case UNFINISHED:
        contentTitle  = getResources().getQuantityString(R.plurals.notification_content_pending_documents, (int) mDocumentCount, (int)mDocumentCount);
        setLatestEventInfo(contentTitle,
            getString(R.string.notification_content_pending_documents), contentIntent);
        // Notify the watcher
        if(mWatcher != null)
        {
          mWatcher.onComplete(doc);
        }
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        break;
      case UPLOAD_COMPLETE:
        // Notify the watcher
        if(mWatcher != null)
        {
          mWatcher.onComplete(doc);
        }
        break;
      // On an error the watcher gets onBegin with PREPARING status instead of a separate error
      // callback.
      case ERROR_UPLOADING:
        contentTitle  = getResources().getQuantityString(R.plurals.notification_content_pending_documents, (int) mDocumentCount, (int)mDocumentCount);
        setLatestEventInfo(contentTitle,
            getString(R.string.notification_content_pending_documents), contentIntent);
        // Notify the watcher
        if(mWatcher != null)
        {
          DocumentStatus status = new DocumentStatus(doc, DocumentStatus.Status.PREPARING);
          mWatcher.onBegin(doc, status);
        }
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        break;
      case PREPARE_UPLOADING:
        // set the flag so it stays running even after the user closes his camera activity
      mCurrentlyUploading = true;

        // Show the status bar notification
        mNotification = new Notification(R.drawable.ic_holo_dark_custom_content_document, getString(R.string.title_uploading), System.currentTimeMillis());
        // FLAG_ONGOING_EVENT keeps the user from clearing the notification. The LED blinks 400 ms
        // on and 1000 ms off.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_SHOW_LIGHTS;
        mNotification.ledOffMS = 1000;
        mNotification.ledOnMS = 400;
        mNotification.ledARGB = UploadService.this.getResources().getColor(R.color.led_pending_upload);
        mNotification.tickerText = getString(R.string.notification_ticker_preparing_documents);
        contentTitle  = getString(R.string.app_name);
        setLatestEventInfo(contentTitle,
            getString(R.string.notification_content_preparing_documents), contentIntent);
        // The notification is shown before START_UPLOADING is queued, so the upload thread never
        // posts against a null mNotification.
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);

        // then send the START_UPLOADING message
        sendEmptyMessage(START_UPLOADING);
        // Notify our watcher
        if(mWatcher != null)
        {
          DocumentStatus status = new DocumentStatus(doc, DocumentStatus.Status.PREPARING);
          mWatcher.onBegin(doc, status);
        }
        break;
      default:
        super.handleMessage(msg);
        break;
      }
    }
  };

  /**
   * Without authentication, stopSelf() only requests the stop. The rest of onCreate still runs and
   * registers with the EventBus.
   */
  @Override
  public void onCreate(){
    super.onCreate();

    // Gatekeeper
    if(mSessionManager.getAuthentication() == null){
      stopSelf();
    }

    mEventBus.register(this);
    mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /**
   * Starts a run directly when DriveAxle auth is present. Otherwise, when a session exists, it asks
   * AuthManager to authenticate, and the DriveAxleAuthSucceededEvent handler starts the run.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId){
    Log.d("eleos-mobile-sdk.scan","UploadService recieved a start notification");
    if(mSessionManager.getAuthentication() == null){
      stopSelf();
      return START_STICKY_COMPATIBILITY;
    }
    if(mSessionManager.getAuthentication().isDriveAxleAuthenticated()){
      sendPrepareMessage();
    }
    else {
      mAuthManager.authenticateDriveAxle(mSessionManager.getAuthentication());
    }
    return START_STICKY_COMPATIBILITY;
  }

  @Override
  public void onDestroy(){
    mEventBus.unregister(this);
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent arg0){
    return mBinder;
  }

  public class LocalBinder extends Binder{
    public UploadService getService(){
      return UploadService.this;
    }

  }

  /**
   * Sets the notification's texts and tap intent (Notification.setLatestEventInfo is gone from the
   * SDK): rebuilds it with the support library, keeping its icon, ticker, flags and light.
   */
  protected void setLatestEventInfo(CharSequence title, CharSequence text, PendingIntent intent) {
    Notification old = mNotification;
    mNotification = new NotificationCompat.Builder(this)
        .setSmallIcon(old.icon)
        .setTicker(old.tickerText)
        .setWhen(old.when)
        .setContentTitle(title)
        .setContentText(text)
        .setContentIntent(intent)
        .setLights(old.ledARGB, old.ledOnMS, old.ledOffMS)
        .build();
    mNotification.flags |= old.flags;
  }

  /**
   * EventBus delivers to these public onEvent methods by parameter type, after the register() call
   * in onCreate.
   */
  public void onEvent(DriveAxleAuthSucceededEvent e){
    sendPrepareMessage();
  }

  /**
   * Only the notification is removed. A running upload loop is not stopped here.
   */
  public void onEvent(LogoutEvent e){
    mNotificationManager.cancel(NOTIFICATION_ID);
  }

  /**
   * Does nothing while a run is active or the queue is empty. The head document is fetched only to
   * give PREPARE_UPLOADING a localUuid for the watcher's onBegin.
   */
  protected void sendPrepareMessage(){
    if(!mCurrentlyUploading)
    {
    mDocumentCount = mDocumentManager.get().remainingDocumentCount();
    if(mDocumentCount > 0){
      // Set here, before the message is handled, so a second start right after this one finds it.
      mCurrentlyUploading = true;
      //dummy doc just to get the first doc in the queue
      Document dummyDoc = mDocumentManager.get().getNextDocument();
      Message msg = new Message();
      msg.what = PREPARE_UPLOADING;
      msg.getData().putString("localUuid", dummyDoc.getLocalUuid());
      msgHandler.sendMessage(msg);
    }
  }
  }

  /*
   * The actual upload loop. Starts with the Document at the head of the queue and sends the pages one at a time.
   * Once all the pages are uploaded, it gets a new Document from the head of the queue.
   * This blocks the thread it's running on, so calling methods should launch in a new thread. It also locks a semaphore, so other calls should be launched in a separate thread somewhere else.
   */

  protected void uploadNextDocument() throws InterruptedException{
    // Get the next doc
    Document doc;
    // Loops until getNextDocument returns null. Each task call below blocks on mMutex, so one
    // document and one page are in flight at a time.
    while((doc = mDocumentManager.get().getNextDocument()) != null){
      Log.v("eleos-mobile-sdk.scan", mDocumentManager.get().remainingDocumentCount() + " documents remaining");
      Log.v("eleos-mobile-sdk.scan","UploadService processing document: " + doc.toString());
      // Reset for each document. Any error listener sets it false, which ends this document's page
      // loop and skips finalizing.
      mShouldContinue = true;
      // Get the doc count
      mDocumentCount = mDocumentManager.get().remainingDocumentCount();

      if(!doc.isInitialized()){
        Log.v("eleos-mobile-sdk.scan","Initializing document");
        initializeDoc(doc);
      } else {
        Log.v("eleos-mobile-sdk.scan","Document already initialized; skipping");
      }

      // Re-read from the manager so doc reflects what initialization stored, such as the server
      // uuid, before pages are uploaded.
      doc = mDocumentManager.get().findDocument(doc.getId().longValue(), true);

      DocumentPage page;
      while(mShouldContinue) {
        page = mDocumentManager.get().getNextDocumentPage(doc);
        if(page != null){
          Log.v("eleos-mobile-sdk.scan","Next page to upload: " + page);
          uploadPage(doc, page);
        }
        // All pages are uploaded
        else {
          break;
        }
      }
      // After an error nothing below runs, and the outer loop asks the manager for the next
      // document.
      Log.v("eleos-mobile-sdk.scan","All current pages uploaded");
      // All pages are uploaded or some page in the document recieved an error (whew)
      if(mShouldContinue){
        // finish them
        if(doc.isClosed() && !doc.isFinalized()){
          Log.v("eleos-mobile-sdk.scan","Finalizing document");
          finalizeDoc(doc);
        }
        else if(!doc.isClosed()){
          // An open document may still gain pages. It is marked attempted, reported as UNFINISHED,
          // and polled again after ERROR_DELAY.
          Log.v("eleos-mobile-sdk.scan","Document not yet closed; retrying");
          doc = mDocumentManager.get().setAttempted(doc);
          Message msg = new Message();
          msg.what = UNFINISHED;
          msg.getData().putString("localUuid", doc.getLocalUuid());
          msgHandler.sendMessage(msg);
          try {
            Thread.sleep(ERROR_DELAY);
          }
          catch (InterruptedException e) {}
        }
      }
    }
    // Reached only when the queue is empty. The handler removes the notification and clears
    // mCurrentlyUploading.
    msgHandler.sendEmptyMessage(FINISH_UPLOADING);
  }

  /*
   * Do a new DocumentInitializeTask. When the task finishes, it may move on to the next Document.
   *
   */
  protected void initializeDoc(final Document doc) throws InterruptedException{
    // Blocks the upload thread in mMutex.acquire() until a listener releases one permit. On error
    // the release waits ERROR_DELAY on its own thread, so the callback thread is not held.
    DocumentInitializeTask initializeTask = new DocumentInitializeTask(doc, mSessionManager.getAuthentication(), mConfig, mRequestQueue);
    initializeTask.perform(new BackendTaskEventListener() {

      @Override
      public void onError(BackendTask task, String title, boolean showResult) {
        handleError(doc, title);
        mShouldContinue = false;
        Thread thread = new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              // Wait before releasing the mutex so the upload isn't retried immediately
              Thread.sleep(ERROR_DELAY);
            } catch (InterruptedException e) {}
            mMutex.release();
          }
        });
        thread.start();
      }

      @Override
      public void onBegin(BackendTask task) {
        Message msg = new Message();
        msg.what = UPLOAD_STARTED;
        if(msg.getData() != null)
        {
          msg.getData().putString("localUuid", doc.getLocalUuid());
        }
        msgHandler.sendMessage(msg);
      }

      @Override
      public void onUpdate(BackendTask task, int progress) {
        //TODO: Add a status message here
      }

      @Override
      public void onComplete(BackendTask task, JSONObject json) {

        try{
          // getString throws JSONException when "uuid" is missing. The permit is still released,
          // and mShouldContinue=false skips this document's pages.
          Document doctemp = mDocumentManager.get().setDocumentInitialized(doc, json.getString("uuid"));
          //UPDATE Document model.
          Log.d("eleos-mobile-sdk.scan", "Document UUID set to " + doctemp.getUuid());
          doctemp.refreshPages();

          List<DocumentPage> pages = doc.getPages();
          Log.d("eleos-mobile-sdk.scan", "Document has " + pages.size() + " pages.");

        } catch(JSONException e){
          mShouldContinue = false;
          handleError(doc, e.getMessage());
        }
        //We accept it was a success either way, release the Mutex
        mMutex.release();
      }
    });
    mMutex.acquire();
  }

  /*
   * Uploads a single page and blocks until the task finishes.
   *
   */
  protected void uploadPage(final Document doc, final DocumentPage page) throws InterruptedException {

    // Same blocking handoff as initializeDoc: one release per task, immediately on success and
    // ERROR_DELAY later on error.
    Log.d("eleos-mobile-sdk.scan", "Uploading page " + page + " for document " + doc.getUuid());

    DocumentPageUploadTask uploadTask = new DocumentPageUploadTask(doc, page, mSessionManager.getAuthentication(), mConfig, mRequestQueue);
    uploadTask.perform(new BackendTaskEventListener() {

      @Override
      public void onError(BackendTask task, String title, boolean showResult) {
        Log.e("eleos-mobile-sdk.scan", title);
        handleError(doc, title);
        mShouldContinue = false;
        Thread thread = new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              // Wait before releasing the mutex so the upload isn't retried immediately
              Thread.sleep(ERROR_DELAY);
            } catch (InterruptedException e) {}
            mMutex.release();
          }
        });
        thread.start();
      }

      @Override
      public void onBegin(BackendTask task) {
        // Create a message
        Message msg = new Message();
        msg.what = UPLOAD_PROGRESS;
        msg.arg1 = 0;
        msg.getData().putString("localUuid", doc.getLocalUuid());
        msg.getData().putInt("page_number", page.getPageNumber());
        //send it back to the caller
        msgHandler.sendMessage(msg);
      }

      @Override
      public void onUpdate(BackendTask task, int progress) {
              Message msg = new Message();
              msg.what = UPLOAD_PROGRESS;
              msg.arg1 = progress;
              msg.getData().putString("localUuid", doc.getLocalUuid());
              msg.getData().putInt("page_number", page.getPageNumber());
              //send it back to the caller
              msgHandler.sendMessage(msg);
      }

      @Override
      public void onComplete(BackendTask task, JSONObject json) {

          Message msg = new Message();
          msg.what = UPLOAD_PROGRESS;
          msg.arg1 = 100;
          msg.getData().putString("localUuid", doc.getLocalUuid());
          msg.getData().putInt("page_number", page.getPageNumber());
          msgHandler.sendMessage(msg);
          //if the request completed, that is, we have confirmation it was successful, release the Mutex
          mMutex.release();
      }
    });
    mMutex.acquire();
  }

  /*
   * Finalize the document. If successful, mark it uploaded and delete its page images
   */
  protected void finalizeDoc(final Document doc) throws InterruptedException {

    // Pages are reloaded and renumbered before the finalize request is built.
    doc.refreshPages();
    //this sorts the pages
    doc.updatePageNumbers();
    //Create a task and push it to the queue
    DocumentFinalizeTask finalizeTask = new DocumentFinalizeTask(doc, mSessionManager.getAuthentication(), mConfig, mRequestQueue);
    finalizeTask.perform(new BackendTaskEventListener() {

      @Override
      public void onError(BackendTask task, String title, boolean showResult) {
        Log.e("eleos-mobile-sdk.scan", "Error encountered: " + title);
        // Marks attempted both in the manager and on this in-memory object. Unlike the other error
        // paths, mShouldContinue is left unchanged.
        mDocumentManager.get().setAttempted(doc);
        doc.setAttempted();
        handleError(doc, title);
        Thread thread = new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              // Wait before releasing the mutex so the upload isn't retried immediately
              Thread.sleep(ERROR_DELAY);
            } catch (InterruptedException e) {}
            mMutex.release();
          }
        });
        thread.start();
      }

      @Override
      public void onBegin(BackendTask task) {
        Log.v("eleos-mobile-sdk.scan", "Beginning finalization of " + task.toString());
      }

      @Override
      public void onUpdate(BackendTask task, int progress) {

      }

      @Override
      public void onComplete(BackendTask task, JSONObject json) {

        //Mark the Document as uploaded
        mDocumentManager.get().setUploaded(doc);
        //Make sure the JPEGs are removed from storage
        doc.refreshPages();
        // Images are deleted only after setUploaded. The pages are reloaded first so the list
        // matches the stored pages.
        for(DocumentPage p : doc.getPages()){
          p.getImageSet().deleteImages();
        }
        Message msg = new Message();
        msg.what = UPLOAD_COMPLETE;
        msg.getData().putString("localUuid", doc.getLocalUuid());
        msgHandler.sendMessage(msg);
        mMutex.release();
      }
    });
    //Wait until these tasks are finished
    mMutex.acquire();
  }

  /*
   * General error handling
   */
  protected void handleError(Document document, String message){
    // Does not release mMutex. Each caller's error path does that.
    mDocumentManager.get().setAttempted(document);
    Message msg = new Message();
    msg.what = ERROR_UPLOADING;
    msg.getData().putString("localUuid", document.getLocalUuid());
    msgHandler.sendMessage(msg);
  }
}
