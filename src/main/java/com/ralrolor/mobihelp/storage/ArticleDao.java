/*
 * Keeps help articles received as JSON in the articles table and reads them back as cursors by
 * folder, by id, in full, or as distinct folders. saveArticles writes a whole batch in one
 * transaction and then notifies observers of CONTENT_URI, while the other methods send no
 * notification. The context used for that notification sits in a static field set by the
 * constructor, so an instance must exist before saveArticles runs.
 */
package com.ralrolor.mobihelp.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDao extends DataStore {
	/**
	 * Projection for the article queries; folder_name is left out and is read only by
	 * queryFolders.
	 */
	private static final String[] columns = new String[] { "_id", "folder_id",
			"title", "description" };

	/**
	 * Shared by all instances; each construction overwrites it with the application context.
	 */
	protected static Context context;

	public static final Uri CONTENT_URI = Uri
			.parse("sqlite://com.ralrolor.mobihelp.model/articles");

	public ArticleDao(Context context) {
		super(context);
		ArticleDao.context = context.getApplicationContext();
	}

	/**
	 * The folder id is bound as a selection argument; the caller closes the returned cursor, which
	 * is empty when nothing matches.
	 */
	public Cursor queryByFolder(String id) {
		SQLiteDatabase db = getDatabase();
		if (db instanceof SQLiteDatabase)
		{
			return SQLiteInstrumentation.query((SQLiteDatabase)db, "articles",
					columns, "folder_id=?", new String[] { id }, null, null, null);
		}
		else
		{
			return db.query("articles",
					columns, "folder_id=?", new String[] { id }, null, null, null);
		}
	}

	/**
	 * INSERT OR REPLACE keys on _id, so an article id saved again overwrites its row, and name
	 * becomes the folder_name of every row in the batch. A missing key throws JSONException before
	 * setTransactionSuccessful, so the whole batch rolls back, no notification is sent and the
	 * error is only logged.
	 */
	public void saveArticles(String name, JSONArray articles) {
		try {
			String sql = "INSERT OR REPLACE INTO articles(_id,folder_id,folder_name,title,description) VALUES (?,?,?,?,?);";
			SQLiteStatement insert = getDatabase().compileStatement(sql);
			getDatabase().beginTransaction();
			try {
				for (int i = 0; i < articles.length(); ++i) {
					JSONObject article = articles.getJSONObject(i);
					// The compiled statement is reused for every article, so its earlier bindings
					// are cleared first.
					insert.clearBindings();
					insert.bindString(1, article.getString("id"));
					insert.bindString(2, article.getString("folder_id"));
					insert.bindString(3, name);
					insert.bindString(4, article.getString("title"));
					insert.bindString(5, article.getString("description"));
					insert.execute();
				}
				getDatabase().setTransactionSuccessful();
			} finally {
				getDatabase().endTransaction();
				insert.close();
			}
			context.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (JSONException e) {
			Log.e("MOBIHELP", "Exception occured", e);
		}
	}

	public Cursor queryById(String id) {
		SQLiteDatabase db = getDatabase();
		if (db instanceof SQLiteDatabase)
		{
			return SQLiteInstrumentation.query((SQLiteDatabase)db, "articles",
					columns, "_id=?", new String[] { id }, null, null, null);
		}
		else
		{
			return db.query("articles",
					columns, "_id=?", new String[] { id }, null, null, null);
		}
	}

	/**
	 * A null where clause removes every article, and no observers are notified.
	 */
	public void deleteAll() {
		SQLiteDatabase db = getDatabase();
		if (db instanceof SQLiteDatabase)
		{
			SQLiteInstrumentation.delete((SQLiteDatabase)db, "articles", null, null);
		}
		else
		{
			db.delete("articles", null, null);
		}
	}

	public Cursor queryAll() {
		SQLiteDatabase db = getDatabase();
		if (db instanceof SQLiteDatabase)
		{
			return SQLiteInstrumentation.query((SQLiteDatabase)db, "articles",
					columns, null, null, null, null, null);
		}
		else
		{
			return db.query("articles",
					columns, null, null, null, null, null);
		}
	}

	/**
	 * DISTINCT applies to the pair, so a folder_id stored with two different names yields two
	 * rows; folder_id is renamed _id because CursorAdapter needs a column of that name.
	 */
	public Cursor queryFolders() {
		SQLiteDatabase db = getDatabase();
		if (db instanceof SQLiteDatabase)
		{
			return SQLiteInstrumentation.rawQuery((SQLiteDatabase)db,
					"SELECT DISTINCT folder_id AS _id, folder_name from articles", null);
		}
		else
		{
			return db.rawQuery(
					"SELECT DISTINCT folder_id AS _id, folder_name from articles", null);
		}
	}
}
