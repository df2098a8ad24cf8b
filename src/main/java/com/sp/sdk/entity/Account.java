/*
 * Holds a saved login. The name is fixed when the object is built, while the password and type can
 * change later; type stays null until it is set.
 */
package com.sp.sdk.entity;

/**
 * An account saved on this device; type "1" marks one that has logged in or registered here.
 */
public class Account {
    private String userName;
    private String password;
    private String type;

    public Account(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
