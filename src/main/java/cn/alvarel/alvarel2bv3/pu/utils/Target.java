package cn.alvarel.alvarel2bv3.pu.utils;

/**
 * The push service a message came through or a device uses.
 */
public enum Target {
    JPUSH, MIUI, EMUI
}
