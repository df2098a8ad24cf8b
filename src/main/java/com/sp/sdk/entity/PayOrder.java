/*
 * Plain holder with a getter and setter for every field, filled step by step by the order code and
 * then handed to the game. Ids, names and amounts are kept as strings, exactly as sent and
 * received, and only status is numeric.
 */
package com.sp.sdk.entity;

/**
 * An order as the game's pay callback and MasterAPI see it; status is a StatusCode (PAYING, FAIL).
 */
public class PayOrder {
    /**
     * Kept as text, for example "6.00", so the amount is not converted between the game and the
     * server.
     */
    private String money;
    private String orderid;
    private String extendInfo;
    private String productid;
    private String productname;
    private String productdesc;
    /**
     * 0 until setStatus is called; it is compared with StatusCode values.
     */
    private int status;
    private String msg;
    private String result;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getProductdesc() {
        return productdesc;
    }

    public void setProductdesc(String productdesc) {
        this.productdesc = productdesc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
