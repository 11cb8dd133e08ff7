/*
 * Runs a one-time, swipeable welcome tour and then hands off to the login screen. onCreate reads a
 * stored preference, then wires a ViewPager to WelcomeAdapter, which builds one WelcomeFragment
 * per position. It also builds a row of bullet indicators and a next/done button, both updated as
 * pages change. The page listener and the button share mBullets, mDoneButton and the button's
 * current text, and that text is what signals the last tour page. After setup, the app's version
 * name is saved so later launches go straight to login.
 */
package com.eldanor.mobile;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordevio.app.LoginActivity;
import com.tordevio.app.Prefs;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends FragmentActivity {
  private static final String LOG_TAG = WelcomeActivity.class.getSimpleName();

  protected static final String TAG_LOGIN_FRAGMENT = "TAG_WELCOME_FRAGMENT";

  /**
   * Number of real tour pages; the adapter adds one extra, blank page after them.
   */
  private static final int NUM_ITEMS = 5;
  private static final String UNKNOWN = "UNKNOWN";

  private WelcomeAdapter mAdapter;
  private ViewPager mPager;
  private Button mDoneButton;
  private Drawable mActiveBullet;
  private Drawable mBullet;
  private List<ImageView> mBullets;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A stored version means the welcome pages were already shown
    String welcome = Prefs.getString(this, "PREF_WELCOME", null);

    if(welcome != null) { 
      gotoLogin();
    } 

    setContentView(R.layout.activity_welcome);

    mActiveBullet = getResources().getDrawable(R.drawable.welcome_circle_active);
    mBullet = getResources().getDrawable(R.drawable.welcome_circle);

    mAdapter = new WelcomeAdapter(getSupportFragmentManager());

    mPager = (ViewPager)findViewById(R.id.pager);
    mPager.setAdapter(mAdapter);

    // These callbacks read mBullets and mDoneButton, which are only assigned further down, so they
    // rely on no page being selected before onCreate finishes.
    mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        Log.d(LOG_TAG, "onPageSelected: " + position);

        // Position NUM_ITEMS (5) is the trailing blank page, so swiping past the last tour page
        // leaves for login. That page has no bullet, which is why it is handled before
        // mBullets.get is reached.
        if(position == NUM_ITEMS) {
          gotoLogin();
        } else {
          ImageView img = mBullets.get(position);

          img.setImageDrawable(mActiveBullet);

          for (int i = 0; i < NUM_ITEMS; i++) {
            if(i != position) {
              ImageView imgv = mBullets.get(i);

              imgv.setImageDrawable(mBullet);
            }
          }

          // On position 4, the last tour page, the button reads done; on positions 0 through 3 it
          // reads next.
          if(position == NUM_ITEMS-1) {
            mDoneButton.setText(getString(R.string.welcome_done));
          } else {
            mDoneButton.setText(getString(R.string.welcome_next));
          }
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });

    mDoneButton = (Button) findViewById(R.id.done);
    mDoneButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        final int page = mPager.getCurrentItem();

        // The text set in onPageSelected decides the action: done goes to login, while next
        // advances one page, for example from page 2 to page 3.
        if(getString(R.string.welcome_done).equals(mDoneButton.getText())) {
          gotoLogin();
        } else {
          mPager.setCurrentItem(page + 1);
        }
      }
    });

    int padding = (int)getResources().getDimension(R.dimen.welcome_bullet_padding);

    int textSize = (int)getResources().getDimension(R.dimen.welcome_text_size);

    mBullets = new ArrayList<ImageView>();
    LinearLayout container = (LinearLayout)findViewById(R.id.welcome_bullet_container);
    // One bullet per tour page, with the first marked active to match the pager's initial page 0.
    for (int i = 0; i < NUM_ITEMS; i++) {
      ImageView img = new ImageView(this);

      if(i == 0) {
        img.setImageDrawable(mActiveBullet);
      } else {
        img.setImageDrawable(mBullet);
      }
      mBullets.add(img);

      img.setPadding(padding, padding, padding, padding);
      container.addView(img);
    }

    String version;
    try {
      // Flag 0 requests no extra package details, since only versionName is read.
      PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      version = pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(LOG_TAG, "Unable to find version info");
      // Falling back to a non-null value still marks the tour as seen, because onCreate only tests
      // the stored preference for null.
      version = UNKNOWN;
    }

    Prefs.putString(this, "PREF_WELCOME", version);
  }

  /**
   * finish removes this activity from the back stack, so pressing back on the login screen does
   * not return to the tour.
   */
  private void gotoLogin() {
    Intent intent = new Intent(this, LoginActivity.class);
    startActivity(intent);
    finish();
  }

  public static class WelcomeAdapter extends FragmentPagerAdapter {
    public WelcomeAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      // Six pages: five tour pages plus the blank one whose selection triggers gotoLogin.
      return NUM_ITEMS + 1;
    }

    @Override
    public Fragment getItem(int position) {
      return WelcomeFragment.newInstance(position);
    }

  }

  public static class WelcomeFragment extends Fragment {
    public static final String ARG_POSITION = "POSITION";
    /**
     * Create a new instance of WelcomeFragment, providing "num"
     * as an argument.
     */
    static WelcomeFragment newInstance(int num) {
      WelcomeFragment f = new WelcomeFragment();

      // The position travels in the arguments Bundle because the framework keeps fragment
      // arguments when it recreates a fragment.
      Bundle args = new Bundle();
      args.putInt(ARG_POSITION, num);
      f.setArguments(args);

      return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      int position = getArguments().getInt(ARG_POSITION);
      View rootView = inflater.inflate(R.layout.fragment_welcome, container, false);

      ImageView image = (ImageView)rootView.findViewById(R.id.welcome_image);

      if(position < NUM_ITEMS) {
        // Drawables are looked up by name at run time, so position 0 loads android_1 and position
        // 4 loads android_5. The blank page at position 5 gets no image set here.
        Drawable drawable = getResources().getDrawable(getResources().getIdentifier("android_" + (position+1), "drawable", getActivity().getPackageName()));

        image.setImageDrawable(drawable);
      }

      return rootView;
    }
  }

}
