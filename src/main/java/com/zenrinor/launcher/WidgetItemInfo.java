package com.zenrinor.launcher;

/**
 * A widget placed on the desktop.
 */
public class WidgetItemInfo extends ItemInfo {
}
