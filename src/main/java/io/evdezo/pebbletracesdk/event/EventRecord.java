/*
 * Holds one named event with a tag, a VersionInfo and an extra text, all set through the
 * constructor and read through getters.
 */
package io.evdezo.pebbletracesdk.event;

public class EventRecord {
    public String name;

    public VersionInfo meta;

    public String extra;

    public String tag;

    public EventRecord(final String name, final String tag, final VersionInfo meta, final String extra) {
        this.name = name;
        this.meta = meta;
        this.extra = extra;
        this.tag = tag;

    }

    public String getName() {
        return name;
    }

    public VersionInfo getMeta() {
        return meta;
    }

    public String getExtra() {
        // Null extra is swapped for an empty string on each read, so this getter never returns
        // null.
        if (extra == null) {
            this.extra = "";
        }
        return extra;
    }

    public String getTag() {
        return tag;
    }
}
