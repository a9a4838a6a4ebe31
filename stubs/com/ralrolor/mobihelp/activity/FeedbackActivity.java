// Stand-in for the help-desk SDK's FeedbackActivity (com.ralrolor.mobihelp.activity): writes a new
// ticket into the SDK's own database. The help desk cannot be reached from here, so the ticket
// stays on the device.
package com.ralrolor.mobihelp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralrolor.mobihelp.storage.TicketDao;
import com.ralrolor.mobihelp.util.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class FeedbackActivity extends Activity {
    private EditText subjectView;
    private EditText messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean feedbackOnly = getIntent().getBooleanExtra("DIRECT_FEEDBACK_ONLY", false);
        setTitle(feedbackOnly ? "Feedback" : "Contact us");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        subjectView = new EditText(this);
        subjectView.setHint("Subject");
        subjectView.setSingleLine(true);
        layout.addView(subjectView);
        messageView = new EditText(this);
        messageView.setHint(feedbackOnly ? "Your feedback" : "How can we help you?");
        messageView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageView.setMinLines(4);
        layout.addView(messageView);
        Button sendButton = new Button(this);
        sendButton.setText("Send");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        layout.addView(sendButton);
        setContentView(layout);
    }

    private void send() {
        String message = messageView.getText().toString().trim();
        if (message.isEmpty()) {
            messageView.setError("Please enter a message");
            return;
        }
        String subject = subjectView.getText().toString().trim();
        if (subject.isEmpty()) {
            subject = message.length() > 50 ? message.substring(0, 50) : message;
        }
        TicketDao ticketDao = new TicketDao(this);
        try {
            JSONObject ticket = new JSONObject();
            ticket.put("display_id", String.valueOf(nextTicketId(ticketDao)));
            ticket.put("status_name", "Open");
            ticket.put("subject", subject);
            ticket.put("description", message);
            ticket.put("created_at", SdkUtils.toServerDate(new Date()));
            ticket.put("requester_id", "0");
            if (ticketDao.saveTicket(ticket) == 0) {
                Toast.makeText(this, "Your message has been saved on this device", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this, "Your message could not be saved", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Log.e("MOBIHELP", "Could not build ticket", e);
        } finally {
            ticketDao.close();
        }
    }

    private static long nextTicketId(TicketDao ticketDao) {
        long max = 0;
        for (Object id : ticketDao.getTicketIds()) {
            max = Math.max(max, Long.parseLong(id.toString()));
        }
        return max + 1;
    }
}
