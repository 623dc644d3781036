/*
 * Base for screens that share one frame: toolbar, navigation drawer, a banner ad, and a content
 * area. During onCreate a subclass supplies its content layout and title through the two abstract
 * hooks; the layout is inflated into the content frame and the banner starts loading. Drawer items
 * open the radio, records, alarm or sleep-timer screens and then close the drawer. The banner
 * follows the activity's resume, pause and destroy calls.
 */
package sd.radio.pro.sd.android.activity;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import sd.radio.pro.sd.android.R;
import sd.radio.pro.sd.android.utils.LogAdListener;
import sd.radio.pro.sd.android.utils.NavigationUtils;
import sd.radio.pro.sd.android.utils.Utils;

public abstract class AbstractActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private final static String TAG = "== AbstractActivity ->";

    /**
     * Called from onCreate before the subclass's own onCreate code runs, so it must not depend on
     * state set there.
     */
    protected abstract int getContentView();
    protected abstract int getContentTitle();

    private AdView mAdView;
    private DrawerLayout mDrawerLayout;
    private FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "=== onCreate() => " + this.toString());
        super.onCreate(savedInstanceState);

        // The shared layout must contain the toolbar, content frame and adView; unlike the drawer
        // and nav view, the ad view is used without a null check.
        setContentView(R.layout.activity);

        setTitle(getContentTitle());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        if (mDrawerLayout != null)
            mDrawerLayout.setDrawerListener(toggle);
        // Syncs the toolbar's drawer indicator with the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null)
            navigationView.setNavigationItemSelectedListener(this);

        mFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        // Subclass views become children of the content frame, so findViewById finds them after
        // this returns.
        getLayoutInflater().inflate(getContentView(), mFrameLayout);

        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setAdListener(new LogAdListener());
        AdRequest adRequestBanner = Utils.buildAdRequest();
        // The request comes from Utils, and the listener only logs ad events.
        mAdView.loadAd(adRequestBanner);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Log.i(TAG, "=== onNavigationItemSelected() => " + this.toString());

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Unknown item ids open nothing but still close the drawer below.
        if (id == R.id.drawerRadio) {
            NavigationUtils.openActivity(this, RadioActivity.class);
        }
        else if (id == R.id.drawerRecords) {
            NavigationUtils.openActivity(this, RecordsActivity.class);
        } else if (id == R.id.drawerAlarm) {
            NavigationUtils.openActivity(this, AlarmActivity.class);
        } else if (id == R.id.drawerTimer) {
            NavigationUtils.openActivity(this, SleepTimerActivity.class);
        }

        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(GravityCompat.START);
        // True marks the tapped item as selected.
        return true;
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "=== onResume() => " + this.toString());
        super.onResume();
        // The banner resumes after the activity has resumed and is paused before it pauses,
        // pairing the ad's lifecycle with the screen's.
        mAdView.resume();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "=== onPause() => " + this.toString());
        mAdView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "=== onDestroy() => " + this.toString());
        // The ad view is released before the activity is torn down.
        mAdView.destroy();
        super.onDestroy();
    }
}
