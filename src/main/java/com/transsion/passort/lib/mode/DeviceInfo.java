package com.transsion.passort.lib.mode;

/**
 * An answer with code 10005: the login has expired, and only the code and message count.
 */
public class DeviceInfo extends BaseMode {
}
