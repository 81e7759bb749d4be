/*
 * Runs JRService under Robolectric and checks its terminal bridge from outside: text sent by UDP
 * to local port 6666 must come back as a com.jr.gs.server broadcast, unlock must reach standard
 * output, destroying the service must start it again, and getValue must parse name=value lines.
 */
package com.jr.gs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JRServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Creates the service and runs its startup tasks, sends the event as one loopback datagram to
	 * port 6666, then advances the main looper 300 ms so the service can read it; only the first
	 * recorded broadcast is checked.
	 */
	private Intent broadcastOf(String event) throws Exception {
		Robolectric.buildService(JRService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		byte[] data = event.getBytes();
		try (DatagramSocket terminal = new DatagramSocket()) {
			terminal.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 6666));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Intent intent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.jr.gs.server", intent.getAction());
		return intent;
	}

	@Test
	public void keyPressIsBroadcast() throws Exception {
		assertEquals("5", broadcastOf("key=5").getStringExtra("key"));
	}

	@Test
	public void cardReadIsBroadcast() throws Exception {
		assertEquals("123", broadcastOf("event=EVT_ReadCard\r\nsn=123").getStringExtra("cardNum"));
	}

	@Test
	public void unlockReachesTerminal() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Standard output is swapped for a buffer because the unlock message can only be seen
		// there.
		System.setOut(new PrintStream(out));
		JRService.JRUnlock();
		System.setOut(stdout);
		assertTrue(out.toString().contains("unlocked"));
	}

	@Test
	public void destroyStartsServiceAgain() {
		Robolectric.buildService(JRService.class).create().destroy();
		assertEquals(JRService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Duration.ZERO means no task is left queued on the main looper after destroy.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void getValueReadsFirstLineWithTrimmedName() {
		// The name is trimmed before matching, but the value keeps its leading space, and the
		// first matching line wins over the later a=2.
		assertEquals(" 1", JRService.getValue(" a = 1\r\na=2", "a"));
		assertNull(JRService.getValue("a=1", "b"));
		assertEquals("", JRService.getValue("a=", "a"));
	}
}
