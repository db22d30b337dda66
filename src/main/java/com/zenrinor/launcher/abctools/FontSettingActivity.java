/*
 * Sends a font analytics event, shows a toolbar titled with the font setting string, and puts a
 * FontScanFragment into the content container. The toolbar's navigation (home) button closes the
 * screen.
 */
package com.zenrinor.launcher.abctools;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.font.FontScanFragment;

public class FontSettingActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.sendEvent("abc_tools", "abc_tools_font");
        setContentView(R.layout.font_setting_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The icon is set before setSupportActionBar, so the action bar shows it as the up button.
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar ran on the line above.
        getSupportActionBar().setTitle(getResources().getString(R.string.pref_setting_font));

        // This uses the framework FragmentManager, so FontScanFragment must be an
        // android.app.Fragment. Using replace rather than add means a recreated activity swaps in
        // a fresh fragment instead of stacking a second one.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content, new FontScanFragment())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // android.R.id.home is the toolbar's navigation button. The method still returns the
        // superclass result after finishing.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
