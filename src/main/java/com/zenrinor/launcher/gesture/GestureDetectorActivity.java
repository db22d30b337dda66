/*
 * Hosts the gesture settings screen. It sets up a toolbar with a back arrow, then places a
 * GestureDetectorFragment into R.id.content under the tag "gestureDetectorFragment", which
 * GestureActionDialog later looks up to refresh the summaries.
 */
package com.zenrinor.launcher.gesture;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.BaseActivity;

public class GestureDetectorActivity extends BaseActivity {

    private Toolbar toolbar;
    public GestureDetectorFragment gestureFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.pref_gesture_activity_layout;
    }

    @Override
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(getString(R.string.pref_gesture));
    }

    @Override
    protected void initViews() {
        gestureFragment = new GestureDetectorFragment();
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The tag here must stay "gestureDetectorFragment" because GestureActionDialog.saveAction
        // finds the fragment by that exact string.
        transaction.replace(R.id.content,gestureFragment,"gestureDetectorFragment").commit();
    }

    @Override
    protected void readIntentExtras() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes the activity; with no break, control still falls through to
            // the superclass call.
            case android.R.id.home:
                finish();

        }
        return super.onOptionsItemSelected(item);
    }
}
