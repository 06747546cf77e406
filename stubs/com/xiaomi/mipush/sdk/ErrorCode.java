package com.xiaomi.mipush.sdk;

/**
 * Stand-in for the Xiaomi push result codes (com.xiaomi.mipush.sdk.ErrorCode): only SUCCESS.
 */
public class ErrorCode {

    public static final int SUCCESS = 0;
}
