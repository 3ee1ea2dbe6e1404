/*
 * Plain response holder with a success flag, message strings, payload and status.
 */
package com.telbera.meshequ.bean;

public class JsonResult {

    public Boolean success;
    public String msg;
    public String info;
    public String obj;
    public String status;//	status	String	1代表正常状态
}
