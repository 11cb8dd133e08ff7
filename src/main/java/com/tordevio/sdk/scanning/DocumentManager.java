package com.tordevio.sdk.scanning;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.scanning.event.DocumentDetailsFetchedEvent;
import com.tordevio.sdk.scanning.event.DocumentListChangedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeEndedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeFailedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeStartedEvent;
import com.tordevio.sdk.scanning.internal.Requests;
import com.tordevio.sdk.scanning.internal.dao.DaoMaster;
import com.tordevio.sdk.scanning.internal.dao.DaoSession;
import com.tordevio.sdk.scanning.internal.dao.DocumentDao;
import com.tordevio.sdk.scanning.internal.dao.DocumentPageDao;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class DocumentManager {

	public static Gson createGson() {
		return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").excludeFieldsWithoutExposeAnnotation()
				.create();
	}

	public static Gson createGsonWithUnderscoreNamingPolicy() {
		return new GsonBuilder()
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
				.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
				.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				.create();
	}

	public interface DocumentUpdater {
		public void update(com.tordevio.sdk.scanning.internal.dao.Document doc);
	}

	/**
	 * The Application must be an InjectingApplication, or the cast throws ClassCastException.
	 * Injection has to come before the database is opened, because the database name is built from
	 * mSessionManager.
	 */
	public DocumentManager(Application app) {
		mApplication = (InjectingApplication) app;
		mApplication.getObjectGraph().inject(this);

		// Debug builds fail here with a message naming the missing value. Release builds skip
		// these checks, so the same gap throws a bare NullPointerException while the name is built
		// below.
		if (BuildConfig.DEBUG) {
			if (mSessionManager == null) {
				throw new NullPointerException("mSessionManager is null");
			}
			if (mSessionManager.getAuthentication() == null) {
				throw new NullPointerException("authentication is null");
			}
			if (mSessionManager.getAuthentication().getToken() == null) {
				throw new NullPointerException("token is null");
			}
		}

		// The database name is the package name joined to the auth token, so each token opens its
		// own file and cannot see documents saved under another token.
		DaoMaster.DevOpenHelper openHelper = new DaoMaster.DevOpenHelper(mApplication, getClass().getPackage().getName()
				+ mSessionManager.getAuthentication().getToken(), null);
		DaoMaster daoMaster = new DaoMaster(openHelper.getWritableDatabase());
		DaoSession daoSession = daoMaster.newSession();
		mDocumentDao = daoSession.getDocumentDao();
		mDocumentPageDao = daoSession.getDocumentPageDao();
	}

	/**
	 * Loads every document row and converts each one, pages included; an empty table gives an
	 * empty list.
	 */
	public List<Document> fetch() {
		return toDocumentList(mDocumentDao.loadAll());
	}

	/**
	 * Same conversion as fetch, but limited to rows whose Uploaded column is false.
	 */
	public List<Document> fetchRemainingDocuments() {
		return toDocumentList(mDocumentDao.queryBuilder()
				.where(DocumentDao.Properties.Uploaded.eq(false))
				.list());
	}

	/**
	 * Upload a {@link Document}.
	 *
	 * @param document
	 */
	public void upload(Document document) {
		// The document is only logged; the service that is started is not told which document to
		// upload.
		Log.d("eleos-mobile-sdk.scan", "Starting document upload: " + document);
		mApplication.startService(new Intent(mApplication.getApplicationContext(), UploadService.class));
	}

	/**
	 * Send a batch of {@link Document}s.
	 *
	 * @param batch
	 */
	public void send(List<Document> batch) {
		Log.d("eleos-mobile-sdk.scan", "Sending batch: " + batch);

		// Mark these as closed, and unload from the object cache.
		for (Document doc : batch) {
			// A document without an id throws here, because findDocument unboxes the id to a long.
			setSent(doc);
			mDocumentDao.unload(doc.getId());
		}

		// The service is started once, after every document in the batch has been marked closed.
		mApplication.startService(new Intent(mApplication.getApplicationContext(), UploadService.class));
	}

	/**
	 * Both tables are cleared explicitly, and only in the database of the current token.
	 */
	public void destroyEverything() {
		mDocumentDao.deleteAll();
		mDocumentPageDao.deleteAll();
	}

	public void fetchSent(boolean reset) {
		fetchSent(reset, null);
	}

	/**
	 * Pages through the sent documents. The first call, or any call with reset true, builds the
	 * first-page URL; later calls reuse the next-page URL saved from the previous response. The
	 * search term only counts when the URL is rebuilt: fetchSent(false, "123") made after a page
	 * has loaded ignores "123".
	 */
	public void fetchSent(boolean reset, String searchTerm) {
		String authToken = mSessionManager.getAuthentication().getDriveAxleAuthentication().getAccessToken();

		if (reset || mNextSentDocumentPage == null) {
			Uri.Builder uriBuilder = Uri.parse(mConfig.getDriveAxleBaseUrl() + "/api/documents/sent.json").buildUpon()
					.appendQueryParameter("only_ready", "false")
					.appendQueryParameter("include_history", "false")
					.appendQueryParameter("auth_token", authToken);

			if (searchTerm != null) {
				uriBuilder = uriBuilder.appendQueryParameter("pro_number", searchTerm);
			}

			// The stored URL carries the auth token as a query parameter, so after a token change
			// the next page is still requested with the old token unless reset is true.
			mNextSentDocumentPage = uriBuilder.build().toString();
		}

		final Gson gson = createGsonWithUnderscoreNamingPolicy();
		Map<String, String> headers = Requests.makeDriveAxleHeaders(mConfig);

		FormRequest request = new FormRequest(Request.Method.GET, mNextSentDocumentPage, null, headers,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("###", "response " + response);
						// The next-batch URL from the response replaces the stored one. If it is
						// null, the next call without reset starts again from the first page.
						SentDocumentResponse responseObj = gson.fromJson(response, SentDocumentResponse.class);
						mNextSentDocumentPage = responseObj.getNextBatch();
						// SynchronizeEndedEvent is posted before the list event, so subscribers
						// see the sync end before they receive the documents.
						mEventBus.post(new SynchronizeEndedEvent());
						mEventBus.post(new DocumentListChangedEvent(responseObj.getDocuments()));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On error the stored page URL is left as it was, so calling again
						// requests the same page.
						mEventBus.post(new SynchronizeFailedEvent(error));
						mEventBus.post(new SynchronizeEndedEvent());
						Log.d("###", "err" + error);
					}
				});

		// Posted before the request is queued, so the started event always comes before the
		// response or error events.
		mEventBus.post(new SynchronizeStartedEvent());
		mRequestQueue.add(request);
	}

	public void fetchDetails(String url) {
		String authToken = mSessionManager.getAuthentication().getDriveAxleAuthentication().getAccessToken();
		// auth_token is added to whatever query string the given url already has.
		Uri absUrl = Uri.parse(url).buildUpon().appendQueryParameter("auth_token", authToken).build();

		final Gson gson = createGsonWithUnderscoreNamingPolicy();
		Map<String, String> headers = Requests.makeDriveAxleHeaders(mConfig);
		headers.put("Accept", "*/*");

		FormRequest request = new FormRequest(Request.Method.GET, absUrl.toString(), null, headers,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("###", "response " + response);
						// This response wraps a single document instead of a list with a next
						// batch.
						SentDocumentResponse.SentDocumentWrapper responseObj = gson.fromJson(response,
								SentDocumentResponse.SentDocumentWrapper.class);
						mEventBus.post(new SynchronizeEndedEvent());
						mEventBus.post(new DocumentDetailsFetchedEvent(responseObj.getDocument()));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mEventBus.post(new SynchronizeFailedEvent(error));
						mEventBus.post(new SynchronizeEndedEvent());
						Log.d("###", "err" + error);
					}
				});

		mEventBus.post(new SynchronizeStartedEvent());
		mRequestQueue.add(request);

	}

	/**
	 * Delete a {@link Document} and all of its pages.
	 *
	 * @param doc
	 */
	public void delete(Document doc) {
		// Each page row is deleted first, then the document row; the pages come from the in-memory
		// doc, so pages saved later are not covered.
		for (DocumentPage page : doc.getPages()) {
			delete(page);
		}
		mDocumentDao.delete(toDao(doc));
	}

	/**
	 * Insert or update a {@link Document}.
	 *
	 * @param doc
	 * @return The document's ID.
	 */
	long insertOrUpdate(Document doc) {
		// A document without an id is inserted and gets the new row id; otherwise its row is
		// updated and its own id is returned. The new id is not written back to doc, so the caller
		// has to set it.
		long id = 0;

		if (doc.getId() == null) {
			Log.v("eleos-mobile-sdk.scan", "Inserting new document: " + doc);

			id = mDocumentDao.insert(toDao(doc));
		}
		else {
			Log.v("eleos-mobile-sdk.scan", "Updating document: " + doc);

			mDocumentDao.update(toDao(doc));
			id = doc.getId();
		}
		return id;
	}

	/**
	 * Insert or update a {@link DocumentPage}.
	 *
	 * @param page
	 * @return The page's ID.
	 */
	long insertOrUpdate(DocumentPage page) {
		long id = 0;

		// Same insert-or-update rule as for documents: a page without an id gets the id of the new
		// row, which the caller must store.
		if (page.getId() == null) {
			id = mDocumentPageDao.insert(toDao(page));
		}
		else {
			mDocumentPageDao.update(toDao(page));
			id = page.getId();
		}
		return id;
	}

	/**
	 * Delete a {@link DocumentPage}.
	 *
	 * @param page
	 */
	void delete(DocumentPage page) {
		mDocumentPageDao.delete(toDao(page));
	}

	long remainingDocumentCount() {
		// Counts the same rows that fetchRemainingDocuments returns, without loading or converting
		// them.
		return mDocumentDao.queryBuilder()
				.where(DocumentDao.Properties.Uploaded.eq(false))
				.count();
	}

	/**
	 * Find a {@link Document} by unique ID.
	 *
	 * @param id
	 * @return The {@link Document} or null if it cannot be found.
	 */
	Document findDocument(long id) {
		return findDocument(id, false);
	}

	Document findDocument(long id, boolean refresh) {
		// refresh drops the cached entity so load reads the row from the database again; the raw
		// SQL updates below change rows without touching that cache.
		if (refresh) {
			mDocumentDao.unload(id);
		}
		return toDocument(mDocumentDao.load(id));
	}

	/**
	 * Find a {@link Document} by local UUID.
	 *
	 * @param localUuid
	 * @return The {@link Document} or null if it cannot be found.
	 */
	Document findDocumentByLocalUuid(String localUuid) {
		return toDocument(mDocumentDao.queryBuilder()
				.where(DocumentDao.Properties.LocalUuid.eq(localUuid))
				.limit(1)
				.unique());
	}

	/**
	 * Get the unuploaded {@link Document} with the earliest upload attempt.
	 *
	 * @return The {@link Document} or null if there is none.
	 */
	Document getNextDocument() {
		// In SQLite, NULL sorts first in ascending order, so documents never attempted come before
		// all others; equal attempt times fall back to the lower Id.
		return toDocument(mDocumentDao.queryBuilder()
				.where(DocumentDao.Properties.Uploaded.eq(false))
				.orderAsc(DocumentDao.Properties.LastAttempt, DocumentDao.Properties.Id)
				.limit(1)
				.unique());
	}

	/**
	 * Get the next {@link DocumentPage} to upload for the given {@link Document}.
	 *
	 * @param doc
	 * @return The {@link DocumentPage} or null if there is none.
	 */
	DocumentPage getNextDocumentPage(Document doc) {
		// Deleted or already finalized pages are skipped, so a page whose file is uploaded but whose
		// finalize failed comes back. The lowest page number goes first, with Id breaking ties.
		return toDocumentPage(mDocumentPageDao.queryBuilder()
				.where(DocumentPageDao.Properties.Deleted.eq(false), DocumentPageDao.Properties.Finalized.eq(false),
						DocumentPageDao.Properties.DocumentId.eq(doc.getId()))
				.orderAsc(DocumentPageDao.Properties.PageNumber, DocumentPageDao.Properties.Id)
				.limit(1)
				.unique());
	}

	/**
	 * Get all of the pages for the given {@link Document}.
	 *
	 * @param doc
	 * @return The pages.
	 */
	List<DocumentPage> getPages(Document doc) {
		// doc must have a stored id. If the row is missing, dao is null and the next call throws.
		com.tordevio.sdk.scanning.internal.dao.Document dao = mDocumentDao.load(doc.getId());
		// This will cause the document to reload its pages the next time they
		// are needed.
		dao.resetPages();
		return toDocumentPageList(dao.getPages());
	}

	/**
	 * Builds a detached row: the JSON of the exposed fields plus the columns used in queries. Each
	 * conversion stamps LastUpdated with the current time, so it changes even when the row is only
	 * deleted.
	 */
	protected com.tordevio.sdk.scanning.internal.dao.Document toDao(Document doc) {
		if (doc == null) {
			return null;
		}

		Gson gson = createGson();

		com.tordevio.sdk.scanning.internal.dao.Document dao = new com.tordevio.sdk.scanning.internal.dao.Document();
		dao.setJson(gson.toJson(doc));
		dao.setId(doc.getId());
		dao.setUuid(doc.getUuid());
		dao.setLocalUuid(doc.getLocalUuid());
		dao.setUploaded(doc.isUploaded());
		dao.setInitialized(doc.isInitialized());
		dao.setClosed(doc.isClosed());
		dao.setFinalized(doc.isFinalized());
		dao.setLastAttempt(doc.getLastUploadAttempt());
		dao.setLastUpdated(new Date()); // Record when this object was modified
		// in the local database.
		return dao;
	}

	protected Document toDocument(com.tordevio.sdk.scanning.internal.dao.Document dao) {
		if (dao == null) {
			return null;
		}

		Gson gson = createGson();

		// The JSON restores the exposed fields first; the column values set afterwards override
		// them, so flags changed by raw SQL updates win over stale JSON.
		Document doc = gson.fromJson(dao.getJson(), Document.class);
		// Injection runs before the setters so the rebuilt document has its dependencies like any
		// injected instance.
		mApplication.inject(doc);

		doc.setId(dao.getId());
		doc.setUuid(dao.getUuid());
		doc.setLocalUuid(dao.getLocalUuid());
		doc.setUploaded(dao.getUploaded());
		doc.setInitialized(dao.getInitialized());
		doc.setClosed(dao.getClosed());
		doc.setFinalized(dao.getFinalized());
		doc.setLastUploadAttempt(dao.getLastAttempt());
		// Pages are loaded through the row's page relation, not from the JSON.
		doc.setPages(toDocumentPageList(dao.getPages()));
		return doc;
	}

	/**
	 * Same pattern as the document toDao: JSON plus the columns that queries filter and sort on,
	 * with LastUpdated set to now.
	 */
	protected com.tordevio.sdk.scanning.internal.dao.DocumentPage toDao(DocumentPage page) {
		if (page == null) {
			return null;
		}

		Gson gson = createGson();

		com.tordevio.sdk.scanning.internal.dao.DocumentPage daoPage =
				new com.tordevio.sdk.scanning.internal.dao.DocumentPage();

		daoPage.setJson(gson.toJson(page));
		daoPage.setId(page.getId());
		daoPage.setUuid(page.getUuid());
		daoPage.setLocalUuid(page.getLocalUuid());
		daoPage.setPageNumber(page.getPageNumber());
		daoPage.setDocumentId(page.getDocumentId());
		daoPage.setUploaded(page.isUploaded());
		daoPage.setDeleted(page.isDeleted());
		daoPage.setFinalized(page.isFinalized());
		daoPage.setLastUpdated(new Date()); // Record when this page was modified
		// in the local database.
		return daoPage;
	}

	protected DocumentPage toDocumentPage(com.tordevio.sdk.scanning.internal.dao.DocumentPage daoPage) {
		if (daoPage == null) {
			return null;
		}

		Gson gson = createGson();

		// As with documents, the JSON is read first and the column values override the fields it
		// set.
		DocumentPage page = gson.fromJson(daoPage.getJson(), DocumentPage.class);
		mApplication.inject(page);

		page.setId(daoPage.getId());
		page.setUuid(daoPage.getUuid());
		page.setLocalUuid(daoPage.getLocalUuid());
		page.setPageNumber(daoPage.getPageNumber());
		page.setDocumentId(daoPage.getDocumentId());
		page.setUploaded(daoPage.getUploaded());
		page.setDeleted(daoPage.getDeleted());
		page.setFinalized(daoPage.getFinalized());
		return page;
	}

	protected List<DocumentPage> toDocumentPageList(List<com.tordevio.sdk.scanning.internal.dao.DocumentPage> daoPages) {
		// Keeps the input order; an empty input gives an empty list.
		List<DocumentPage> pages = new ArrayList<DocumentPage>();
		for (com.tordevio.sdk.scanning.internal.dao.DocumentPage daoPage : daoPages) {
			pages.add(toDocumentPage(daoPage));
		}
		return pages;
	}

	protected List<Document> toDocumentList(List<com.tordevio.sdk.scanning.internal.dao.Document> daoDocs) {
		List<Document> docs = new ArrayList<Document>();
		for (com.tordevio.sdk.scanning.internal.dao.Document daoDoc : daoDocs) {
			docs.add(toDocument(daoDoc));
		}
		return docs;
	}

	// NOTE: The document DAO is in the database, the document below is merely in memory.
	// The return value should be the updated document.

	public Document setDocumentInitialized(Document doc, String uuid) {
		Document nDoc = findDocument(doc.getId(), true);
		nDoc.setUuid(uuid);
		nDoc.setInitialized(true); // Set in memory here and in the database below.

		SQLiteDatabase sqlDb = mDocumentDao.getSession().getDatabase();
		try {
			sqlDb.beginTransaction();

			ContentValues docCV = new ContentValues();
			docCV.put(DocumentDao.Properties.Initialized.columnName, true);
			docCV.put(DocumentDao.Properties.Uuid.columnName, uuid);

			// The match is on the primary key, so at most one row changes. assert is only
			// evaluated when assertions are enabled; otherwise a result of 0 goes unchecked.
			int result = sqlDb.update("DOCUMENT", docCV, "_ID = ?", new String[] {doc.getId()
					.toString() });
			assert result == 1;
			sqlDb.setTransactionSuccessful();
		} finally {
			sqlDb.endTransaction();
		}

		return nDoc;
	}

	public Document setAttempted(Document doc) {
		Document nDoc = findDocument(doc.getId(), true);
		nDoc.setAttempted(); // Updating the last attempt

		SQLiteDatabase sqlDb = mDocumentDao.getSession().getDatabase();
		try {
			sqlDb.beginTransaction();

			ContentValues docCV = new ContentValues();
			// The attempt time is stored as milliseconds since the epoch, written as a decimal
			// string; getNextDocument sorts on this column.
			docCV.put(DocumentDao.Properties.LastAttempt.columnName, String.valueOf(System.currentTimeMillis()));

			int result = sqlDb.update("DOCUMENT", docCV, "_ID = ?", new String[] {doc.getId()
					.toString() });
			assert result == 1;
			sqlDb.setTransactionSuccessful();
		} finally {
			sqlDb.endTransaction();
		}
		return nDoc;
	}

	public Document setUploaded(Document doc) {
		Document nDoc = findDocument(doc.getId(), true);
		// Only the Uploaded column is written; the JSON column is not changed.
		nDoc.setUploaded(true);

		SQLiteDatabase sqlDb = mDocumentDao.getSession().getDatabase();
		try {
			sqlDb.beginTransaction();

			ContentValues docCV = new ContentValues();
			docCV.put(DocumentDao.Properties.Uploaded.columnName, true);

			int result = sqlDb.update("DOCUMENT", docCV, "_ID = ?", new String[] {doc.getId()
					.toString() });
			assert result == 1;
			sqlDb.setTransactionSuccessful();
		} finally {
			sqlDb.endTransaction();
		}

		return nDoc;
	}

	public Document setSent(Document doc) {
		Document nDoc = findDocument(doc.getId(), true);
		// Sending a document is recorded as the Closed flag in memory and in the row.
		nDoc.setClosed(true);

		SQLiteDatabase sqlDb = mDocumentDao.getSession().getDatabase();
		try {
			sqlDb.beginTransaction();

			ContentValues docCV = new ContentValues();
			docCV.put(DocumentDao.Properties.Closed.columnName, true);

			int result = sqlDb.update("DOCUMENT", docCV, "_ID = ?", new String[] {doc.getId()
					.toString() });
			assert result == 1;
			sqlDb.setTransactionSuccessful();
		} finally {
			sqlDb.endTransaction();
		}

		return nDoc;

	}

	public Document updateJson(Document doc) {
		// Only the JSON column is rewritten from doc; the mirrored columns keep their values and
		// doc itself is returned unchanged. doc must have an id.
		Gson gson = createGson();

		SQLiteDatabase sqlDb = mDocumentDao.getSession().getDatabase();
		try {
			sqlDb.beginTransaction();

			ContentValues docCV = new ContentValues();
			docCV.put(DocumentDao.Properties.Json.columnName, gson.toJson(doc));

			int result = sqlDb.update("DOCUMENT", docCV, "_ID = ?", new String[] {doc.getId()
					.toString() });
			assert result == 1;
			sqlDb.setTransactionSuccessful();
		} finally {
			sqlDb.endTransaction();
		}

		return doc;

	}

	/**
	 * Writes only the page number and owning document id, which getNextDocumentPage filters and
	 * sorts on.
	 */
	public void savePageNumberAndDocumentId(DocumentPage page) {
		SQLiteDatabase sqlDb = mDocumentDao.getSession().getDatabase();
		try {
			sqlDb.beginTransaction();

			ContentValues docCV = new ContentValues();
			docCV.put(DocumentPageDao.Properties.PageNumber.columnName, page.getPageNumber());
			docCV.put(DocumentPageDao.Properties.DocumentId.columnName, page.getDocumentId());

			int result = sqlDb.update("DOCUMENT_PAGE", docCV, "_ID = ?",
					new String[] {page.getId().toString() });
			assert result == 1;
			sqlDb.setTransactionSuccessful();

		} finally {
			sqlDb.endTransaction();
		}

	}

	/**
	 * Sets only the Uploaded column; the stored JSON keeps whatever uploaded value it had.
	 */
	public void saveUploaded(DocumentPage page) {
		SQLiteDatabase sqlDb = mDocumentDao.getSession().getDatabase();
		try {
			sqlDb.beginTransaction();

			ContentValues docCV = new ContentValues();
			docCV.put(DocumentPageDao.Properties.Uploaded.columnName, true);

			int result = sqlDb.update("DOCUMENT_PAGE", docCV, "_ID = ?",
					new String[] {page.getId().toString() });
			assert result == 1;
			sqlDb.setTransactionSuccessful();

		} finally {
			sqlDb.endTransaction();
		}
	}

	public void saveUuidAndJson(DocumentPage page) {

		SQLiteDatabase sqlDb = mDocumentDao.getSession().getDatabase();
		try {
			// The Uploaded column is not written here; only the JSON and Uuid columns are, and the
			// JSON carries the new flag.
			page.setUploaded(true); // Mark as uploaded before serializing to JSON below

			sqlDb.beginTransaction();

			ContentValues docCV = new ContentValues();
			docCV.put(DocumentPageDao.Properties.Uuid.columnName, page.getUuid());
			docCV.put(DocumentPageDao.Properties.Json.columnName, createGson().toJson(page));

			int result = sqlDb.update("DOCUMENT_PAGE", docCV, "_ID = ?",
					new String[] {page.getId().toString() });
			assert result == 1;
			sqlDb.setTransactionSuccessful();

		} finally {
			sqlDb.endTransaction();
		}
	}

	/**
	 * Drops each page's cached entity so later loads read the rows changed by raw SQL; the pages
	 * must have ids.
	 */
	public void unloadPages(Document document) {
		List<DocumentPage> pages = document.getPages();
		for (DocumentPage page : pages) {
			mDocumentPageDao.unload(page.getId());
		}

	}

	protected InjectingApplication mApplication;

	/**
	 * Bound to the database opened for the session token in the constructor, and fixed for this
	 * instance's lifetime.
	 */
	protected final DocumentDao mDocumentDao;

	protected final DocumentPageDao mDocumentPageDao;

	/**
	 * URL of the next page of sent documents; null means the next fetchSent starts from the first
	 * page.
	 */
	protected String mNextSentDocumentPage;

	/**
	 * This field and the three below it are set by the injection call at the start of the
	 * constructor.
	 */
	@Inject
	protected SessionManager mSessionManager;

	@Inject
	protected RequestQueue mRequestQueue;

	@Inject
	protected EventBus mEventBus;

	@Inject
	protected IConfig mConfig;

}
