/*
 * onCreate only finds the list. Each onResume reads the installed applications again, drops those
 * flagged as system apps and the launcher's own package, and sorts the rest by the size of their
 * package file, largest first. It then sets a fresh adapter. Rows show the icon, the label, the
 * formatted size and an Uninstall button that opens the system's uninstall screen. After an
 * uninstall, the app leaves the list on the next onResume.
 */
package com.zenrinor.launcher.leftscreen.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.leftscreen.util.FileSizeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The left screen's app-manage card opens this: the installed (non-system) apps, largest package
 * first, each with its size and an Uninstall button (the system's uninstall screen). The list is
 * read again when the screen comes back.
 */
public class AppManageActivity extends Activity {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_manage_title);
        setContentView(R.layout.activity_app_manage);
        listView = (ListView) findViewById(R.id.app_manage_list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final PackageManager pm = getPackageManager();
        List<ApplicationInfo> apps = new ArrayList<>();
        // The test is bitwise, so any app carrying FLAG_SYSTEM is left out, including a system app
        // that has been updated.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !getPackageName().equals(info.packageName)) {
                apps.add(info);
            }
        }
        // b is compared with a, so the order is descending: a 30 MB package comes before a 5 MB
        // one. The file length is read again on every comparison.
        Collections.sort(apps, new Comparator<ApplicationInfo>() {
            @Override
            public int compare(ApplicationInfo a, ApplicationInfo b) {
                return Long.compare(sizeOf(b), sizeOf(a));
            }
        });
        // A new adapter is made on each resume, so apps uninstalled in the meantime drop out and
        // new ones appear.
        listView.setAdapter(new ArrayAdapter<ApplicationInfo>(this, R.layout.app_manage_item, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are reused. Every view in the row, including the click listener, is set
                // again, so nothing from the row's previous app is left behind.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.app_manage_item, parent, false);
                final ApplicationInfo info = getItem(position);
                ((ImageView) row.findViewById(R.id.app_manage_icon)).setImageDrawable(info.loadIcon(pm));
                ((TextView) row.findViewById(R.id.app_manage_name)).setText(info.loadLabel(pm));
                ((TextView) row.findViewById(R.id.app_manage_size))
                        .setText(FileSizeUtils.formatFileSize(sizeOf(info), false));
                row.findViewById(R.id.app_manage_uninstall).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DELETE with a package: URI opens the system's uninstall
                        // confirmation. This screen does not wait for the result.
                        startActivity(new Intent(Intent.ACTION_DELETE,
                                Uri.parse("package:" + info.packageName)));
                    }
                });
                return row;
            }
        });
    }

    /** The size of the app's package file (0 when it can't be read). */
    private static long sizeOf(ApplicationInfo info) {
        // Only the file at sourceDir is measured. File.length gives 0 when that file is missing.
        return info.sourceDir == null ? 0 : new File(info.sourceDir).length();
    }
}
