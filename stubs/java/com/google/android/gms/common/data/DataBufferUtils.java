/*
 * Stand-in for Google Play services' DataBufferUtils (play-services-base is not served here): copies
 * a buffer's entries out and closes it.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {
    private DataBufferUtils() {
    }

    public static <T, E extends Freezable<T>> ArrayList<T> freezeAndClose(DataBuffer<E> buffer) {
        ArrayList<T> frozen = new ArrayList<>(buffer.getCount());
        try {
            for (int i = 0; i < buffer.getCount(); i++) {
                frozen.add(buffer.get(i).freeze());
            }
        } finally {
            buffer.close();
        }
        return frozen;
    }
}
