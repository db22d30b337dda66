package com.zenrinor.launcher.preference;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenrinor.launcher.R;

/**
 * The settings screen: a toolbar over R.id.content, where the settings fragments replace each
 * other on the back stack; a fragment's title is the activity's (setTitle).
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Shows a preference's value as its summary: the entry of a list's value (none when the value
     * isn't in the list), else the value itself.
     */
    private final Preference.OnPreferenceChangeListener preferenceChangeListener =
            new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    String stringValue = value == null ? "" : value.toString();
                    if (preference instanceof ListPreference) {
                        ListPreference list = (ListPreference) preference;
                        int index = list.findIndexOfValue(stringValue);
                        preference.setSummary(index >= 0 ? list.getEntries()[index] : null);
                    } else {
                        preference.setSummary(stringValue);
                    }
                    return true;
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.abc_settings);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.content, new MainSettingsFragment()).commit();
        }
    }

    public Preference.OnPreferenceChangeListener getPreferenceChangeListener() {
        return preferenceChangeListener;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
