/*
 * Tests for the message viewer, reached the same way a tap on an inbox row reaches it, using the
 * inbox test's helpers for syncing, row lookup and server reads. The viewer pages through messages
 * with a pager, and the page helper picks the fragment showing the viewer's current message. The
 * tests cover link detection, marking read, paging, deleting with confirmation, and yes/no and
 * free-text answers, with each effect checked in the local server's store.
 */
package com.tordevio.app.messaging;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanor.mobile.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordevio.app.Await;
import com.tordevio.app.TestLogin;
import com.tordevio.app.loads.LoadDetailActivity;
import com.tordevio.sdk.messaging.LegacyMessageService;

import host.Services;
import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static com.tordevio.app.messaging.InboxViewerActivityTest.has;
import static com.tordevio.app.messaging.InboxViewerActivityTest.position;
import static com.tordevio.app.messaging.InboxViewerActivityTest.serverMessage;
import static com.tordevio.app.messaging.InboxViewerActivityTest.syncedList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageViewerActivityTest {
    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startShared();
        TestLogin.login("jsmith", "highway1");
        Services.bindable(LegacyMessageService.class);
    }

    /** Opens the message of this subject from the inbox, as a tap on its row does. */
    private MessageViewerActivity open(String subject) {
        // Builds a fresh inbox and waits for its first sync; the subject must be listed, since
        // position returns -1 otherwise.
        InboxViewerActivity inbox = Robolectric.buildActivity(InboxViewerActivity.class).setup().get();
        ListView list = syncedList(inbox);
        int at = position(list, subject);
        // Performs the item click with the adapter's own view and item id, as a real tap supplies
        // them.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
        Intent intent = shadowOf(inbox).getNextStartedActivity();
        // The viewer is built from the intent the inbox started, so it receives exactly the extras
        // the inbox passes.
        MessageViewerActivity viewer = Robolectric.buildActivity(MessageViewerActivity.class, intent).setup().get();
        // Both the loaded message and its page are needed, because the page fragment can be
        // created after the message is set.
        Await.until("message shown", () -> viewer.message != null && page(viewer) != null);
        assertEquals(subject, viewer.message.getSubject());
        return viewer;
    }

    /** The page of the message now selected. */
    private static View page(MessageViewerActivity viewer) {
        // The pager can keep several pages alive, so the fragment is matched by message id instead
        // of taking the first one; null means the page is not ready yet.
        for (android.support.v4.app.Fragment f : viewer.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageThreadFragment && f.getView() != null
                    && ((MessageThreadFragment) f).getMessage() != null
                    && ((MessageThreadFragment) f).getMessage().getId().equals(viewer.message.getId())) {
                return f.getView();
            }
        }
        return null;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * The viewer shows the message, links its load number, phone and web address, marks it read on
     * the server after a second, pages to the next message, and deletes it after confirmation.
     */
    @Test
    public void readLinksPageAndDelete() {
        MessageViewerActivity viewer = open("Load ready");
        View page = page(viewer);
        assertEquals("Dispatch", text(page, R.id.messageFrom));
        TextView body = (TextView) page.findViewById(R.id.messageBody);
        List<String> urls = new ArrayList<String>();
        // Collects every link the body text carries, so the assertions below can check each kind
        // by its URL.
        for (URLSpan span : body.getUrls()) {
            urls.add(span.getURL());
        }
        assertTrue(urls.toString(), urls.contains("tordevio://your_client_key/loads/1234567"));
        assertTrue(urls.toString(), urls.contains("tel:555-123-4567"));
        assertTrue(urls.toString(), urls.contains("http://example.com/docks"));
        // This message asks for no answer, so the responses area is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.responsesLayout).getVisibility());

        for (URLSpan span : body.getUrls()) {
            if (span.getURL().startsWith("tordevio:")) {
                // Only the app's own link scheme is clicked; the phone and web links are left
                // alone.
                span.onClick(body);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // The span's click starts the activity through the application, so the intent is read from
        // the application's shadow.
        Intent link = shadowOf(app).getNextStartedActivity();
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        // Resolving through the package manager checks that the manifest routes the link to the
        // load detail screen.
        assertEquals(LoadDetailActivity.class.getName(), target.activityInfo.name);

        // Marking as read happens after a delay, so the test polls the server until read_at
        // appears.
        Await.until("marked read on the server", () -> has(serverMessage(mServer, "1001"), "read_at"));

        int at = viewer.pager.getCurrentItem();
        // Moves to the next page; viewer.message follows the selected page.
        viewer.pager.setCurrentItem(at + 1);
        Await.until("next page", () -> page(viewer) != null);
        assertEquals("Running 30 minutes late because of traffic.", text(page(viewer), R.id.messageBody));
        // The next message is one the driver sent, so its "To" line is shown.
        assertEquals(View.VISIBLE, page(viewer).findViewById(R.id.messageTo).getVisibility());
        viewer.pager.setCurrentItem(at);
        // Waits for the page and also for viewer.message to return to the first subject.
        Await.until("back", () -> page(viewer) != null && "Load ready".equals(viewer.message.getSubject()));

        shadowOf(viewer).clickMenuItem(R.id.deleteMessage);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this message?", shadowOf(confirm).getTitle().toString());
        // Confirming is what deletes; the viewer then closes and the server records deleted_at.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until("viewer closed", viewer::isFinishing);
        Await.until("deleted on the server", () -> has(serverMessage(mServer, "1001"), "deleted_at"));
    }

    /** The driver's yes/no or text answer to a message that asks for one goes to dispatch as a reply. */
    @Test
    public void answersYesNoAndText() {
        MessageViewerActivity viewer = open("Extra stop");
        View page = page(viewer);
        // A yes/no question shows only the two buttons and hides the text answer box.
        assertEquals(View.VISIBLE, page.findViewById(R.id.booleanResponsesLayout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.freeFormResponseLayout).getVisibility());
        ((Button) page.findViewById(R.id.yesButton)).performClick();
        // The reply is found by its parent_id, the id of the question message.
        Await.until("answer on the server", () -> reply(mServer, "1002") != null);
        assertEquals("Yes", reply(mServer, "1002").get("body").getAsString());

        // Opens a second inbox and viewer for the text question; the earlier viewer is not reused.
        viewer = open("ETA");
        page = page(viewer);
        assertEquals(View.GONE, page.findViewById(R.id.booleanResponsesLayout).getVisibility());
        ((EditText) page.findViewById(R.id.freeFormResponseEditText)).setText("About 4 pm");
        page.findViewById(R.id.respondButton).performClick();
        Await.until("text answer on the server", () -> reply(mServer, "1003") != null);
        assertEquals("About 4 pm", reply(mServer, "1003").get("body").getAsString());
    }

    private static JsonObject reply(LocalServer server, String parent) {
        for (JsonElement e : server.data("messages").getAsJsonObject().getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            // Tolerates messages with no parent_id or a JSON null one, and returns the first reply
            // to the given parent.
            if (m.has("parent_id") && !m.get("parent_id").isJsonNull() && parent.equals(m.get("parent_id").getAsString())) {
                return m;
            }
        }
        return null;
    }
}
