package com.selbedex.android.stats;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

@EvdezoInclude
public class LimitBuffer {
    /**
     * Slots are not cleared when index resets, so older entries stay until overwritten.
     */
    Object[] buffer;
    int index = 0;

    public LimitBuffer(int size) {
        this.buffer = new Object[size];
    }

    // Returns a copy of the buffer once the added element fills it up, otherwise null
    public Object[] add(Object o) {
        Object[] ret = null;
        int size = buffer.length;
        buffer[index++] = o;
        if (index >= size) {
            ret = buffer.clone();
            index = 0;
        }
        return ret;
    }

    /**
     * Returns every slot, including stale or null ones, and restarts filling at slot 0.
     */
    public Object[] flush() {
        index = 0;
        return buffer.clone();
    }

    public Object[] getBufferData() {
        return buffer.clone();
    }
}
