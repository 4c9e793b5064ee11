// Stands in for the real-name verification service's RPEventListener (com.alibaba.security.realidentity).
package com.alibaba.security.realidentity;

public interface RPEventListener {

    void onFinish(RPResult auditResult, String code, String msg);
}
