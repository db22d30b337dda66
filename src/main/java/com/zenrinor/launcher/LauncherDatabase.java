package com.zenrinor.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The desktop's items, one row each: app shortcuts, folders and widgets on the desktop pages and
 * in the hotseat, and the apps in folders (their container is the folder's row id). The title
 * column holds only a title the user gave; an app without one shows its app's title. A widget's
 * component is its provider; spanX and spanY are the cells an item covers.
 */
class LauncherDatabase extends SQLiteOpenHelper {
    static final String TABLE = "favorites";

    LauncherDatabase(Context context) {
        super(context, "launcher.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " itemType INTEGER, container INTEGER, screen INTEGER, cellX INTEGER,"
                + " cellY INTEGER, title TEXT, component TEXT,"
                + " spanX INTEGER NOT NULL DEFAULT 1, spanY INTEGER NOT NULL DEFAULT 1)");
    }

    /** Version 1 is the only one. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Every row, folders before the apps they hold, each container's items in cell order. */
    Cursor queryAll() {
        return getReadableDatabase().query(TABLE, null, null, null, null, null,
                "itemType DESC, container, screen, cellY, cellX");
    }

    void add(ItemInfo item) {
        ContentValues values = position(item);
        values.put("itemType", item.itemType);
        values.put("spanX", item.spanX);
        values.put("spanY", item.spanY);
        if (item instanceof FolderInfo) {
            values.put("title", item.title);
        } else if (item instanceof WidgetItemInfo) {
            values.put("component", ((WidgetItemInfo) item).providerName.flattenToString());
        } else {
            values.put("component",
                    ((ShortcutItemInfo) item).getIntent().getComponent().flattenToString());
        }
        item.id = getWritableDatabase().insert(TABLE, null, values);
    }

    void move(ItemInfo item) {
        update(item, position(item));
    }

    void update(ItemInfo item) {
        ContentValues values = position(item);
        values.put("title", item.title);
        update(item, values);
    }

    private void update(ItemInfo item, ContentValues values) {
        getWritableDatabase().update(TABLE, values, "_id = ?", new String[] {String.valueOf(item.id)});
    }

    /** Deletes the item and, for a folder, the apps in it. */
    void delete(ItemInfo item) {
        String id = String.valueOf(item.id);
        getWritableDatabase().delete(TABLE, "_id = ? OR container = ?", new String[] {id, id});
    }

    /** Deletes the items of a desktop page; the items of the pages after it move one page left. */
    void deleteScreen(int screen) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(ItemInfo.CONTAINER_DESKTOP), String.valueOf(screen)};
        db.delete(TABLE, "container IN (SELECT _id FROM " + TABLE
                + " WHERE container = ? AND screen = ?)", args);
        db.delete(TABLE, "container = ? AND screen = ?", args);
        db.execSQL("UPDATE " + TABLE + " SET screen = screen - 1 WHERE container = ? AND screen > ?",
                args);
    }

    private static ContentValues position(ItemInfo item) {
        ContentValues values = new ContentValues();
        values.put("container", item.container);
        values.put("screen", item.screenId);
        values.put("cellX", item.cellX);
        values.put("cellY", item.cellY);
        return values;
    }
}
