package com.selbedex.android.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.selbedex.android.R;
import com.selbedex.android.fragment.SelbedexFragment;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.view.CrashLessLinearLayoutManager;

import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stylist chat: the conversation so far is loaded from the server, the user's messages are
 * sent to it and its replies (text or rows of products) are added below. A message that could
 * not be sent is marked, and tapping it sends it again. The action button sends the typed text,
 * or with no text takes a spoken message (ActionButtonWatcher switches between the two).
 */
public class FragmentChat extends SelbedexFragment implements ItemClickCallback, HttpCon.HttpConCallback<Chats> {

    static final int SPEECH_REQUEST = 41;

    ImageView actionButton;
    EditText input;
    private RecyclerView recyclerView;
    private final Chats chats = new Chats();
    private ChatAdapter adapter;
    private ItemClickCallback callback;

    public void setCallback(ItemClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.chat_recycler);
        recyclerView.setLayoutManager(new CrashLessLinearLayoutManager(getActivity()));
        adapter = new ChatAdapter(getActivity(), chats);
        adapter.setCallback(this);
        recyclerView.setAdapter(adapter);
        input = (EditText) view.findViewById(R.id.chat_input);
        actionButton = (ImageView) view.findViewById(R.id.chat_action);
        ActionButtonWatcher watcher = new ActionButtonWatcher(this);
        input.addTextChangedListener(watcher);
        watcher.onTextChanged("", 0, 0, 0);
        HttpCon.getInstance().get(Uri.parse(URLs.HOST + "chat/messages.json"), this, Chats.class);
        return view;
    }

    /**
     * Adds a message to the end of the conversation and scrolls to it.
     */
    public void addChat(String align, String text, String slug, List<ChatQuestions.Options> options,
                        boolean multiSelect, boolean error) {
        String time = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date());
        Chats.Inputs message = new Chats.Inputs(text, time, slug, align, multiSelect, options);
        message.setError(error);
        chats.getInputs().add(message);
        showLatest();
    }

    private void showLatest() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Sends the typed text (called by the send button, SendClickListener).
     */
    void sendTyped() {
        String text = input.getText().toString().trim();
        if (!text.isEmpty()) {
            input.setText("");
            addChat("RIGHT", text, null, null, false, false);
            send(chats.getInputs().get(chats.getInputs().size() - 1));
        }
    }

    /**
     * Asks for a spoken message (called by the mic button, MicClickListener); the words come back
     * in onActivityResult and go into the text field.
     */
    void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, SPEECH_REQUEST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SPEECH_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                input.setText(results.get(0));
            }
        }
    }

    private void send(Chats.Inputs message) {
        message.setRetry(true);
        adapter.notifyDataSetChanged();
        JSONObject params = new JSONObject();
        try {
            params.put("text", message.getText());
            // The language chosen in the chat settings, else the device's.
            params.put("lang", SharedPref.getInstance().getPref("chat_language", Locale.getDefault().getLanguage()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpCon.getInstance().post(Uri.parse(URLs.HOST + "chat/send_message.json"), params, this, Chats.class);
    }

    /**
     * The server's answer to a load or a send: the messages being sent have arrived, and the
     * messages it returns are added.
     */
    @Override
    public void success(int code, Chats reply, Request request) {
        for (Chats.Inputs message : chats.getInputs()) {
            message.setRetry(false);
        }
        if (reply != null) {
            chats.getInputs().addAll(reply.getInputs());
        }
        showLatest();
    }

    @Override
    public void error(int code) {
        failed();
    }

    @Override
    public void failed() {
        for (Chats.Inputs message : chats.getInputs()) {
            if (message.isRetry()) {
                message.setRetry(false);
                message.setError(true);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void itemClick(String slug) {
        if (callback != null) {
            callback.itemClick(slug);
        }
    }

    @Override
    public void scrolltobottom() {
        showLatest();
    }

    @Override
    public void retry(Chats.Inputs data) {
        send(data);
    }

    static class ActionButtonWatcher implements TextWatcher {
        final FragmentChat fragment;

        ActionButtonWatcher(FragmentChat fragment) {
            this.fragment = fragment;
        }

        public void afterTextChanged(Editable editable) {}

        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

        // switches the action button between send (text entered) and mic (empty input)
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // Whitespace-only input counts as empty and keeps the mic button. The listener is replaced on
            // each change, so the button's action always matches its icon.
            if (!sequence.toString().trim().isEmpty()) {
                this.fragment.actionButton.setImageResource(R.drawable.ic_send_white_24dp);
                this.fragment.actionButton.setOnClickListener(new SendClickListener(this));
                return;
            } 
            this.fragment.actionButton.setImageResource(R.drawable.ic_mic_white_24dp);
            this.fragment.actionButton.setOnClickListener(new MicClickListener(this));
        }
    }

    /**
     * The action button while text is typed: sends it.
     */
    static class SendClickListener implements View.OnClickListener {
        final ActionButtonWatcher watcher;

        SendClickListener(ActionButtonWatcher watcher) {
            this.watcher = watcher;
        }

        @Override
        public void onClick(View v) {
            this.watcher.fragment.sendTyped();
        }
    }

    /**
     * The action button while nothing is typed: takes a spoken message.
     */
    static class MicClickListener implements View.OnClickListener {
        final ActionButtonWatcher watcher;

        MicClickListener(ActionButtonWatcher watcher) {
            this.watcher = watcher;
        }

        @Override
        public void onClick(View v) {
            this.watcher.fragment.startVoiceInput();
        }
    }
}
