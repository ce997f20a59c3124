package com.bridaria.ringstudio.utils;

/**
 * Compile-time switch for debug logging. Because it is final, code guarded by it is compiled out.
 */
public class LoggerConfig
{
    //turn ON true for debug
    public static final boolean ON = false;
}
