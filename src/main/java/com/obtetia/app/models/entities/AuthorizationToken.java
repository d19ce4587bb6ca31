/*
 * Serializable holder for a user id with its auth token, refresh token and expiry; it has no
 * logic, only a constructor that fills all four fields, an empty one, and a getter and setter for
 * each field.
 */
package com.obtetia.app.models.entities;

import java.io.Serializable;
import java.util.Date;

public class AuthorizationToken implements Serializable {

    private long userId;
    private String authToken;
    private String refreshToken;
    /**
     * A Date, so it holds the moment the token expires rather than a length of time.
     */
    private Date expiresIn;

    public AuthorizationToken() {
    }

    public AuthorizationToken(long userId, String authToken, String refreshToken, Date expiresIn) {
        this.userId = userId;
        this.authToken = authToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
    }

    public long getUserId() {
        return userId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Date getExpiresIn() {
        return expiresIn;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setExpiresIn(Date expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
