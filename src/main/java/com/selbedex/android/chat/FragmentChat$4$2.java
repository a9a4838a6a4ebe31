package com.selbedex.android.chat;

import android.view.View;

/**
 * The action button while nothing is typed: takes a spoken message.
 */
class FragmentChat$4$2 implements View.OnClickListener {
    final FragmentChat$4 this$1;

    FragmentChat$4$2(FragmentChat$4 watcher) {
        this.this$1 = watcher;
    }

    @Override
    public void onClick(View v) {
        this.this$1.this$0.startVoiceInput();
    }
}
