/*
 * Ledger row whose amount carries its sign inside the text, so the leading + or - has to be
 * handled when parsing before summing.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * One row of the me-coin log: what happened and the me-coins it added or took ("+600", "-300").
 */
public class MeCashRecordBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String content;
    public String amount;
    public String addTime;
}
