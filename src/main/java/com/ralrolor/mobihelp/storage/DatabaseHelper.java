/*
 * Creates and opens the MobiHelp.db SQLite database at schema version 2 with four tables: tickets,
 * notes that reference tickets with cascading delete, articles, and retry_messages. An upgrade
 * first runs the per-version steps in migrate and then reruns onCreate, whose IF NOT EXISTS
 * statements add any missing table and leave existing ones untouched. onOpen turns foreign keys on
 * for writable connections, which the cascade on notes depends on. dropTables removes all four
 * tables.
 */
package com.ralrolor.mobihelp.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "MobiHelp.db";

	final DataStore	store;

	/**
	 * Package-private, so only classes of the storage package create the helper; SQLiteOpenHelper
	 * opens the file on the first request for a database, not here.
	 */
	DatabaseHelper(DataStore store, Context context)
	{
		super(context, DATABASE_NAME, null,DATABASE_VERSION);
		this.store = store;
	}

	/**
	 * Runs one step per version crossed: for old=1 and newVersion=2 the loop visits v=1 once and
	 * adds attachment_file_path to notes. A version without a case does nothing, and old equal to
	 * newVersion runs no step.
	 */
	private void migrate(SQLiteDatabase db, int old, int newVersion)
	{
		Log.i("MOBIHELP", "Migrating DB from version " + old + " to version " + newVersion);
		for (int v = old; v < newVersion; v++)
		{
			switch (v)
			{
				case 1:
					{
					if (db instanceof SQLiteDatabase)
					{
						SQLiteInstrumentation.execSQL((SQLiteDatabase)db, "ALTER TABLE notes ADD COLUMN attachment_file_path TEXT");
					}
					else
					{
						db.execSQL("ALTER TABLE notes ADD COLUMN attachment_file_path TEXT");
					}
				}
			}
		}
	}

	/**
	 * IF EXISTS lets each drop succeed when its table is absent, so the method can run on a partly
	 * created database.
	 */
	void dropTables(SQLiteDatabase db)
	{
		if (db instanceof SQLiteDatabase)
		{
			SQLiteInstrumentation.execSQL((SQLiteDatabase)db, "DROP TABLE IF EXISTS tickets");
		}
		else
		{
			db.execSQL("DROP TABLE IF EXISTS tickets");
		}
		
		
		if (db instanceof SQLiteDatabase)
		{
			SQLiteInstrumentation.execSQL((SQLiteDatabase)db, "DROP TABLE IF EXISTS notes");
		}
		else
		{
			db.execSQL("DROP TABLE IF EXISTS notes");
		}
		
		if (db instanceof SQLiteDatabase)
		{
			SQLiteInstrumentation.execSQL((SQLiteDatabase)db, "DROP TABLE IF EXISTS articles");
		}
		else
		{
			db.execSQL("DROP TABLE IF EXISTS articles");
		}
		
		if (db instanceof SQLiteDatabase)
		{
			SQLiteInstrumentation.execSQL((SQLiteDatabase)db, "DROP TABLE IF EXISTS retry_messages");
		}
		else
		{
			db.execSQL("DROP TABLE IF EXISTS retry_messages");
		}
		
	}
	
	/**
	 * IF NOT EXISTS on every table lets onUpgrade call this again without failing on tables that
	 * already exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// Creating Tickets Table
		if (db instanceof SQLiteDatabase)
		{
			SQLiteInstrumentation.execSQL((SQLiteDatabase)db, "CREATE TABLE IF NOT EXISTS tickets(_id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER not null,"
				+ "status TEXT not null,"
				+ "created_at DATE not null,"
				+ "updated_at DATE not null,"
				+ "subject TEXT not null,"
				+ "description TEXT not null)");
		}
		else
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS tickets(_id INTEGER PRIMARY KEY,"
					+ "user_id INTEGER not null,"
					+ "status TEXT not null,"
					+ "created_at DATE not null,"
					+ "updated_at DATE not null,"
					+ "subject TEXT not null,"
					+ "description TEXT not null)");
		}
		
		// Creating Ticket Notes Table
		if (db instanceof SQLiteDatabase)
		{
			// ticket_id cascades on delete only while foreign keys are on, which onOpen sets;
			// attachment_file_path stays nullable for notes without an attachment.
			SQLiteInstrumentation.execSQL((SQLiteDatabase)db, 	"CREATE TABLE IF NOT EXISTS notes(_id INTEGER PRIMARY KEY,"
					+ "note_id INTEGER,"
					+ "ticket_id INTEGER REFERENCES tickets ON DELETE CASCADE,"
					+ "created_at DATE not null,"
					+ "body TEXT not null,"
					+ "unread INTEGER not null,"
					+ "pending INTEGER not null,"
					+ "incoming INTEGER not null,"
					+ "source INTEGER not null,"
					+ "retry INTEGER not null,"
					+ "attachment_file_path TEXT)");
		}
		else
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS notes(_id INTEGER PRIMARY KEY,"
					+ "note_id INTEGER,"
					+ "ticket_id INTEGER REFERENCES tickets ON DELETE CASCADE,"
					+ "created_at DATE not null,"
					+ "body TEXT not null,"
					+ "unread INTEGER not null,"
					+ "pending INTEGER not null,"
					+ "incoming INTEGER not null,"
					+ "source INTEGER not null,"
					+ "retry INTEGER not null,"
					+ "attachment_file_path TEXT)");
		}
		
		//Creating Articles table
		
		if (db instanceof SQLiteDatabase)
		{
			SQLiteInstrumentation.execSQL((SQLiteDatabase)db, "CREATE TABLE IF NOT EXISTS articles(_id INTEGER PRIMARY KEY,"
				+ "folder_id INTEGER NOT NULL, "
				+ "folder_name TEXT NOT NULL,"
				+ "title TEXT not null,"
				+ "description TEXT not null)");
		}
		else
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS articles(_id INTEGER PRIMARY KEY,"
					+ "folder_id INTEGER NOT NULL, "
					+ "folder_name TEXT NOT NULL,"
					+ "title TEXT not null,"
					+ "description TEXT not null)");
		}
		
		//Creating retry messages table
		if (db instanceof SQLiteDatabase)
		{
			// created_at is INTEGER here, unlike the DATE columns of tickets and notes.
			SQLiteInstrumentation.execSQL((SQLiteDatabase)db, "CREATE TABLE IF NOT EXISTS retry_messages(_id INTEGER PRIMARY KEY, "
				+ "message BLOB not null ,"
				+ "message_name TEXT NOT NULL, "
				+ "created_at INTEGER NOT NULL)");
		}
		else
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS retry_messages(_id INTEGER PRIMARY KEY, "
					+ "message BLOB not null ,"
					+ "message_name TEXT NOT NULL, "
					+ "created_at INTEGER NOT NULL)");
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
	
		if (!db.isReadOnly()) 
		{
			// Enable foreign key constraints
			if (db instanceof SQLiteDatabase)
			{
				SQLiteInstrumentation.execSQL((SQLiteDatabase)db, "PRAGMA foreign_keys=ON;");
			}
			else
			{
				db.execSQL("PRAGMA foreign_keys=ON;");
			}
		}
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int old, int newVersion)
	{
    	// migrate must come first: the later CREATE TABLE IF NOT EXISTS skips a table that already
    	// exists, so an old notes table would otherwise stay without attachment_file_path.
    	migrate(db, old, newVersion);
		onCreate(db);
	}
}
