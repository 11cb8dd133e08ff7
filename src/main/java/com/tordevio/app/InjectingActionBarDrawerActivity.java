/*
 * Base activity that adds a navigation drawer. A subclass supplies the DrawerLayout and calls
 * setupNavigationDrawer, and the drawer then shows a ViewPager of DrawerListFragment pages built
 * from DrawerItem labels. A click on an item comes back through onItemClicked, which maps the
 * label to an Intent in getIntentFor and starts it, or posts a LogoutEvent for the logout entry.
 * The injected SessionManager and IConfig supply the portal token and the base URLs for the web
 * entries. The activity listens on the default EventBus only between onResume and onPause, and the
 * drawer toggle is synced in onPostCreate and on configuration changes.
 */
package com.tordevio.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.loads.LoadDetailActivity;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.app.messaging.ConversationListActivity;
import com.tordevio.app.scanning.ScanActivity;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;
import com.eldanor.mobile.BonusActivity;
import com.eldanor.mobile.Config;
import com.eldanor.mobile.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public abstract class InjectingActionBarDrawerActivity extends InjectingActionBarActivity implements DrawerListFragment.Callbacks {
  /**
   * Each label is both the text shown in the drawer and the key that getIntentFor matches with
   * equals, so renaming one changes the menu text and the routing together.
   */
  protected static final String HOME_ITEM = "Home";
  protected static final String BONUS_ITEM = "Bonus";
  protected static final String LOADS_ITEM = "Loads";
  protected static final String SAFETY_ITEM = "Safety";
  protected static final String DOCUMENTS_ITEM = "Documents";
  protected static final String MESSAGES_ITEM = "Messages";
  protected static final String SCAN_DOCUMENTS_ITEM = "Scan Documents";
  protected static final String PORTAL_ITEM = "Driver Portal";
  protected static final String HOURS_OF_SERVICE_ITEM = "Hours of Service";
  protected static final String PO_SEARCH_ITEM = "PO Search";
  protected static final String SETTINGS_ITEM = "Settings";
  protected static final String LOGOUT_ITEM = "Logout";

  /**
   * These stay null until setupNavigationDrawer runs; onPostCreate, onConfigurationChanged and
   * onBackPressed check for null, so they still work before the drawer exists.
   */
  protected DrawerLayout mDrawerLayout;
  protected ViewPager mDrawerPager;
  protected ActionBarDrawerToggle mDrawerToggle;
  /**
   * Both fields are filled by the inject adapter; getIntentFor reads them to build the portal
   * token URLs.
   */
  @Inject
  protected SessionManager mSessionManager;
  @Inject
  protected IConfig mConfig;

  public ActionBarDrawerToggle getDrawerToggle() {
    return mDrawerToggle;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * getDrawerLayoutView must return a layout that already contains R.id.pager_drawer, and this
   * method must run before onPostCreate so that syncState finds a toggle.
   */
  protected void setupNavigationDrawer() {
    // Let the action bar home button act as the drawer toggle.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    // Set up the drawer.
    mDrawerLayout = getDrawerLayoutView();
    mDrawerLayout.setFocusableInTouchMode(false);

    mDrawerPager = (ViewPager)mDrawerLayout.findViewById(R.id.pager_drawer);
    mDrawerPager.setAdapter(getPagerAdapter());

    // ActionBarDrawerToggle ties together the the proper interactions
    // between the navigation drawer and the action bar app icon.
    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
        R.drawable.ic_navigation_drawer, R.string.drawer_open, R.string.drawer_close) {
      @Override
      public void onDrawerOpened(View drawerView) {
        // Always start on the first drawer page when opened.
        mDrawerPager.setCurrentItem(0);
        super.onDrawerOpened(drawerView);
      }
    };
    // The toggle acts as the drawer listener, which keeps the action bar icon in step with the
    // drawer and sends every open through the onDrawerOpened override above.
    mDrawerLayout.setDrawerListener(mDrawerToggle);
  }

  /**
   * Builds a single page with Home and Messages first, then Bonus only when a stored identity
   * exists and does not lack bonus access, then eight fixed entries ending with Logout. For
   * example, a missing identity or an Owner-Operator identity gets 10 items, while an identity
   * with access gets 11.
   */
  protected DrawerPagerAdapter getPagerAdapter() {
    ArrayList<DrawerItem> drawerItemsPage1 = new ArrayList<DrawerItem>();
    drawerItemsPage1.addAll(Arrays.asList(new DrawerItem(HOME_ITEM, R.drawable.ic_holo_dark_custom_action_home), new DrawerItem(MESSAGES_ITEM,
      R.drawable.ic_holo_dark_action_chat)));
    if (Prefs.getIdentity(this) != null && !Prefs.getIdentity(this).lacksBonusScreenAccess()) {
      drawerItemsPage1.add(new DrawerItem(BONUS_ITEM, R.drawable.ic_holo_dark_custom_action_bonus));
    }
    drawerItemsPage1.addAll(Arrays.asList(
        new DrawerItem(LOADS_ITEM, R.drawable.ic_holo_dark_custom_content_package),
        new DrawerItem(PORTAL_ITEM, R.drawable.ic_holo_dark_action_web_site),
        new DrawerItem(HOURS_OF_SERVICE_ITEM, R.drawable.ic_holo_dark_action_time),
        new DrawerItem(PO_SEARCH_ITEM, R.drawable.ic_holo_dark_action_search),
        new DrawerItem(DOCUMENTS_ITEM, R.drawable.ic_holo_dark_custom_content_documents),
        new DrawerItem(SCAN_DOCUMENTS_ITEM, R.drawable.ic_holo_dark_action_camera),
        new DrawerItem(SETTINGS_ITEM, R.drawable.ic_holo_dark_action_settings),
        new DrawerItem(LOGOUT_ITEM, R.drawable.ic_holo_dark_custom_action_logout)));

    DrawerItem[] drawerItemPage1 = drawerItemsPage1.toArray(new DrawerItem[] {});

    List<DrawerListFragment> fragments = new ArrayList<DrawerListFragment>();
    fragments.add(DrawerListFragment.newInstance(drawerItemPage1));
    return new DrawerPagerAdapter(getSupportFragmentManager(), fragments);
  }

  /**
   * Returns null when nothing should be started: for an unknown label, for Logout, for Safety
   * (which switches the pager to page 1 instead), and for the three web entries when the session's
   * custom data has no portal_token.
   */
  protected Intent getIntentFor(String activityName) {
    Intent intent = null;
    if (activityName.equals(BONUS_ITEM)) {
      intent = new Intent(this, BonusActivity.class);

    } else if (activityName.equals("Current Load")) {
      intent = new Intent(this, LoadDetailActivity.class);
      intent.putExtra("ARG_LOAD_ID", "__CURRENT__");
    } else if (activityName.equals(LOADS_ITEM)) {
      intent = new Intent(this, LoadListActivity.class);
    } else if (activityName.equals(SAFETY_ITEM)) {
      mDrawerPager.setCurrentItem(1);
    } else if (activityName.equals(DOCUMENTS_ITEM)) {
      intent = new Intent(this, DocumentListActivity.class);
    } else if (activityName.equals(SETTINGS_ITEM)) {
      intent = new Intent(this, SettingsActivity.class);
    } else if (activityName.equals(MESSAGES_ITEM)) {
      intent = new Intent(this, ConversationListActivity.class);
    } else if (activityName.equals(SCAN_DOCUMENTS_ITEM)) {
      intent = new Intent(this, ScanActivity.class);
    } else if (activityName.equals(HOME_ITEM)) {
      intent = new Intent(this, HomeActivity.class);
    } else if (activityName.equals(PORTAL_ITEM)) {
      intent = new Intent(this, WebActivity.class);
      // The URL is the configured base with the raw token appended, so a base B and a token abc
      // give Babc. Without a token the intent is dropped, and the click opens nothing.
      if (mSessionManager.getAuthentication().getCustom().has("portal_token")) {
        String token = mSessionManager.getAuthentication().getCustom().get("portal_token").getAsString();
        intent.putExtra(WebActivity.URL_EXTRA, mConfig.getDriverPortalBaseUrl() + token);
      } else {
        intent = null;
      }
    } else if (activityName.equals(HOURS_OF_SERVICE_ITEM)) {
      intent = new Intent(this, WebActivity.class);
      if (mSessionManager.getAuthentication().getCustom().has("portal_token")) {
        String token = mSessionManager.getAuthentication().getCustom().get("portal_token").getAsString();
        // Hours of Service and PO Search read their URLs from the concrete Config type, so this
        // cast throws ClassCastException if some other IConfig is injected.
        intent.putExtra(WebActivity.URL_EXTRA, ((Config)mConfig).getHoursOfServiceUrl() + token);
      } else {
        intent = null;
      }
    } else if (activityName.equals(PO_SEARCH_ITEM)) {
      intent = new Intent(this, WebActivity.class);
      if (mSessionManager.getAuthentication().getCustom().has("portal_token")) {
        String token = mSessionManager.getAuthentication().getCustom().get("portal_token").getAsString();
        intent.putExtra(WebActivity.URL_EXTRA, ((Config)mConfig).getPoSearchUrl() + token);
      } else {
        intent = null;
      }
    }
    return intent;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toggle handles the home button press by opening or closing the drawer; any other item
    // falls through to the superclass.
    if (mDrawerToggle.onOptionsItemSelected(item)) {
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The isRegistered checks make a repeated resume or pause harmless, because EventBus throws
    // when the same subscriber registers twice.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  /**
   * When using the ActionBarDrawerToggle, you must call it during onPostCreate() and onConfigurationChanged()...
   */
  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Sync the toggle state after onRestoreInstanceState has occurred.
    if (mDrawerToggle != null) {
      mDrawerToggle.syncState();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Pass any configuration change to the drawer toggles
    if (mDrawerToggle != null) {
      mDrawerToggle.onConfigurationChanged(newConfig);
    }
  }

  /**
   * The bus delivers LogoutEvent here while the activity is resumed; the body is empty, so any
   * reaction to logout has to come from an override.
   */
  public void onEvent(LogoutEvent ev) {
  }

  protected void logout() {
    // The event is posted with this activity as its source, and this activity's own onEvent
    // receives it as well when the activity is resumed.
    EventBus.getDefault().post(new LogoutEvent(this));
  }

  /**
   * Closes the drawers and starts the target, except when the target is this same activity
   * component with identical extras, in which case nothing starts; when the intent is null and the
   * label is Logout, it logs out instead.
   */
  @Override
  public void onItemClicked(ListView listView, int position, View view, DrawerItem item) {
    if (item != null) {
      String label = item.getLabel();
      Intent intent = getIntentFor(label);
      if (intent != null) {
        mDrawerLayout.closeDrawers();
        // If we are the activity that was selected, only start a new one when the extras differ.
        if (intent.getComponent().equals(getIntent().getComponent())) {
          // This comparison is not perfect...
          Bundle oldExtras = getIntent().getExtras();
          Bundle newExtras = intent.getExtras();
          // Missing extras count as an empty bundle, so a launch with no extras matches a target
          // that also has none.
          if (oldExtras == null) {
            oldExtras = new Bundle();
          }
          if (newExtras == null) {
            newExtras = new Bundle();
          }
          boolean equal = true;
          // Taking the union of both key sets catches a key that is present on only one side. Any
          // such key, or any value that differs by equals, makes the extras unequal. For example,
          // clicking Home again while HomeActivity was launched without extras gives two empty
          // sets, equal stays true and nothing starts.
          Set<String> allKeys = new HashSet<String>();
          allKeys.addAll(oldExtras.keySet());
          allKeys.addAll(newExtras.keySet());
          for (String key : allKeys) {
            if (!oldExtras.containsKey(key) || !newExtras.containsKey(key)
                || ((oldExtras.get(key) == null && newExtras != null) || !oldExtras.get(key).equals(newExtras.get(key)))) {
              equal = false;
              break;
            }
          }

          if (!equal) {
            startActivity(intent);
          }
        } else {
          startActivity(intent);
        }
      } else if (label.equals(LOGOUT_ITEM)) {
        logout();
      }
    }
  }

  protected abstract DrawerLayout getDrawerLayoutView();

  @Override
  public void onBackPressed() {
    // When the drawer is open, Back first returns it to its first page and closes it on the next
    // press; only with the drawer closed does Back leave the activity.
    if ((mDrawerLayout != null) && mDrawerLayout.isDrawerOpen(mDrawerPager)) {
      if (mDrawerPager.getCurrentItem() > 0) {
        mDrawerPager.setCurrentItem(0);
      } else {
        mDrawerLayout.closeDrawer(Gravity.START);
      }
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Pages are the given fragments in list order; the list is kept by reference and not copied.
   */
  public static class DrawerPagerAdapter extends FragmentPagerAdapter {
    protected List<DrawerListFragment> mFragments;

    public DrawerPagerAdapter(FragmentManager fm, List<DrawerListFragment> fragments) {
      super(fm);
      mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
      return mFragments.get(position);
    }

    @Override
    public int getCount() {
      return mFragments.size();
    }
  }

  protected static class DrawerItem implements Parcelable {
    protected String label;
    /**
     * The icon is a boxed Integer so that an item built from a label alone keeps it null, and its
     * row then sets no drawable.
     */
    protected Integer icon;

    public DrawerItem(String label) {
      this.label = label;
    }

    public DrawerItem(String label, int icon) {
      this.label = label;
      this.icon = icon;
    }

    public String getLabel() {
      return label;
    }

    public Integer getIcon() {
      return icon;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // The label is written before the icon, and the Parcel constructor reads them back in the
      // same order; writeValue lets a null icon come back as null.
      dest.writeString(this.label);
      dest.writeValue(this.icon);
    }

    public static final Parcelable.Creator<DrawerItem> CREATOR = new Parcelable.Creator<DrawerItem>() {
      public DrawerItem createFromParcel(Parcel source) {
        return new DrawerItem(source);
      }

      public DrawerItem[] newArray(int size) {
        return new DrawerItem[size];
      }
    };

    private DrawerItem(Parcel in) {
      this.label = in.readString();
      this.icon = (Integer)in.readValue(Integer.class.getClassLoader());
    }
  }

  protected static class DrawerItemAdapter extends ArrayAdapter<DrawerItem> {

    public DrawerItemAdapter(Context context, DrawerItem[] items) {
      super(context, R.layout.list_item_drawer_item, items);
    }

    /**
     * A row is inflated only when no recycled view is passed in, and its TextView is cached in a
     * ViewHolder tag so recycled rows skip findViewById.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
      // reuse views
      View rowView = convertView;
      if (rowView == null) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = inflater.inflate(R.layout.list_item_drawer_item, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.label = (TextView)rowView.findViewById(R.id.label_drawer_item);
        rowView.setTag(viewHolder);
      }

      // fill data
      ViewHolder holder = (ViewHolder)rowView.getTag();
      DrawerItem item = getItem(position);
      holder.label.setText(item.getLabel());
      if (item.getIcon() != null) {
        holder.label.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
      }
      return rowView;
    }

  }

  protected static class ViewHolder {
    public TextView label;
  }
}
