package com.branoro.mdlink;

/**
 * 设备事件回调接口，回调均在主线程执行
 */
public interface IDeviceListener {
	/** 检测到设备（每次检测中每台设备回调一次） */
	void onDeviceDetected(DeviceInfo device);

	/** 设备已配网成功 */
	void onDeviceMatched(DeviceInfo device);

	/** 发生错误 */
	void onErrorOccurred(MDLinkException e);
}
