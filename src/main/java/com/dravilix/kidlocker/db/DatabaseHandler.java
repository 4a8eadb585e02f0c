/*
 * Keeps the set of locked apps in SQLite behind one shared instance. saveAppInfo adds or deletes a
 * row by a key taken from the package name, and getSelectedAppInfo reads every row back as a
 * selected entry. The adapter, the app list and the tests all reach the same database through
 * getInstance.
 */
package com.dravilix.kidlocker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Holds the locked apps, a row each in appsLockerTable. The code column holds the package name's
 * hashCode as text.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "kidLocker.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_APPS = "appsLockerTable";
    private static final String KEY_CODE = "code";
    private static final String KEY_PACKAGE_NAME = "packageName";

    /**
     * Created lazily by getInstance; tests clear it by reflection under this exact name so that
     * each test opens its own database.
     */
    private static DatabaseHandler instance;

    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads can't each make a handler; the application context is kept so no
     * activity stays referenced.
     */
    public static synchronized DatabaseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHandler(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; one row per package, keyed by the
        // code column.
        db.execSQL("CREATE TABLE " + TABLE_APPS + " (" + KEY_CODE + " TEXT PRIMARY KEY, "
                + KEY_PACKAGE_NAME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the app when it is selected and removes it otherwise.
     */
    public void saveAppInfo(AppInfo appInfo) {
        // The key is the decimal text of the String hash, for example "a".hashCode() is 97, giving
        // "97".
        String code = String.valueOf(appInfo.getPackageName().hashCode());
        if (appInfo.isSelected()) {
            ContentValues values = new ContentValues();
            values.put(KEY_CODE, code);
            values.put(KEY_PACKAGE_NAME, appInfo.getPackageName());
            // REPLACE makes saving an already stored app overwrite its row, so selecting twice
            // still leaves one row.
            getWritableDatabase().insertWithOnConflict(TABLE_APPS, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            // Deleting a key with no row removes nothing and returns 0 through delete below.
            delete(TABLE_APPS, KEY_CODE + "=?", new String[]{code});
        }
    }

    public ArrayList<AppInfo> getSelectedAppInfo() {
        ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
        // No orderBy is given, so the rows come back in the order that SQLite returns them.
        Cursor cursor = getReadableDatabase().query(TABLE_APPS, new String[]{KEY_PACKAGE_NAME},
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Stored rows have no launcher entry, so the ResolveInfo is null and every entry is
            // marked selected.
            appInfos.add(new AppInfo(cursor.getString(0), null, true));
        }
        cursor.close();
        return appInfos;
    }

    /**
     * Returns the number of rows removed.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }
}
