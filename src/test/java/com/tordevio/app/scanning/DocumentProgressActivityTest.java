/*
 * Checks the pending-documents screen. Documents are made through the Application's
 * current-document calls and ScanSteps.addPage, and one of them is passed to the DocumentManager
 * to send. The screen binds to a Robolectric-built UploadService, and its rows are read through
 * the list adapter. One document is then deleted through a context menu item built by the test,
 * and rows are clicked to see which open the page list.
 */
package com.tordevio.app.scanning;

import android.content.ComponentName;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.Application;
import com.tordevio.app.TestLogin;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.UploadService;
import com.eldanor.mobile.R;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentProgressActivityTest {
    /**
     * Used to create documents, fetch the DocumentManager and read the current document.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        LocalServer.startShared();
        TestLogin.login("jsmith", "highway1");
        mApp = (Application) RuntimeEnvironment.getApplication();
    }

    /**
     * Makes a one-page fuel receipt for the given load. clearCurrentDocument comes last, so the
     * next call starts a fresh current document while this one stays in the pending list.
     */
    private Document scan(String loadNumber) throws Exception {
        Document doc = mApp.createCurrentDocument();
        doc.setLoadNumber(loadNumber);
        doc.setDocTypes(new String[] {"Fuel Receipt"});
        ScanSteps.addPage(doc);
        mApp.clearCurrentDocument();
        return doc;
    }

    /**
     * Asks the adapter for every row view afresh and returns the text of the view with the given
     * id, so the result follows the adapter's data after a delete.
     */
    private static List<String> rows(ListView list, int id) {
        List<String> ret = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ret.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return ret;
    }

    /**
     * The pending documents with their status: an unsent one is deleted from its context menu,
     * another opened in the page list; a sent one waiting for upload does not open.
     */
    @Test
    public void pendingDocumentsAreListedDeletedAndOpened() throws Exception {
        Document deleted = scan("1111111");
        Document open = scan("2222222");
        Document sent = scan("3333333");
        // Only the third document is sent. It shows "Waiting to upload" while the other two stay
        // "Not sent yet".
        mApp.getObjectGraph().get(DocumentManager.class).send(Arrays.asList(sent));

        // The upload service runs while documents are pending; the screen binds to it.
        ServiceController<UploadService> service = Robolectric.buildService(UploadService.class).create();
        // Makes a bindService call for UploadService return this service's binder, so the screen
        // connects to the built service.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, UploadService.class),
                service.get().onBind(null));
        DocumentProgressActivity activity = Robolectric.buildActivity(DocumentProgressActivity.class).setup().get();
        // The progress fragment is taken as the first fragment the activity holds.
        DocumentProgressFragment fragment = (DocumentProgressFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ListView list = fragment.getListView();
        // Rows follow creation order: 1111111, 2222222, 3333333.
        assertEquals(Arrays.asList("1111111", "2222222", "3333333"), rows(list, R.id.load_number));
        assertEquals(Arrays.asList("Not sent yet", "Not sent yet", "Waiting to upload"), rows(list, R.id.status));
        assertEquals("Fuel Receipt", rows(list, R.id.document_type).get(0));

        final View row = list.getAdapter().getView(0, null, list);
        // The menu info comes from an overridden getMenuInfo that points at row 0 with position 0
        // and id 0. The activity uses it to pick the document to delete.
        RoboMenuItem delete = new RoboMenuItem(R.id.delete_document_menu_item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
            }
        };
        // Goes through the activity's context-menu path, as a long press and menu choice would.
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, delete);
        assertEquals(Arrays.asList("2222222", "3333333"), rows(list, R.id.load_number));

        // After the delete, row 1 is the sent document, and clicking it starts nothing.
        shadowOf(list).performItemClick(1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Row 0 is now document 2222222, which is unsent. Opening it makes it the current document
        // and starts the page list.
        shadowOf(list).performItemClick(0);
        assertEquals(PageListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(open.getLocalUuid(), mApp.getCurrentDocument().getLocalUuid());
        // Destroys the service built for this test.
        service.destroy();
    }
}
