package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A bank card or third-party pay account (alipay / wechatpay) of the user.
 */
public class BankCard implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    /** Account type code, e.g. "alipay" or "wechatpay". */
    public String type;
    public String typeName;
    public String ownerName;
    public String account;
    /** 1 for the default card, 0 otherwise. */
    public int isDefault;
    public String card;
    public String logoUrl;
    public String mainBank;
}
