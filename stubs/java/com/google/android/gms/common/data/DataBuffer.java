/*
 * Stand-in for Google Play services' DataBuffer (play-services-base is not served here): a list of
 * results that must be released after use. Releasable is play-services-basement's own.
 */
package com.google.android.gms.common.data;

import com.google.android.gms.common.api.Releasable;

public interface DataBuffer<T> extends Releasable {
    int getCount();

    T get(int position);

    void close();
}
