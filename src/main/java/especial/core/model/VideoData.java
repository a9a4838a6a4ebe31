package especial.core.model;

import java.io.Serializable;

/**
 * A video shown in the app, with its channel and publishing date.
 */
public class VideoData implements Serializable {

    private String video_id;
    private String title;
    private String description;
    private String channel_id;
    private String link;
    private String published_at;

    public String getVideo_id() {
        return video_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getLink() {
        return link;
    }

    public String getPublished_at() {
        return published_at;
    }
}
