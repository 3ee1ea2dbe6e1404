/*
 * Plain data holder with five public fields and no logic.
 */
package com.seldania.chat.bean;

//解析Json里的obj、success、msg 、status和info
public class CMJsonResult {
    public String obj;
    public Boolean success;
    public String msg;
    public String status;
    public String info;

}
