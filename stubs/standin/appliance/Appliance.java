// Stand-in for an appliance on the home WiFi (a device, not rebuilt). It answers the UDP text
// datagrams of com.branoro.mdlink.IntelliDeviceManager on 127.0.0.1, port mdlink.port (default
// 48899): "discover" -> "device <sn> <model>" once it is on the WiFi; "match\n<ssid>\n<password>"
// -> keeps both and answers "matched <sn> <model>" when it waits to be set up. Its sn and model are
// a line of the cloud stand-in's appliances.txt, so the bind that follows succeeds.
package standin.appliance;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class Appliance {
	public final String sn;
	public final String model;
	private final boolean waitingForSetup;
	private DatagramSocket socket;
	private Thread thread;
	private volatile String ssid;
	private volatile String password;

	/**
	 * @param line            index of the line of standin/cloud/appliances.txt (sn, model, name)
	 * @param waitingForSetup true: not on the WiFi yet, takes its name and password; false: already on it
	 */
	public Appliance(int line, boolean waitingForSetup) throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				Appliance.class.getResourceAsStream("/standin/cloud/appliances.txt"), StandardCharsets.UTF_8))) {
			String[] fields = reader.lines().filter(l -> !l.startsWith("#")).skip(line).findFirst().get().split("\t");
			sn = fields[0];
			model = fields[1];
		}
		this.waitingForSetup = waitingForSetup;
	}

	public void start() throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(),
				Integer.getInteger("mdlink.port", 48899)));
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				serve();
			}
		}, "appliance-" + sn);
		thread.start();
	}

	public void stop() throws InterruptedException {
		socket.close();
		thread.join();
	}

	/** The WiFi name received while waiting to be set up, or null. */
	public String getSsid() {
		return ssid;
	}

	/** The WiFi password received while waiting to be set up, or null. */
	public String getPassword() {
		return password;
	}

	private void serve() {
		byte[] buffer = new byte[512];
		try {
			while (true) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				String[] lines = new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8).split("\n", -1);
				String reply = null;
				if (lines[0].equals("discover") && (!waitingForSetup || ssid != null)) {
					reply = "device " + sn + " " + model;
				} else if (lines[0].equals("match") && lines.length == 3 && waitingForSetup) {
					password = lines[2];
					ssid = lines[1];
					reply = "matched " + sn + " " + model;
				}
				if (reply != null) {
					byte[] data = reply.getBytes(StandardCharsets.UTF_8);
					socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
				}
			}
		} catch (IOException e) {
			// the socket is closed by stop()
		}
	}
}
