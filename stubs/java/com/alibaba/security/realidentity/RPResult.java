// Stands in for the real-name verification service's RPResult (com.alibaba.security.realidentity).
package com.alibaba.security.realidentity;

public enum RPResult {
    AUDIT_PASS("认证通过"), AUDIT_FAIL("认证不通过"), AUDIT_NOT("未认证");

    public final String message;

    RPResult(String message) {
        this.message = message;
    }
}
