/*
 * Holds the global switch that turns NetworkMonitor's debug logging on or off.
 */
package com.branoro.foundation;

public class Config {
    /**
     * 调试信息开关，当为true时会通过Log输出调试信息
     */
    public static boolean LOGGABLE = false;
}
