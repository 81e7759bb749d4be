// Stand-in for the door terminal's CGS library: Start(port) opens a UDP socket on that local
// port, and each datagram sent to it is one event from the terminal, its text as sent.
package java.android.gemvary.gsong;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class CGS {
	private static DatagramSocket socket;

	public static void Start(int port) {
		try {
			socket = new DatagramSocket(port);
			socket.setSoTimeout(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String Event() {
		DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
		try {
			socket.receive(packet);
			return new String(packet.getData(), 0, packet.getLength());
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean JRrunning() {
		return socket != null;
	}

	public static void Unlock() {
		System.out.println("CGS: door unlocked");
	}

	public static void StartDSvr() {}

	public static void StartRCS() {}

	public static void StopS() {}
}
