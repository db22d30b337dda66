package com.zenrinor.launcher;

import android.appwidget.AppWidgetProviderInfo;

/**
 * An app widget provider as the launcher lists it.
 */
public class LauncherAppWidgetProviderInfo extends AppWidgetProviderInfo {
}
