/*
 * Base activity that fixes the start-up order for every screen. onCreate sets the layout, calls
 * the onBeforeCreate hook, applies the shared window setup and a full-screen HUD overlay, then
 * calls onAfterCreate. Subclasses change the layout by overriding setContentView and add their
 * setup in the two hooks. It also handles the toolbar up button, a two-press back exit on screens
 * marked as home, and a click throttle. Tag-based helpers look up, add, remove, hide or show
 * support fragments.
 */
package com.seldarex.meme.common;

import android.app.LauncherActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.seldarex.meme.MemeApplication;
import com.seldarex.meme.R;
import com.seldarex.meme.model.AppContext;
import com.seldarex.meme.ui.widget.HUD;
import com.seldarex.meme.utility.Helper;
import com.seldarex.meme.utility.SpHelper;

public class ActivityExt extends AppCompatActivity {


    /**
     * Window in milliseconds within which a second back press on a home screen reaches the default
     * back handling.
     */
    private static final int EXIT_DELAY = 1500;

    /**
     * Created in init during onCreate, so the HUD methods below need onCreate to have run.
     */
    public HUD mHUD;

    /**
     * Set by subclasses through setIsHome; turns on the two-press exit in onKeyDown.
     */
    private boolean isHome = false;

    /**
     * Time of the last click that isFastDoubleClick let through; it starts at 0, so the first
     * check passes.
     */
    private long lastClickTime;
    private long lastClickHomeTimestamp = 0;


    //////////////////////////////////////////
    // Activity Life Cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set first so the hooks can look up its views and init can add the HUD on
        // top of it.
        setContentView();
        onBeforeCreate(savedInstanceState);
        init();
        onAfterCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The toolbar up arrow closes this screen by default; subclasses change that by
                // overriding onHomeSelected.
                onHomeSelected();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isHome) {
                    // On the home screen the first back press only shows a confirmation toast
                    long cur = System.currentTimeMillis();
                    // Example: with 0 stored, a press at t=10000 gives 10000 > 1500, so the toast
                    // shows and 10000 is stored; a press at t=11000 gives 1000, so it goes on to
                    // super.onKeyDown. Other keys, and back on screens that are not home, go
                    // straight there.
                    if (cur - lastClickHomeTimestamp > EXIT_DELAY) {
                        Helper.showToast(this, getString(R.string.confirm_exit));
                        lastClickHomeTimestamp = cur;
                        return true;
                    }

                }
        }
        return super.onKeyDown(keyCode, event);
    }


    //////////////////////////////////////////
    // Private Method

    private void init() {

        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.background));

        initHud(this);

        // Every screen built on this class is locked to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    protected Toolbar initToolbar(int toolbarId, String title) {

        // toolbarId must name a Toolbar in the current layout; if the view is missing, setTitle
        // throws.
        Toolbar toolbar = (Toolbar) findViewById(toolbarId);

        toolbar.setTitle(title);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return toolbar;
    }

    protected HUD initHud(Context context) {

        mHUD = new HUD(context);

        // Added after the layout, so the full-size HUD view sits above the content.
        addContentView(mHUD.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return mHUD;

    }

    private boolean status() {
        if (MemeApplication.getInstance().isNormalStart()) {
            return true;
        } else {
            Intent intent = new Intent(this, LauncherActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            this.finish();
            return false;
        }
    }

    protected void setContentView() {
        setContentView(R.layout.activity_empty);
    }

    protected boolean isFastDoubleClick()
    {
        long time = System.currentTimeMillis();
        // Returns true for a call under 2000 ms after the last click let through, and does not
        // move that mark in that case. Example: a click at 0 passes, one at 1500 is blocked, and
        // one at 2500 passes. A zero or negative gap also passes.
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 2000)
        {
            return true;
        }
        lastClickTime = time;
        return false;
    }
    //////////////////////////////////////////
    // Callback

    protected void onBeforeCreate(Bundle savedInstanceState) {
    }

    protected void onAfterCreate(Bundle savedInstanceState) {
    }

    //////////////////////////////////////////
    // Public Method

    protected void setIsHome(boolean isHome) {
        this.isHome = isHome;
    }

    /**
     * Default action for the toolbar up button; override it to go somewhere else.
     */
    protected void onHomeSelected() {
        finish();
    }

    protected String getSimpleName() {
        return getClass().getSimpleName();
    }

    protected SharedPreferences getSp() {
        // The same "app" preference file that MemeApplication writes on start.
        return SpHelper.getSharedPreferences(this, "app");
    }

    public void logout() {
        AppContext.getInstance().logout();
    }

    public void showHudProgress(String text) {
        mHUD.showProgress(text);
    }

    public void showHudProgress() {
        mHUD.showProgress();
    }

    public void hideHud() {
        mHUD.hide();
    }

    /**
     * Returns null when the window's decor view is not a FrameLayout.
     */
    public FrameLayout getDecorView() {
        View view = getWindow().getDecorView();
        if (view instanceof FrameLayout) {
            return (FrameLayout) view;
        } else {
            return null;
        }
    }

    protected ActivityExt getActivity() {
        return this;
    }

    protected void hideStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Returns the fragment already registered under ftag if there is one. Otherwise it returns a
     * new instance of class fname with bundle, which is not added to any container. A null ftag
     * always creates a new instance.
     */
    public Fragment createFragment(String fname, Bundle bundle, String ftag) {
        Fragment f = null;
        if (ftag != null) {
            f = getSupportFragmentManager().findFragmentByTag(ftag);
        }
        if (f == null) {
            f = Fragment.instantiate(this,
                    fname, bundle);
        }
        return f;
    }
    public Fragment addFragment(String fname, Bundle bundle, String ftag, int containerViewId) {
        return addFragment(fname,bundle,ftag,containerViewId,false);
    }
    public Fragment addFragment(String fname, Bundle bundle, String ftag, int containerViewId, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = null;
        if (ftag != null) {
            f = fm.findFragmentByTag(ftag);
        }
        // An existing fragment with this tag is returned as is: it is not added again, not shown
        // and not moved to containerViewId.
        if (f == null) {
            f = Fragment.instantiate(this,
                    fname, bundle);
            ft.add(containerViewId, f, ftag);
            if (addToBackStack) {
                ft.addToBackStack(null);
            }
            // Commits even after the activity has saved its state, but then this change can be
            // lost when that state is restored.
            ft.commitAllowingStateLoss();
        }
        return f;
    }

    /**
     * Does nothing when ftag is null or matches no fragment; hideFragment and showFragment behave
     * the same way and then return null.
     */
    public void removeFragment(String ftag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = null;
        if (ftag != null) {
            f = fm.findFragmentByTag(ftag);
        }
        if (f != null) {
            ft.remove(f).commitAllowingStateLoss();
        }
    }

    public Fragment hideFragment(String ftag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = null;
        if (ftag != null) {
            f = fm.findFragmentByTag(ftag);
        }
        if (f != null) {
            ft.hide(f).commitAllowingStateLoss();
        }
        return f;
    }

    public Fragment showFragment(String ftag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = null;
        if (ftag != null) {
            f = fm.findFragmentByTag(ftag);
        }
        if (f != null) {
            ft.show(f).commitAllowingStateLoss();
        }
        return f;
    }

    public Fragment findFragment(String ftag)
    {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = null;
        if (ftag != null) {
            f = fm.findFragmentByTag(ftag);
        }
        return f;
    }
}
