/*
 * Built by the SDK and passed to the game's login callback. The example turns it into JSON with
 * Gson, so that output includes every field, even status, realAuth and msg, which have setters but
 * no getters. The timestamp is a long, the rest are strings, a boolean and an int.
 */
package com.sp.sdk.entity;

/**
 * What the game's login callback receives.
 */
public class LoginResult {
    private int status;
    private String username;
    private boolean realAuth;
    private String sessionId;
    private String token;
    private String msg;
    private long timestamp;

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setRealAuth(boolean realAuth) {
        this.realAuth = realAuth;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
