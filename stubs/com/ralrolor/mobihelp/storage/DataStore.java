// Stand-in for the help-desk SDK's DataStore (com.ralrolor.mobihelp.storage): the base of its
// DAOs, which opens the SDK's database through its DatabaseHelper.
package com.ralrolor.mobihelp.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataStore {
    private final DatabaseHelper databaseHelper;

    protected DataStore(Context context) {
        databaseHelper = new DatabaseHelper(this, context.getApplicationContext());
    }

    protected SQLiteDatabase getDatabase() {
        return databaseHelper.getWritableDatabase();
    }

    /** The current row as a JSON object of its columns' text. */
    protected JSONObject toJson(Cursor cursor) {
        JSONObject row = new JSONObject();
        try {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
        } catch (JSONException e) {
            Log.e("MOBIHELP", "Could not read row", e);
        }
        return row;
    }

    /** Removes the user's tickets and their notes. */
    public void clearUserData() {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            db.delete("notes", null, null);
            db.delete("tickets", null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void close() {
        databaseHelper.close();
    }
}
