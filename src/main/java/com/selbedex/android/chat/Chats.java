package com.selbedex.android.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a stylist chat, oldest first.
 */
public class Chats {
    private List<Inputs> inputs = new ArrayList<>();

    public List<Inputs> getInputs() {
        return inputs;
    }

    /**
     * One message. align is "LEFT" (from the stylist), "RIGHT" (from the user) or "CAROUSEL" (a
     * row of options); error marks a message that failed to send, retry one being sent again.
     */
    public static class Inputs {
        private String text;
        private String time;
        private String slug;
        private String align;
        private boolean multi_select;
        private boolean error;
        private boolean retry;
        private List<ChatQuestions.Options> options;

        public Inputs(String text, String time, String slug, String align, boolean multi_select,
                      List<ChatQuestions.Options> options) {
            this.text = text;
            this.time = time;
            this.slug = slug;
            this.align = align;
            this.multi_select = multi_select;
            this.options = options;
        }

        public String getText() {
            return text;
        }

        public String getTime() {
            return time;
        }

        public String getSlug() {
            return slug;
        }

        public String getAlign() {
            return align;
        }

        public boolean isMulti_select() {
            return multi_select;
        }

        public boolean isError() {
            return error;
        }

        public void setError(boolean error) {
            this.error = error;
        }

        public boolean isRetry() {
            return retry;
        }

        public void setRetry(boolean retry) {
            this.retry = retry;
        }

        public List<ChatQuestions.Options> getOptions() {
            return options;
        }
    }
}
