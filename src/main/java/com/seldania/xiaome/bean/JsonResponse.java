package com.seldania.xiaome.bean;

public class JsonResponse {
    public int total;
    public int resultCode;//	resultCode	int	结果码 0正常请求，其他为异常（异常约定）
    /**
     * The payload stays an unparsed string, and it is only meaningful when resultCode is 0.
     */
    public String obj;
}
