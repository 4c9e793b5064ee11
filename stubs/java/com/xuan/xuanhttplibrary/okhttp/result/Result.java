// Stands in for the app maker's HTTP helper (com.xuan.xuanhttplibrary): the reply envelope's code and message.
package com.xuan.xuanhttplibrary.okhttp.result;

public class Result {
    private int resultCode;
    private String resultMsg;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
