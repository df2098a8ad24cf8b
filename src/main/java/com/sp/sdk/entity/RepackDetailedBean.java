/*
 * Gson maps the /reward/detail answer by field name. Every claim's fields, timestamp and status
 * included, are kept as strings, and detail is null when the answer leaves it out.
 */
package com.sp.sdk.entity;

import java.util.List;

/**
 * The red packets the player has claimed.
 */
public class RepackDetailedBean {
    private int status;
    private List<DetailBean> detail;

    public int getStatus() {
        return status;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }

    public static class DetailBean {
        private String description;
        private String timestamp;
        private String amount;
        private String status;

        public String getDescription() {
            return description;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getAmount() {
            return amount;
        }

        public String getStatus() {
            return status;
        }
    }
}
