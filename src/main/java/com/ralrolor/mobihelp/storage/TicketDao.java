/*
 * Stores support tickets and their notes in SQLite: tickets come from JSON through saveTicket and
 * updateTicket, server notes through saveNotes, and locally written notes through saveNote. Adding
 * notes recomputes a ticket's updated_at from its latest note, which drives the updated_at DESC
 * order of queryTickets. Note flags are stored as 0 or 1 and turned back into Note objects by
 * toNoteList, which reads columns by their position in NOTE_COLUMNS. Only saveNote and saveTicket
 * call notifyChange; the other writes change data without telling observers.
 */
package com.ralrolor.mobihelp.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.ralrolor.mobihelp.model.Note;
import com.ralrolor.mobihelp.util.AttachmentHelper;
import com.ralrolor.mobihelp.util.SdkUtils;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketDao extends DataStore {
    public static final Uri TICKETS_URI = Uri
            .parse("sqlite://com.ralrolor.mobihelp.model/tickets");

    public static final Uri NOTES_URI = Uri
            .parse("sqlite://com.ralrolor.mobihelp.model/notes");

    /**
     * toNoteList reads this projection by index, as the trailing numbers show, so reordering or
     * inserting a column here shifts every field it fills.
     */
    public static final String[] NOTE_COLUMNS = new String[]{"_id",//0
            "note_id",//1
            "created_at",//2
            "body",//3
            "incoming",//4
            "unread",//5
            "pending",//6
            "source",//7
            "retry",//8
            "ticket_id",//9
            "attachment_file_path" //10
    };


    /**
     * Application context, used for change notifications and for fetching attachments in
     * saveNotes.
     */
    private Context context;

    public TicketDao(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    /**
     * Reads from the cursor's current position to its end and leaves the cursor open for the
     * caller to close; a null or closed cursor gives an empty list. A flag becomes true only when
     * its column holds exactly 1, so 0 or 2 read as false.
     */
    public static List toNoteList(Cursor cursor) {
        List notes = new ArrayList();

        if (cursor != null && !cursor.isClosed()) {
            while (cursor.moveToNext()) {
                Note note = new Note();
                note.setId(cursor.getString(0));
                note.setNoteId(cursor.getString(1));
                note.setTicketId(cursor.getString(9));
                note.setBody(cursor.getString(3));
                note.setCreatedAt(cursor.getString(2));
                note.setIncoming(cursor.getInt(4) == 1 ? true : false);
                note.setPending(cursor.getInt(6) == 1 ? true : false);
                note.setUnread(cursor.getInt(5) == 1 ? true : false);
                note.setSource(cursor.getString(7));
                note.setRetry(cursor.getInt(8) == 1 ? true : false);
                note.setAttachmentFilePath(cursor.getString(10));
                notes.add(note);
            }
        }
        return notes;
    }

    /**
     * Sets updated_at to the latest created_at among the ticket's notes; ticketId fills both
     * placeholders, once for the notes subquery and once for the ticket row.
     */
    private void updateTicketTimestamp(String ticketId) {
        String query = "UPDATE tickets SET updated_at = (SELECT max(created_at) FROM notes WHERE ticket_id = ?) WHERE _id = ?";
        Object[] args = new Object[]{ticketId, ticketId};
        SQLiteDatabase db = getDatabase();
        if (db instanceof SQLiteDatabase)
        {
            SQLiteInstrumentation.execSQL((SQLiteDatabase)db, query, args);
        }
        else
        {
            db.execSQL(query, args);
        }
    }

    /**
     * Inserts the public notes of one ticket that are not stored yet and returns how many it
     * inserted, or 0 after any failure. Example: three notes, one with private "true" and one
     * whose id is already stored, return 1. Each array element must wrap its fields in a "note"
     * object.
     */
    public int saveNotes(JSONArray notes, String ticketId) {
        // getNoteIds does not filter by ticket, so a note id stored under any ticket counts as
        // already present.
        Set existingNoteIds = getNoteIds(ticketId);
        int notesInserted = 0;
        String sql = "INSERT OR REPLACE INTO notes(note_id,ticket_id,created_at,body,unread,pending,incoming,source,retry,attachment_file_path) VALUES (?,?,?,?,?,?,?,?,?,?);";
        SQLiteStatement insert = getDatabase().compileStatement(sql);
        try {
            getDatabase().beginTransaction();
            for (int i = 0; i < notes.length(); ++i) {
                JSONObject note = notes.getJSONObject(i);

                JSONObject noteObject = (JSONObject) note.get("note");

                // private is compared as text, so only the exact string false lets a note through;
                // a missing key throws and ends the whole batch.
                if (noteObject.getString("private").equals("false")) {
                    if (!existingNoteIds.contains(noteObject.getString("id"))) {
                        // Counted before binding; if a later step throws, the catch block resets
                        // the count to 0 anyway.
                        notesInserted++;
                        // Clearing resets slot 10 to NULL, so a note without a fetched attachment
                        // does not inherit the previous note's path.
                        insert.clearBindings();
                        boolean incoming = noteObject.getString("incoming")
                                .equalsIgnoreCase("true");

                        insert.bindString(1, noteObject.getString("id"));
                        insert.bindString(2, ticketId);
                        insert.bindString(3, SdkUtils.formatDate(noteObject
                                .getString("created_at")));
                        insert.bindString(4, noteObject.getString("body"));
                        // unread is the inverse of incoming: a note whose incoming reads true in
                        // any case is stored with unread 0 and incoming 1, any other note with
                        // unread 1 and incoming 0.
                        insert.bindString(5, incoming ? "0" : "1");
                        // Notes from the server are stored as neither pending nor marked for
                        // retry.
                        insert.bindString(6, "0");
                        insert.bindString(7, incoming ? "1" : "0");
                        insert.bindString(8,
                                String.valueOf(noteObject.getInt("source")));
                        insert.bindString(9, "0");

                        // Only incoming notes look at attachments, and only at the first one; it
                        // is downloaded when a context exists and AttachmentHelper accepts the
                        // URL, and a null result leaves the column NULL.
                        if (incoming) {
                            JSONArray attachments = noteObject
                                    .getJSONArray("attachments");
                            String attachmentFile = null;
                            if (attachments.length() > 0) {
                                JSONObject attachment = attachments
                                        .getJSONObject(0);
                                String attachmentUrl = attachment
                                        .getString("attachment_url");
                                if (context != null && AttachmentHelper.isSupported(attachmentUrl))
                                    attachmentFile = AttachmentHelper.fetchAttachment(
                                            context, attachmentUrl);

                            }

                            if (attachmentFile != null)
                                insert.bindString(10, attachmentFile);
                        }

                        insert.execute();
                    }
                }
            }
            // The timestamp update still runs inside this transaction and is committed by
            // endTransaction; it is skipped when nothing was inserted.
            getDatabase().setTransactionSuccessful();
            if (notesInserted > 0)
                updateTicketTimestamp(ticketId);
        } catch (Exception e) {
            Log.d("MOBIHELP", e.getMessage());
            notesInserted = 0;
        } finally {
            // Ends the transaction and releases the compiled statement on every path, including
            // failures.
            getDatabase().endTransaction();
            insert.close();
        }
        return notesInserted;
    }

    /**
     * A Note with a non-empty id updates the row whose _id it holds and returns that id, and a
     * non-numeric id throws NumberFormatException; otherwise a new row is inserted and its row id,
     * or -1 on failure, is returned. note_id is written only on the update path, and an empty
     * attachment path is left out, so an update keeps the stored one.
     */
    public long saveNote(Note note) {

        ContentValues values = new ContentValues();
        values.put("ticket_id", note.getTicketId());
        values.put("created_at", note.getCreatedAt());
        values.put("body", note.getBody());
        values.put("incoming", note.isIncoming() ? "1" : "0");
        values.put("pending", note.isPending() ? "1" : "0");
        values.put("unread", note.isUnread() ? "1" : "0");
        values.put("source", note.getSource());
        values.put("retry", note.isRetry() ? "1" : "0");

        if (note.getAttachmentFilePath() != null && !note.getAttachmentFilePath().isEmpty())
            values.put("attachment_file_path", note.getAttachmentFilePath());

        long noteId;
        SQLiteDatabase db = getDatabase();
        if (note.getId() != null && !note.getId().isEmpty()) {
            noteId = Long.parseLong(note.getId());
            values.put("note_id", note.getNoteId());
            // The where clause is built from the parsed long, so only a number reaches the SQL
            // text.
            String whereClause = "_id=" + noteId;
            if (db instanceof SQLiteDatabase)
            {
                SQLiteInstrumentation.update((SQLiteDatabase)db, "notes", values, whereClause, null);
            }
            else
            {
                db.update("notes", values, whereClause, null);
            }
        }
        else
        {
            if (db instanceof SQLiteDatabase)
            {
                noteId = SQLiteInstrumentation.insert((SQLiteDatabase)db, "notes", null, values);
            }
            else
            {
                noteId = db.insert("notes", null, values);
            }
        }

        // Runs on both paths so the ticket's updated_at follows its newest note before observers
        // of both URIs are told.
        updateTicketTimestamp(note.getTicketId());

        context.getContentResolver().notifyChange(TICKETS_URI, null);
        context.getContentResolver().notifyChange(NOTES_URI, null);
        return noteId;
    }

    /**
     * Inserts a new ticket keyed by display_id and returns 0 on success or -1 when the insert
     * fails, for example because that _id already exists; it does not return the row id. A missing
     * JSON key throws JSONException before the try block, and updated_at starts equal to
     * created_at until notes move it.
     */
    public long saveTicket(JSONObject ticket) throws JSONException {
        ContentValues values = new ContentValues();
        values.put("_id", ticket.getString("display_id"));
        values.put("status", ticket.getString("status_name"));
        values.put("subject", ticket.getString("subject"));
        values.put("description", ticket.getString("description"));
        String date = SdkUtils.formatDate(ticket.getString("created_at"));
        values.put("created_at", date);
        values.put("updated_at", date);
        values.put("user_id", ticket.getString("requester_id"));
        try {
            SQLiteDatabase db = getDatabase();
            long id;
            if (db instanceof SQLiteDatabase)
            {
                id = SQLiteInstrumentation.insert((SQLiteDatabase)db, "tickets", null, values);
            }
            else
            {
                id = db.insert("tickets", null, values);
            }
            // SQLiteDatabase.insert reports a failed insert, such as a duplicate key, as -1 rather
            // than throwing.
            if ( id != -1) {
                context.getContentResolver().notifyChange(TICKETS_URI, null);
                return 0;
            }
            Log.d("MOBIHELP", "Failed to insert existing ticket");
        } catch (Exception e) {
            Log.d("MOBIHELP", "Failed to insert existing ticket");
        }
        return -1;
    }

    /**
     * One ticket's notes in NOTE_COLUMNS order, oldest first, ready for toNoteList; the caller
     * closes the cursor.
     */
    public Cursor queryNotes(String ticketId) {
        String whereClause = "ticket_id=?";
        String[] whereArgs = new String[]{ticketId};
        SQLiteDatabase db = getDatabase();
        if (db instanceof SQLiteDatabase)
        {
            return SQLiteInstrumentation.query((SQLiteDatabase)db, "notes", NOTE_COLUMNS,
                    whereClause, whereArgs, null, null, "created_at ASC");
        }
        else
        {
            return db.query("notes", NOTE_COLUMNS,
                    whereClause, whereArgs, null, null, "created_at ASC");
        }
    }

    /**
     * id is the local _id, not the server note_id, and is written into the where clause as a long.
     */
    public void setRetry(long id, boolean retry) {
        ContentValues values = new ContentValues();
        values.put("retry", retry ? 1 : 0);
        String whereClause = "_id=" + id;
        SQLiteDatabase db = getDatabase();
        if (db instanceof SQLiteDatabase)
        {
            SQLiteInstrumentation.update((SQLiteDatabase)db, "notes", values, whereClause, null);
        }
        else
        {
            db.update("notes", values, whereClause, null);
        }
    }

    /**
     * Collects the note_id of every stored note, since ticketId is not part of the query; rows
     * inserted by saveNote carry no note_id and add null to the set.
     */
    public Set getNoteIds(String ticketId) {
        Cursor cursor = null;
        SQLiteDatabase db = getDatabase();
        if (db instanceof SQLiteDatabase)
        {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase)db, "notes",
                    new String[]{"note_id"}, null, null, null, null, null);
        }
        else
        {
            cursor = db.query("notes",
                    new String[]{"note_id"}, null, null, null, null, null);
        }
        HashSet set = new HashSet();
        while (cursor.moveToNext())
            set.add(cursor.getString(0));
        cursor.close();
        return set;
    }

    /**
     * Overwrites status, subject, description, created_at and user_id of the row with this
     * display_id and leaves updated_at to note activity. An unknown id changes no row, database
     * errors are only logged, and no observers are notified.
     */
    public void updateTicket(JSONObject ticket) throws JSONException {
        ContentValues values = new ContentValues();
        String ticketId = ticket.getString("display_id");
        values.put("status", ticket.getString("status_name"));
        values.put("subject", ticket.getString("subject"));
        values.put("description", ticket.getString("description"));
        values.put("created_at",
                SdkUtils.formatDate(ticket.getString("created_at")));
        values.put("user_id", ticket.getString("requester_id"));
        try {
            SQLiteDatabase db = getDatabase();
            if (db instanceof SQLiteDatabase)
            {
                SQLiteInstrumentation.update((SQLiteDatabase)db, "tickets", values, "_id=?",
                        new String[]{ticketId});
            }
            else
            {
                db.update("tickets", values, "_id=?",
                        new String[]{ticketId});
            }
        } catch (Exception e) {
            Log.e("MOBIHELP", "Failed to update existing ticket " + ticketId, e);
        }
    }

    /**
     * Most recently active tickets come first, because updated_at follows the newest note.
     */
    public Cursor queryTickets() {
        SQLiteDatabase db = getDatabase();
        if (db instanceof SQLiteDatabase)
        {
            return SQLiteInstrumentation.query((SQLiteDatabase)db, "tickets", new String[]{"_id", "subject", "description", "status",
                    "updated_at", "user_id"}, null, null, null, null, "updated_at DESC");
        }
        else
        {
            return db.query("tickets", new String[]{"_id", "subject", "description", "status",
                    "updated_at", "user_id"}, null, null, null, null, "updated_at DESC");
        }
    }

    /**
     * Clears unread on every note of the ticket without notifying, so observers see it only on
     * their next query.
     */
    public void markRead(String ticketId) {
        String query = "update notes set unread=0 where ticket_id = ?";
        Object[] args = new Object[]{ticketId};
        SQLiteDatabase db = getDatabase();
        if (db instanceof SQLiteDatabase)
        {
            SQLiteInstrumentation.execSQL((SQLiteDatabase)db, query, args);
        }
        else
        {
            db.execSQL(query, args);
        }
    }

    /**
     * Every stored ticket _id as text; the cursor is closed before returning.
     */
    public Set getTicketIds() {
        Cursor cursor = null;
        SQLiteDatabase db = getDatabase();
        if (db instanceof SQLiteDatabase)
        {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase)db, "tickets",
                    new String[]{"_id"}, null, null, null, null, null);
        }
        else
        {
            cursor = db.query("tickets",
                    new String[]{"_id"}, null, null, null, null, null);
        }
        HashSet set = new HashSet();
        while (cursor.moveToNext())
            set.add(cursor.getString(0));
        cursor.close();
        return set;
    }

    /**
     * Returns the first matching row converted by toJson, or null when no ticket has this id.
     */
    public JSONObject getTicket(String ticketId) {
        JSONObject ticket = null;
        Cursor cursor = null;
        SQLiteDatabase db = getDatabase();
        if (db instanceof SQLiteDatabase)
        {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase)db, "tickets",
                    new String[]{"_id", "status", "subject",
                            "description","created_at"}, "_id = ? ", new String[]{ ticketId }, null, null, null);
        }
        else
        {
            cursor = db.query("tickets",
                    new String[]{"_id", "status", "subject",
                            "description","created_at"}, "_id = ? ", new String[]{ ticketId }, null, null, null);
        }
        if (cursor.moveToNext()) {
            ticket = toJson(cursor);
        }
        cursor.close();
        return ticket;
    }

    /**
     * Maps ticket_id to its number of unread notes, both as strings, and tickets without unread
     * notes are absent. Example: ticket 7 with notes flagged unread 1, 1 and 0 yields the entry 7
     * to 2.
     */
    public Map countUnread() {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        if (db instanceof SQLiteDatabase)
        {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase)db, "notes",
                    new String[]{"ticket_id", "COUNT(1)"}, " unread = 1 ", null,
                    "ticket_id", null, null);
        }
        else
        {
            cursor = db.query("notes",
                    new String[]{"ticket_id", "COUNT(1)"}, " unread = 1 ", null,
                    "ticket_id", null, null);
        }
        Map map = new HashMap();
        while (cursor.moveToNext())
            map.put(cursor.getString(0), cursor.getString(1));
        cursor.close();
        return map;
    }

    /**
     * One-row cursor with the unread count over all tickets; the caller closes it.
     */
    public Cursor queryUnreadCount() {
        SQLiteDatabase db = getDatabase();
        if (db instanceof SQLiteDatabase)
        {
            return SQLiteInstrumentation.query((SQLiteDatabase)db, "notes",
                    new String[]{"COUNT(1)"}, " unread = 1 ", null, null, null, null);
        }
        else
        {
            return db.query("notes",
                    new String[]{"COUNT(1)"}, " unread = 1 ", null, null, null, null);
        }
    }

    /**
     * Notes flagged both pending and retry, oldest local _id first; the cursor is closed once
     * toNoteList has read it.
     */
    public List getPendingRetries() {
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        if (database instanceof SQLiteDatabase)
        {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase)database, "notes",
                    TicketDao.NOTE_COLUMNS,
                    "pending = 1 AND retry = 1 ", null, null, null,
                    "_id ASC ");
        }
        else
        {
            cursor = database.query("notes",
                    TicketDao.NOTE_COLUMNS,
                    "pending = 1 AND retry = 1 ", null, null, null,
                    "_id ASC ");
        }

        List pendingRetries = toNoteList(cursor);
        cursor.close();
        return pendingRetries;
    }
}
