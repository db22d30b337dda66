package com.zenrinor.launcher.theme.iconpack;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.detail.IconPackOnlineFragment;

/**
 * The online icon packs (T10): the store drawer's "icon packs" item (ThemeNavigator, nav_icon_pack)
 * opens this page, which shows IconPackOnlineFragment under a toolbar.
 */
public class IconPackOnlineActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_categories_list_activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.theme_title_icon_pack));
        setSupportActionBar(toolbar);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, new IconPackOnlineFragment()).commit();
        }
    }
}
