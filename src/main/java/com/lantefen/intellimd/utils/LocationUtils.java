/*
 * Drives the location client held by App and publishes the latest fix in static fields.
 * requestLocation clears the coordinates, registers MyLocationListener, applies the options from
 * initLocation and starts the client. The listener copies each fix into the static fields. A
 * watcher thread polls them until a fix with a city arrives or 20 seconds pass, then stops the
 * client and reports through the single LocationListener.
 */
package com.lantefen.intellimd.utils;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.lantefen.intellimd.App;

public class LocationUtils {

	public static final String GCJ02 = "gcj02";
	public static final String BD09 = "bd09";
	public static final String BD09LL = "bd09ll";
	
	/**
	 * Written by MyLocationListener and polled by the watcher thread of requestLocation; volatile
	 * so the watcher sees new values.
	 */
	public static volatile String sProvince = "";
	public static volatile String sCity = "";
	public static volatile String sDistrict = "";
	public static volatile double sLatitude;
	public static volatile double sLongitude;
	private static LocationUtils sLocationUtils;
	private static final byte[] lock = new byte[0];

	private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
	// 可选，设置返回经纬度坐标类型
	private String coorType = GCJ02;

	private LocationUtils() {
	}

	public static synchronized LocationUtils getInstance() {
		if (sLocationUtils == null) {
			synchronized (lock) {
				if (sLocationUtils == null) {
					sLocationUtils = new LocationUtils();
				}
			}
		}
		return sLocationUtils;
	}

	/** 初始化位置 */
	public void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(locationMode);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType(coorType);// 可选，默认gcj02，设置返回的定位结果坐标系
		int span = 1000;

		// With a 1000 ms span the client keeps reporting until it is stopped, which the watcher
		// thread does when it finishes.
		option.setScanSpan(span);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的

		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要

		option.setOpenGps(true);// 可选，默认false,设置是否使用gps

		option.setLocationNotify(true);// 可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果

		option.setIgnoreKillProcess(true);// 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死

		option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤

		option.setIsNeedLocationDescribe(true);// 可选，是否需要位置描述信息，默认为不需要，即参数为false

		option.setIsNeedLocationPoiList(true);// 可选，是否需要周边POI信息，默认为不需要，即参数为false

		// requestLocation applies these options before starting the client.
		App.getInstance().mLocationClient.setLocOption(option);
	}

	public void startLocation() {
		App.getInstance().mLocationClient.start();
	}

	public void stopLocation() {
		App.getInstance().mLocationClient.stop();
	}

	/**
	 * 实现实位回调监听
	 */
	public BDLocationListener mLocationListener = new MyLocationListener();

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				sLongitude = location.getLongitude();
				sLatitude = location.getLatitude();
				sProvince = location.getProvince();
				sCity = location.getCity();
				sDistrict = location.getDistrict();
				// The watcher thread of requestLocation tells locationSuccess, once.
			}
		}
	}

	public LocationListener locationListener;

	/**
	 * Only one listener is held and a later call replaces it; its methods are called from the
	 * watcher thread.
	 */
	public void setLocationListener(LocationListener locationListener){
		this.locationListener = locationListener;
	}

	public interface LocationListener {

		public void locationSuccess();

		public void locationFail();

		public void locationError();

	}

	public void requestLocation(){
		sLatitude = sLongitude = 0; // a fix of an earlier request is not this one's
		App.getInstance().mLocationClient.registerLocationListener(mLocationListener);
		initLocation();
		startLocation();
		// The extra immediate request is sent only if the client already reports itself started.
		if (null != App.getInstance().mLocationClient && App.getInstance().mLocationClient.isStarted()) {
			App.getInstance().mLocationClient.requestLocation();
		}
		//定位超时及成功监听
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean done = false;
				int timeOut = 0;
				// Polls every 200 ms, so the 20000 ms limit is reached after 100 polls. Success
				// needs a positive latitude and longitude and a non-empty city. A timeout calls
				// locationFail and an interruption calls locationError, each at most once, after
				// which the loop ends.
				while (!done) {
					try {
						Thread.sleep(200);
						timeOut += 200;
						if (timeOut >= 20000) {
							if(locationListener != null){
								locationListener.locationFail();
							}
							done = true;
							App.getInstance().mLocationClient.unRegisterLocationListener(mLocationListener);
							App.getInstance().mLocationClient.stop();
						} else if (sLatitude > 0 && sLongitude > 0 && !TextUtils.isEmpty(sCity)) {
							done = true;
							App.getInstance().mLocationClient.unRegisterLocationListener(mLocationListener);
							App.getInstance().mLocationClient.stop();
							if(locationListener != null){
								locationListener.locationSuccess();
							}


						}
					} catch (InterruptedException e) {
						if(locationListener != null){
							locationListener.locationError();
						}
						done = true;
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
}
