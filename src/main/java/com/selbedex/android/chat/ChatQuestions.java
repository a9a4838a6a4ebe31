package com.selbedex.android.chat;

/**
 * A question the stylist chat asks, with the options offered as answers.
 */
public class ChatQuestions {

    /**
     * An answer option: its text, its image, the slug of what it opens, and whether the user has
     * picked it.
     */
    public static class Options {
        private String text;
        private String img;
        private String slug;
        private boolean selected;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getText() {
            return text;
        }

        public String getImg() {
            return img;
        }

        public String getSlug() {
            return slug;
        }
    }
}
