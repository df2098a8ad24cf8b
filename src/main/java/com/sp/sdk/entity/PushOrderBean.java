/*
 * Gson-filled answer holding a status, a message and the order ids as a list of strings.
 */
package com.sp.sdk.entity;

import java.util.List;

/**
 * The player's unfinished orders: their ids.
 */
public class PushOrderBean {
    private int status;
    private String msg;
    private List<String> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<String> getData() {
        return data;
    }
}
