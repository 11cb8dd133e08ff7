/*
 * Drives the navigation drawer of HomeActivity. Helpers find the drawer's list fragment, map each
 * item label to its row, and click an item to return the activity that click started. The two
 * tests compare the item set and the screens it opens for a user with bonus and portal access
 * against one without. Other tests reuse the click helper, for example to press Logout.
 */
package com.tordevio.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.eldanor.mobile.BonusActivity;
import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.app.messaging.ConversationListActivity;
import com.tordevio.app.scanning.ScanActivity;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InjectingActionBarDrawerActivityTest {
    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startShared();
    }

    /** The drawer's items by label, each with its row position. */
    static Map<String, Integer> drawerItems(FragmentActivity activity) {
        Await.until("drawer list", () -> drawerList(activity) != null);
        ListView list = drawerList(activity);
        Map<String, Integer> items = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.put(((InjectingActionBarDrawerActivity.DrawerItem) list.getAdapter().getItem(i)).getLabel(), i);
        }
        return items;
    }

    /**
     * Returns the list of the first DrawerListFragment that already has a view, or null while none
     * has one. The view check skips fragments that are attached but not yet laid out.
     */
    static ListView drawerList(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DrawerListFragment && f.getView() != null) {
                return ((DrawerListFragment) f).getListView();
            }
        }
        return null;
    }

    /** Clicks the drawer item and returns the screen it starts, or null. */
    static Intent click(FragmentActivity activity, String label) {
        ListView list = drawerList(activity);
        int position = drawerItems(activity).get(label);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Each item opens its screen; the portal items open the portal pages with the user's portal token. */
    @Test
    public void itemsOpenTheirScreens() {
        TestLogin.login("jsmith", "highway1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("[Home, Messages, Bonus, Loads, Driver Portal, Hours of Service, PO Search, Documents, Scan Documents, Settings, Logout]",
                drawerItems(home).keySet().toString());
        Map<String, Class<? extends Activity>> screens = new LinkedHashMap<String, Class<? extends Activity>>();
        screens.put("Messages", ConversationListActivity.class);
        screens.put("Bonus", BonusActivity.class);
        screens.put("Loads", LoadListActivity.class);
        screens.put("Documents", DocumentListActivity.class);
        screens.put("Scan Documents", ScanActivity.class);
        screens.put("Settings", SettingsActivity.class);
        for (Map.Entry<String, Class<? extends Activity>> e : screens.entrySet()) {
            assertEquals(e.getKey(), e.getValue().getName(), click(home, e.getKey()).getComponent().getClassName());
        }
        // Choosing Home while already on home starts nothing, so null is expected.
        assertNull("Home from home", click(home, "Home"));

        // Each portal page is the server's base URL, then /portal/, then an optional subpath, then
        // the user's portal token. For example, Hours of Service is base + /portal/HoursOfService/
        // + token.
        String portal = mServer.baseUrl() + "/portal/";
        String[][] pages = {{"Driver Portal", portal}, {"Hours of Service", portal + "HoursOfService/"}, {"PO Search", portal + "POSearch/"}};
        for (String[] page : pages) {
            Intent web = click(home, page[0]);
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(page[1] + "PT-JSMITH-7731", web.getStringExtra(WebActivity.URL_EXTRA));
        }
    }

    /** Without bonus access there is no Bonus item; without a portal token the portal items open nothing. */
    @Test
    public void ownerOperatorWithoutPortal() {
        TestLogin.login("mowens", "owner2go");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("[Home, Messages, Loads, Driver Portal, Hours of Service, PO Search, Documents, Scan Documents, Settings, Logout]",
                drawerItems(home).keySet().toString());
        // Without a portal token, the portal items start nothing.
        assertNull(click(home, "Driver Portal"));
        assertNull(click(home, "PO Search"));
    }
}
