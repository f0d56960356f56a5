/*
 * Holds an access token, a refresh token and an expiry time as plain mutable fields; nothing here
 * checks or compares the expiry.
 */
package com.pelbevio.falijedan.model;

public class AuthCredentials {

    private String accessToken;
    private String refreshToken;
    private long expiryTime;

    public AuthCredentials(){}

    /**
     * expiryTime stays 0 after this constructor until setExpiryTime is called, so a zero can also
     * mean it was never set.
     */
    public AuthCredentials(String accessToken, String refreshToken) {
        this.accessToken  = accessToken;
        this.refreshToken = refreshToken;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

}
