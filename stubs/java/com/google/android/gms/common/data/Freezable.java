/*
 * Stand-in for Google Play services' Freezable (play-services-base is not served here): an entry of
 * a data buffer that can be copied out of it before the buffer is closed.
 */
package com.google.android.gms.common.data;

public interface Freezable<T> {
    T freeze();
}
