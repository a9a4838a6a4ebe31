package com.selbedex.android.chat;

/**
 * Events from the chat list: a product was tapped (by slug), the list wants to scroll to its end,
 * or a message that failed to send is to be sent again.
 */
public interface ItemClickCallback {
    void itemClick(String slug);

    void scrolltobottom();

    void retry(Chats.Inputs data);
}
