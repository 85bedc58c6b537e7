package com.transsion.passort.lib.mode;

/**
 * The frame of every server answer: a status code (10000 is success) and a message.
 */
public class BaseMode {
    public int code;
    public String msg;
}
