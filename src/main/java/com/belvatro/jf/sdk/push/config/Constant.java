/*
 * Base addresses of the dispatch server, one for release and one for test; a request adds appId,
 * platform and sdk as query parameters.
 */
package com.belvatro.jf.sdk.push.config;

/**
 * File description: 调度服务器地址（"?appId=…"拼接在后面）
 */
public class Constant {

     public static final String DISPATCH_FORMAL_DOMAIN = "http://dispatch.example/push/dispatch";
     public static final String DISPATCH_TEST_DOMAIN   = "http://dispatch-test.example/push/dispatch";
}
