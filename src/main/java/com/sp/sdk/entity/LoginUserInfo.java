/*
 * Gson fills the fields by name from the decrypted login answer. A missing key leaves 0, false or
 * null, and user is null when the answer has no user object. The nested User holds the account's
 * details, with the host and port kept as strings exactly as sent.
 */
package com.sp.sdk.entity;

/**
 * The server's answer to a login.
 */
public class LoginUserInfo {
    private int status;
    private String msg;
    private String sessionId;
    private long timestamp;
    private boolean registerDevice;
    private User user;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isRegisterDevice() {
        return registerDevice;
    }

    public User getUser() {
        return user;
    }

    /**
     * The account part of the answer; Gson maps each field from the key of the same name.
     */
    public static class User {
        private String username;
        private String idCard;
        private String wssHost;
        private String wssPort;
        private String token;
        private String phone;

        public String getUsername() {
            return username;
        }

        public String getIdCard() {
            return idCard;
        }

        public String getWssHost() {
            return wssHost;
        }

        public String getWssPort() {
            return wssPort;
        }

        public String getToken() {
            return token;
        }

        public String getPhone() {
            return phone;
        }
    }
}
