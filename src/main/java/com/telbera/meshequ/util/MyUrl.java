package com.telbera.meshequ.util;

/**
 * 服务器地址
 */
public class MyUrl {
    /** 服务器接口地址, used as MyUrl.IP + "xxxController.do?yyy" */
    public static String IP = "http://203.0.113.10:8080/";
}
