/*
 * Stand-in for Google Maps' RuntimeRemoteException (play-services-maps is not served here): thrown
 * when a call to the remote service fails. The stand-in Places look-up throws it when it found no
 * place for an id.
 */
package com.google.android.gms.maps.model;

public final class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(String message) {
        super(message);
    }
}
