package com.branoro.mdlink;

/**
 * 设备信息
 */
public class DeviceInfo {
	/** 设备序列号 */
	public String sn;
	/** 设备型号 */
	public String model;
}
