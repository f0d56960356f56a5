/*
 * Stand-in for Google Play services' AbstractDataBuffer (play-services-base is not served here): a
 * DataBuffer over a list held in memory.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDataBuffer<T> implements DataBuffer<T> {
    private final List<T> entries;

    protected AbstractDataBuffer(List<T> entries) {
        this.entries = new ArrayList<>(entries);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public T get(int position) {
        return entries.get(position);
    }

    @Override
    public void release() {
        entries.clear();
    }

    @Override
    public void close() {
        release();
    }
}
