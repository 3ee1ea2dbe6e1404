/*
 * Maps a numeric order status to the Chinese label shown to users, using a chain of comparisons.
 */
package com.telbera.meshequ.activity.order;

/**
 * 订单状态转换工具类
 */

public class OrderStatusUtil {

    public static String getStatus(int statusInt){
        String status = "";//0 : 订单取消 1 : 待支付 3 : 待使用 4 : 待评论 5 : 已评论 6 : 买家申请退款 7 : 同意退款
        // Codes 2 and 13, and any code outside the range 0 to 14, return the empty string; 8 and 9
        // are the statuses that OrderReplyActivity sends.
        if(statusInt == 0){
            status = "订单取消";
        }else if(statusInt==1){
            status = "待支付";
        }else if(statusInt==2){
            status = "";
        }else if(statusInt==3){
            status = "待使用";
        }else if(statusInt==4){
            status = "待评论";
        }else if(statusInt==5){
            status = "已评论";
        }else if(statusInt==6){
            status = "买家申请退款";
        }else if(statusInt==7){
            status = "同意退款";
        }else if(statusInt==8){
            status = "卖家不同意退款";
        }else if(statusInt==9){
            status = "向平台申诉中";
        }else if(statusInt==10){
            status = "申诉不成功";
        }else if(statusInt==11){
            status = "申诉成功";
        }else if(statusInt==12){
            status = "已打款给商家";
        }else if(statusInt==14){
            status = "待买家确认";
        }
        return status;
    }
    

}
