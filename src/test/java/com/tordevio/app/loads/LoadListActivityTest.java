/*
 * Robolectric tests of the load list against the shared local server. They cover syncing and
 * opening loads, opening the history list, a failed sync, a menu item hidden for one login, and a
 * refresh after the server drops a load. awaitList() polls the list fragment's adapter for an
 * exact row count, and click() turns a row click into the started intent. LoadDetailActivityTest
 * also uses both helpers. Each test logs in itself because the accounts differ.
 */
package com.tordevio.app.loads;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.tordevio.app.Await;
import com.tordevio.app.TestLogin;
import com.eldanor.mobile.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import localserver.LocalServer;

import static com.tordevio.app.loads.LoadDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadListActivityTest {

    @Before
    public void setUp() throws Exception {
        // Only the server starts here; each test picks its own login.
        LocalServer.startShared();
    }

    /**
     * Polls until the adapter exists and holds exactly the given count, then returns the ListView.
     * A count of 0 is valid, so a test can wait for the list to finish empty.
     */
    static ListView awaitList(final LoadListActivity activity, final int rows) {
        final LoadListFragment list = activity.getListFragment();
        Await.until(rows + " rows in the load list", () -> list.getListAdapter() != null
                && list.getListAdapter().getCount() == rows);
        return list.getListView();
    }

    static Intent click(LoadListActivity activity, ListView listView, int position) {
        // Builds a fresh row for the position and clicks it, passing the position as both position
        // and id; returns the started intent, or null.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void syncShowsActiveLoadsInOrderWithHistoryRowAndOpensLoads() {
        TestLogin.login("jsmith", "highway1");
        LoadListActivity activity = Robolectric.buildActivity(LoadListActivity.class).setup().get();

        // Two active loads, then the history link item at position 2.
        ListView listView = awaitList(activity, 3);
        View first = listView.getAdapter().getView(0, null, listView);
        assertEquals("Order #1234567", text(first, R.id.label_load_number));
        assertEquals("Dayton, OH", text(first, R.id.short_shipper));
        assertEquals("Pittsburgh, PA", text(first, R.id.short_consignee));
        assertEquals("Order #C765432", text(listView.getAdapter().getView(1, null, listView), R.id.label_load_number));
        assertEquals(LoadListItem.ItemType.HISTORY_LINK, ((LoadListItem) listView.getItemAtPosition(2)).getItemType());

        Intent detail = click(activity, listView, 1);
        assertEquals(LoadDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("L1002", detail.getStringExtra(LoadDetailActivity.ARG_LOAD_ID));

        Intent history = click(activity, listView, 2);
        // The history row's intent is built into a second list activity, which syncs past loads.
        LoadListActivity past = Robolectric.buildActivity(LoadListActivity.class, history).setup().get();
        ListView pastList = awaitList(past, 1);
        assertEquals("Load History", past.getTitle().toString());
        assertEquals("Order #7654321", text(pastList.getAdapter().getView(0, null, pastList), R.id.label_load_number));
        assertEquals("L0990", click(past, pastList, 0).getStringExtra(LoadDetailActivity.ARG_LOAD_ID));
    }

    @Test
    public void failedSyncEndsTheSpinnerWithAnEmptyList() throws Exception {
        TestLogin.login("jsmith", "highway1");
        // Pointing the base URL at port 1 on the loopback address makes requests fail. The finally
        // block points the app back at the shared server so later tests reach it again.
        System.setProperty("eldanor.base_url", "http://127.0.0.1:1");
        try {
            LoadListActivity activity = Robolectric.buildActivity(LoadListActivity.class).setup().get();
            // A zero-row adapter must still appear, showing that the failed sync completes the
            // list rather than leaving it loading.
            awaitList(activity, 0);
        } finally {
            LocalServer.startShared().pointAppHere();
        }
    }

    @Test
    public void ownerOperatorHasNoBonusItem() {
        TestLogin.login("mowens", "owner2go");
        LoadListActivity activity = Robolectric.buildActivity(LoadListActivity.class).setup().get();
        // Waiting for the empty list first lets the sync finish before the menu is built.
        awaitList(activity, 0);
        // A RoboMenu is filled by calling onCreateOptionsMenu directly, since the test checks the
        // item's visibility rather than showing a menu.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_bonus).isVisible());
    }

    @Test
    public void refreshMirrorsTheServerDroppingLoadsItNoLongerSends() throws Exception {
        TestLogin.login("jsmith", "highway1");
        LoadListActivity activity = Robolectric.buildActivity(LoadListActivity.class).setup().get();
        awaitList(activity, 3);

        // Edits the server's loads map in place, keeping this driver's first and third loads; for
        // example, three loads become two with L1001 still first. The original array is restored
        // in finally because the shared server serves later tests.
        JsonObject all = LocalServer.startShared().data("loads").getAsJsonObject();
        JsonArray loads = all.getAsJsonArray("jsmith");
        JsonArray fewer = new JsonArray();
        fewer.add(loads.get(0));
        fewer.add(loads.get(2));
        all.add("jsmith", fewer);
        try {
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
            ListView listView = awaitList(activity, 2);
            assertEquals("L1001", ((LoadListItem) listView.getItemAtPosition(0)).getLoad().getId());
        } finally {
            all.add("jsmith", loads);
        }
    }
}
