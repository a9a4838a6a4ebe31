/*
 * Collects objects into a fixed-size array in slot order; add hands back a copy once the last slot
 * is filled, then wraps to slot zero.
 */
package com.evlanix.android.stats;

public class LimitBuffer {

	Object[] buffer;
	int pointer = 0;

	public LimitBuffer(int limit) {
		buffer = new Object[limit];
	}

	public Object[] add(Object o) {
		int length = buffer.length;
		buffer[pointer++] = o;
		Object[] arr = null;
		if (pointer >= length) {
			arr = buffer.clone();
			pointer = 0;
		}

		return arr;
	}

	public Object[] flush() {
		pointer = 0;
		Object[] arr = buffer.clone();
		return arr;
	}

    public Object[] getBufferData(){
        return buffer.clone();
    }
}
