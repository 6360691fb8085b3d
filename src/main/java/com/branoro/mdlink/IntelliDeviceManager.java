package com.branoro.mdlink;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * 智能设备管理器：在当前WIFI的局域网内检测设备，或把WIFI名称和密码发给待配网的设备。
 * 通讯为UTF-8文本的UDP报文，端口取系统属性mdlink.port（默认48899），目标地址取mdlink.broadcast（默认为WIFI的广播地址）：
 * 检测发 "discover"，设备答 "device 序列号 型号"；配网发 "match" 换行 WIFI名称 换行 密码，设备入网后答 "matched 序列号 型号"。
 * 请求每秒重发一次，直到停止或得到应答。回调均在主线程执行。
 */
public class IntelliDeviceManager {
	private static final int DEFAULT_PORT = 48899;
	/** 应答等待时间，也是重发间隔 */
	private static final int RESEND_INTERVAL = 1000;

	private final Context context;
	private final IDeviceListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private UdpActor detector;
	private UdpActor matcher;

	public IntelliDeviceManager(Context context, IDeviceListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public boolean isDetecting() {
		return detector != null && detector.isRunning();
	}

	/**
	 * 开始检测设备
	 * @throws MDLinkException 未连接WIFI或无法通讯时（NetworkError）
	 */
	public void startDetecting() throws MDLinkException {
		stopDetecting();
		detector = new UdpActor("discover") {
			private final Set<String> found = new HashSet<String>();

			@Override
			protected boolean onReply(String keyword, DeviceInfo device) {
				if ("device".equals(keyword) && found.add(device.sn))
					deliver(this, device);
				return true;
			}
		};
		detector.start();
	}

	public void stopDetecting() {
		if (detector != null) {
			detector.stop();
			detector = null;
		}
	}

	public boolean isMatching() {
		return matcher != null && matcher.isRunning();
	}

	/**
	 * 开始配网
	 * @throws MDLinkException 未连接WIFI或无法通讯时（NetworkError）
	 */
	public void startMatching(String ssid, String password) throws MDLinkException {
		stopMatching();
		matcher = new UdpActor("match\n" + ssid + "\n" + password) {
			@Override
			protected boolean onReply(String keyword, DeviceInfo device) {
				if (!"matched".equals(keyword))
					return true;
				deliver(this, device);
				return false;
			}
		};
		matcher.start();
	}

	public void stopMatching() {
		if (matcher != null) {
			matcher.stop();
			matcher = null;
		}
	}

	/** 回到主线程回调；已停止的执行器的结果不再回调 */
	private void deliver(final LoopThreadActor actor, final Object result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (actor != detector && actor != matcher)
					return;
				if (result instanceof MDLinkException)
					listener.onErrorOccurred((MDLinkException) result);
				else if (actor == matcher)
					listener.onDeviceMatched((DeviceInfo) result);
				else
					listener.onDeviceDetected((DeviceInfo) result);
			}
		});
	}

	/** 目标地址：mdlink.broadcast，否则为当前WIFI的广播地址，否则为255.255.255.255 */
	private InetAddress getBroadcastAddress() throws IOException {
		String address = System.getProperty("mdlink.broadcast");
		if (address != null)
			return InetAddress.getByName(address);
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
		int broadcast = 0xffffffff;
		if (dhcp != null && dhcp.ipAddress != 0)
			broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) (broadcast >> (k * 8));
		return InetAddress.getByAddress(quads);
	}

	/**
	 * 发送请求并接收应答的循环线程：每次循环发出请求，然后接收应答直到一个间隔内没有应答
	 */
	private abstract class UdpActor extends LoopThreadActor implements LoopThreadActor.ExceptionHandler {
		private final byte[] request;
		private final byte[] buffer = new byte[512];
		private DatagramSocket socket;
		private InetAddress target;
		private int port;

		UdpActor(String request) {
			this.request = request.getBytes(StandardCharsets.UTF_8);
			setExceptionHandler(this);
		}

		/**
		 * 处理一条应答
		 * @return 返回false时结束循环
		 */
		protected abstract boolean onReply(String keyword, DeviceInfo device);

		@Override
		protected void onInitialize() throws MDLinkException {
			if (!WifiUtils.isWifiConnected(context))
				throw new MDLinkException(MDLinkException.Type.NetworkError, "wifi is not connected");
			try {
				target = getBroadcastAddress();
				port = Integer.getInteger("mdlink.port", DEFAULT_PORT);
				socket = new DatagramSocket();
				socket.setBroadcast(true);
				socket.setSoTimeout(RESEND_INTERVAL);
			} catch (IOException e) {
				if (socket != null)
					socket.close();
				throw new MDLinkException(MDLinkException.Type.NetworkError, e);
			}
		}

		@Override
		protected void onRelease() {
			socket.close();
		}

		@Override
		protected boolean loop() throws MDLinkException, InterruptedException {
			if (Thread.interrupted())
				throw new InterruptedException();
			try {
				socket.send(new DatagramPacket(request, request.length, target, port));
				while (true) {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					socket.receive(packet);
					String[] parts = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split(" ", 3);
					if (parts.length < 3)
						continue;
					DeviceInfo device = new DeviceInfo();
					device.sn = parts[1];
					device.model = parts[2];
					if (!onReply(parts[0], device)) {
						socket.close();
						return false;
					}
				}
			} catch (SocketTimeoutException e) {
				return true;
			} catch (IOException e) {
				socket.close();
				throw new MDLinkException(MDLinkException.Type.NetworkError, e);
			}
		}

		@Override
		public void onExceptionCaught(LoopThreadActor actor, MDLinkException e) {
			deliver(actor, e);
		}
	}
}
