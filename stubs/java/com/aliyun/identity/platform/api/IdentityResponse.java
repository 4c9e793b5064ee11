// Stands in for the face verification service's IdentityResponse (com.aliyun.identity.platform.api).
package com.aliyun.identity.platform.api;

public class IdentityResponse {
    public int code;
    public String message;
}
