/*
 * Single int balance, which stays 0 when unset.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * The user's me-coin balance.
 */
public class MyMeCoin implements Serializable {

    private static final long serialVersionUID = 1L;

    public int zhibobi;
}
