/*
 * Keeps the accounts as a Gson JSON list under the "accounts" preference, which is read afresh on
 * every call and written back whole. Each save removes the name and then appends the account, so
 * getLastLoginAccount simply takes the final entry. All reads and writes reach storage through
 * ActivityManager's Application, so they need setTopActivity to have run.
 */
package com.sp.sdk.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sp.sdk.entity.Account;
import com.sp.sdk.logic.Constant;

import java.util.Iterator;
import java.util.List;

/**
 * The accounts saved on this device, oldest first: saving one makes it the last login.
 */
public class CommonUtil {

    /**
     * An account that is already saved keeps its other fields, such as its type; only the password
     * changes.
     */
    public static void saveLoginAccount(Context context, String userName, String password, String from) {
        Account account = getLoginAccount(userName);
        if (account == null) {
            account = new Account(userName, password);
        } else {
            account.setPassword(password);
        }
        saveLoginAccount(account, from);
    }

    /** from names who saves it ("cslogin", "csregister"), for the log. */
    public static void saveLoginAccount(Account account, String from) {
        LogUtil.d(Constant.TAG, from + " saves " + account.getUserName());
        saveLoginAccount(account);
    }

    public static void saveLoginAccount(Account account) {
        List<Account> accounts = getNotDeleteAccounts();
        // remove drops every entry with this name, so duplicates cannot pile up: with a and b
        // saved, saving a again gives the list b, a.
        remove(accounts, account.getUserName());
        accounts.add(account);
        store(accounts);
    }

    public static Account getLoginAccount(String userName) {
        for (Account account : getNotDeleteAccounts()) {
            if (account.getUserName().equals(userName)) {
                return account;
            }
        }
        return null;
    }

    public static Account getLastLoginAccount() {
        List<Account> accounts = getNotDeleteAccounts();
        return accounts.isEmpty() ? null : accounts.get(accounts.size() - 1);
    }

    public static List<Account> getNotDeleteAccounts() {
        // Before anything is stored this yields "[]", an empty list, so getLoginAccount and
        // getLastLoginAccount both return null.
        String json = XPreferenceUtil.getPreference(context(), "accounts", "[]");
        return new Gson().fromJson(json, new TypeToken<List<Account>>() {
        }.getType());
    }

    public static void deleteLoginAccount(String userName) {
        List<Account> accounts = getNotDeleteAccounts();
        remove(accounts, userName);
        store(accounts);
    }

    /** Tells the player what is wrong with the name (6-20 letters, digits or _) or password (6-20, no spaces). */
    public static boolean checkFormat(Context context, String userName, String password) {
        // matches tests the whole string, so "abc_12345" passes while "abc 123" or a 21-character
        // name fails.
        if (!userName.matches("[A-Za-z0-9_]{6,20}")) {
            ToastUtils.toastShort(context, "账号须为6-20位字母、数字或下划线");
            return false;
        }
        if (!password.matches("\\S{6,20}")) {
            ToastUtils.toastShort(context, "密码须为6-20位，不能有空格");
            return false;
        }
        return true;
    }

    private static void remove(List<Account> accounts, String userName) {
        for (Iterator<Account> it = accounts.iterator(); it.hasNext(); ) {
            if (it.next().getUserName().equals(userName)) {
                it.remove();
            }
        }
    }

    private static void store(List<Account> accounts) {
        XPreferenceUtil.savePreference(context(), "accounts", new Gson().toJson(accounts));
    }

    private static Context context() {
        return ActivityManager.getInstance().getApplication();
    }
}
