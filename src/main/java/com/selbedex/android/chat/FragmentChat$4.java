package com.selbedex.android.chat;

import android.text.Editable;
import android.text.TextWatcher;

import com.selbedex.android.R;

class FragmentChat$4 implements TextWatcher {
  final FragmentChat this$0;
  
  FragmentChat$4(FragmentChat chat) {
    this.this$0 = chat;
  }
  
  public void afterTextChanged(Editable editable) {}
  
  public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
  
  // switches the action button between send (text entered) and mic (empty input)
  public void onTextChanged(CharSequence sequence, int start, int before, int count) {
    // Whitespace-only input counts as empty and keeps the mic button. The listener is replaced on
    // each change, so the button's action always matches its icon.
    if (!sequence.toString().trim().isEmpty()) {
      this.this$0.actionButton.setImageResource(R.drawable.ic_send_white_24dp);
      this.this$0.actionButton.setOnClickListener(new FragmentChat$4$1(this));
      return;
    } 
    this.this$0.actionButton.setImageResource(R.drawable.ic_mic_white_24dp);
    this.this$0.actionButton.setOnClickListener(new FragmentChat$4$2(this));
  }
}
