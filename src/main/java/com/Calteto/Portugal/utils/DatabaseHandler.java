/*
 * Keeps favourite stations in one SQLite table keyed by radio_id, through SQLiteOpenHelper at
 * schema version 1. Writes replace any row with the same id, so adding a station twice keeps one
 * row holding the newest values. Every read goes through query, which turns each cursor row back
 * into an ItemRadio, and checkFav builds the matching rows only to count them.
 */
package com.Calteto.Portugal.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Calteto.Portugal.models.ItemRadio;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite stations, one row each.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "radio_favorites.db";
    private static final String TABLE_FAVORITE = "favorite";
    private static final String KEY_ID = "radio_id";
    private static final String KEY_NAME = "radio_name";
    private static final String KEY_IMAGE = "radio_image";
    private static final String KEY_URL = "radio_url";
    private static final String KEY_CATEGORY = "category_name";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // radio_id is the TEXT PRIMARY KEY, which is what lets CONFLICT_REPLACE in AddtoFavorite
        // overwrite a row instead of adding a second one.
        db.execSQL("CREATE TABLE " + TABLE_FAVORITE + " (" + KEY_ID + " TEXT PRIMARY KEY, " + KEY_NAME + " TEXT, "
                + KEY_IMAGE + " TEXT, " + KEY_URL + " TEXT, " + KEY_CATEGORY + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table means every saved favourite is lost whenever the version passed to
        // super is raised.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
        onCreate(db);
    }

    public void AddtoFavorite(ItemRadio itemRadio) {
        ContentValues values = new ContentValues();
        values.put(KEY_ID, itemRadio.getRadio_id());
        values.put(KEY_NAME, itemRadio.getRadio_name());
        values.put(KEY_IMAGE, itemRadio.getRadio_image());
        values.put(KEY_URL, itemRadio.getRadio_url());
        values.put(KEY_CATEGORY, itemRadio.getCategory_name());
        // CONFLICT_REPLACE: adding id 5 twice leaves one row for 5 that carries the second call's
        // name, image, url and category.
        getWritableDatabase().insertWithOnConflict(TABLE_FAVORITE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void RemoveFav(ItemRadio itemRadio) {
        // Matches on the id alone and ignores the other fields of itemRadio; an id with no row
        // deletes nothing.
        getWritableDatabase().delete(TABLE_FAVORITE, KEY_ID + " = ?", new String[]{itemRadio.getRadio_id()});
    }

    public List<ItemRadio> getFavRow(String id) {
        return query(KEY_ID + " = ?", new String[]{id});
    }

    /**
     * The primary key allows at most one matching row, so this is true exactly when that row
     * exists.
     */
    public boolean checkFav(String id) {
        return getFavRow(id).size() > 0;
    }

    public List<ItemRadio> getAllData() {
        // Null selection and args select every row, in whatever order SQLite returns them.
        return query(null, null);
    }

    private List<ItemRadio> query(String selection, String[] args) {
        List<ItemRadio> list = new ArrayList<>();
        // Null columns returns all five; getColumnIndexOrThrow below throws if one of them is
        // missing.
        Cursor cursor = getReadableDatabase().query(TABLE_FAVORITE, null, selection, args, null, null, null);
        while (cursor.moveToNext()) {
            list.add(new ItemRadio(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_IMAGE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_URL)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_CATEGORY))));
        }
        cursor.close();
        return list;
    }
}
