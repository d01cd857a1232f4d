/*
 * Base fragment that wraps each subclass view in a FrameLayout from fragment_empty and lays a HUD
 * overlay over it. onCreateView builds that wrapper once and asks onCreateViewExt for the content.
 * onActivityCreated then adds the HUD, so the HUD methods do nothing before that point. Lifecycle
 * callbacks only log when DEBUG is set. The remaining helpers reach the host activity and return
 * null when it is missing or not an ActivityExt.
 */
package com.seldarex.meme.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.seldarex.meme.R;
import com.seldarex.meme.ui.widget.HUD;
import com.seldarex.meme.utility.Helper;

public class FragmentExt extends Fragment {

    private static final String TAG = "Fragment Life";
    /**
     * Kept false, so every log call in the lifecycle callbacks is skipped.
     */
    private static final boolean DEBUG = false;
    private HUD mHUD;

    /**
     * Built once and reused for the fragment's life, so later onCreateView calls return the same
     * view and its content is not built again.
     */
    protected FrameLayout rootView;

    ////////////////////////////////////////////////
    // Fragment Callback

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (DEBUG) Helper.log(TAG, getSimpleName() + " onAttach()");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DEBUG) Helper.log(TAG, getSimpleName() + " onCreate()");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (DEBUG) Helper.log(TAG, getSimpleName() + " onCreateView()");

        if (rootView == null) {
            rootView = (FrameLayout) inflater.inflate(R.layout.fragment_empty, container, false);
            // Subclasses return their content here; null leaves the wrapper empty apart from the
            // HUD.
            View contentView = onCreateViewExt(inflater, savedInstanceState);
            if (contentView != null) {
                rootView.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        return rootView;
    }

    /**
     * Called once per fragment instance, from the first onCreateView, with the savedInstanceState
     * that call received.
     */
    protected View onCreateViewExt(LayoutInflater inflater, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (DEBUG) Helper.log(TAG, getSimpleName() + " onViewCreated()");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (DEBUG) Helper.log(TAG, getSimpleName() + " onActivityCreated()");

        // rootView keeps its HUD when the view is made again, so only the first call adds one.
        if (rootView != null && mHUD == null) {

            mHUD = new HUD(getActivity());
            // Added after the content view, so the full-size HUD draws over it.
            rootView.addView(mHUD.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (DEBUG) Helper.log(TAG, getSimpleName() + " onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) Helper.log(TAG, getSimpleName() + " onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DEBUG) Helper.log(TAG, getSimpleName() + " onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (DEBUG) Helper.log(TAG, getSimpleName() + " onStop()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (DEBUG) Helper.log(TAG, getSimpleName() + " onDestroyView()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (DEBUG) Helper.log(TAG, getSimpleName() + " onDestroy()");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (DEBUG) Helper.log(TAG, getSimpleName() + " onDetach()");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    ////////////////////////////////////////////////
    // Public Method

    public ActivityExt getActivityExt() {
        // Null when the fragment is detached or the host is not an ActivityExt.
        return getActivity() instanceof ActivityExt ? (ActivityExt) getActivity() : null;
    }

    public void logout() {
        // Does nothing when getActivityExt returns null.
        if(getActivityExt() != null) {
            getActivityExt().logout();
        }
    }

    public void showHudProgress(String text) {
        // mHUD stays null until onActivityCreated has run with a view, so calls made before then
        // are ignored.
        if (mHUD != null) {
            mHUD.showProgress(text);
        }
    }

    public void showHudProgress() {
        if (mHUD != null) {
            mHUD.showProgress();
        }
    }

    public void hideHud() {
        if (mHUD != null) {
            mHUD.hide();
        }
    }

    public View findViewById(int id) {
        // Searches this fragment's own view, and returns null before onCreateView or after
        // onDestroyView.
        return getView() != null ? getView().findViewById(id) : null;
    }

    public FrameLayout getRootView() {
        if (getActivity() != null) {
            // This is the activity window's decor view, not the rootView field; it is null when
            // the fragment is detached or the decor view is not a FrameLayout.
            View view = getActivity().getWindow().getDecorView();
            if (view instanceof FrameLayout) {
                return (FrameLayout) view;
            }
        }

        return null;
    }

    public String getSimpleName() {
        return getClass().getSimpleName();
    }

}
