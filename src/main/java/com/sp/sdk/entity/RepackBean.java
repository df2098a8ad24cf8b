/*
 * Gson fills the /reward/config answer by field name, which is why the fields use the server's
 * snake_case keys; renaming a field drops its value without any error. Amounts are strings,
 * end_time is a long, and a list is null when the answer leaves it out.
 */
package com.sp.sdk.entity;

import java.util.List;

/**
 * The red-packet activity: its state, the prize pool, the player's total and the level and recharge
 * rewards (status 0 to do, 1 claimable, 2 claimed).
 */
public class RepackBean {
    private int status;
    /**
     * Kept apart from status, the state of the whole answer.
     */
    private int reward_status;
    private String total_reward;
    private String my_reward;
    private String description;
    private String cash_description;
    private long end_time;
    private List<LevelConfigBean> level_config;
    private List<PayConfigBean> pay_config;

    public int getStatus() {
        return status;
    }

    public int getReward_status() {
        return reward_status;
    }

    public String getTotal_reward() {
        return total_reward;
    }

    public String getMy_reward() {
        return my_reward;
    }

    public String getDescription() {
        return description;
    }

    public String getCash_description() {
        return cash_description;
    }

    public long getEnd_time() {
        return end_time;
    }

    public List<LevelConfigBean> getLevel_config() {
        return level_config;
    }

    public List<PayConfigBean> getPay_config() {
        return pay_config;
    }

    /**
     * One level-reward row: amount, level and day arrive as strings, status as an int.
     */
    public static class LevelConfigBean {
        private String amount;
        private String level;
        private String day;
        private int status;

        public String getAmount() {
            return amount;
        }

        public String getLevel() {
            return level;
        }

        public String getDay() {
            return day;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * One recharge-reward row: amount and money arrive as strings, status as an int.
     */
    public static class PayConfigBean {
        private String amount;
        private String money;
        private int status;

        public String getAmount() {
            return amount;
        }

        public String getMoney() {
            return money;
        }

        public int getStatus() {
            return status;
        }
    }
}
