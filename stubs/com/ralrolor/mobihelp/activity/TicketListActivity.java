// Stand-in for the help-desk SDK's TicketListActivity (com.ralrolor.mobihelp.activity): lists the
// tickets kept in the SDK's database, shows a ticket's notes and lets the user add one. No agent
// answers here, so added notes stay pending on the device.
package com.ralrolor.mobihelp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ralrolor.mobihelp.model.Note;
import com.ralrolor.mobihelp.storage.TicketDao;
import com.ralrolor.mobihelp.util.SdkUtils;

import org.json.JSONObject;

import java.util.Date;
import java.util.List;

public class TicketListActivity extends Activity {
    private TicketDao ticketDao;
    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Conversations");
        ticketDao = new TicketDao(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button newButton = new Button(this);
        newButton.setText("New conversation");
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TicketListActivity.this, FeedbackActivity.class));
            }
        });
        layout.addView(newButton);
        TextView emptyView = new TextView(this);
        emptyView.setText("No conversations yet");
        layout.addView(emptyView);
        ListView listView = new ListView(this);
        listView.setEmptyView(emptyView);
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[]{"subject", "status"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showTicket(String.valueOf(id));
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.changeCursor(ticketDao.queryTickets());
    }

    @Override
    protected void onDestroy() {
        adapter.changeCursor(null);
        ticketDao.close();
        super.onDestroy();
    }

    private void showTicket(final String ticketId) {
        JSONObject ticket = ticketDao.getTicket(ticketId);
        if (ticket == null) {
            return;
        }
        ticketDao.markRead(ticketId);
        StringBuilder text = new StringBuilder(ticket.optString("description"));
        Cursor cursor = ticketDao.queryNotes(ticketId);
        List notes = TicketDao.toNoteList(cursor);
        cursor.close();
        for (Object item : notes) {
            Note note = (Note) item;
            text.append("\n\n").append(note.isIncoming() ? "Support: " : "You: ").append(note.getBody());
            if (note.isPending()) {
                text.append(" (not sent)");
            }
        }
        final EditText replyView = new EditText(this);
        replyView.setHint("Reply");
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView notesView = new TextView(this);
        notesView.setText(text);
        content.addView(notesView);
        content.addView(replyView);
        new AlertDialog.Builder(this)
                .setTitle(ticket.optString("subject"))
                .setView(content)
                .setPositiveButton("Reply", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addNote(ticketId, replyView.getText().toString().trim());
                    }
                })
                .setNegativeButton("Close", null)
                .show();
    }

    private void addNote(String ticketId, String body) {
        if (body.isEmpty()) {
            return;
        }
        Note note = new Note();
        note.setTicketId(ticketId);
        note.setBody(body);
        note.setCreatedAt(SdkUtils.toStoreDate(new Date()));
        note.setIncoming(false);
        note.setUnread(false);
        note.setPending(true);
        note.setRetry(false);
        note.setSource("0");
        ticketDao.saveNote(note);
        adapter.changeCursor(ticketDao.queryTickets());
    }
}
