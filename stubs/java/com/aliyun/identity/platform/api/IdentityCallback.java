// Stands in for the face verification service's IdentityCallback (com.aliyun.identity.platform.api).
package com.aliyun.identity.platform.api;

public interface IdentityCallback {

    boolean response(IdentityResponse response);
}
