/*
 * Round-trip tests of VoicePlayerIns over Robolectric's audio shadows. Each PCM write to an
 * AudioTrack is queued as samples in air, and each AudioRecord read takes them back out, padding
 * with zeros. listen wires both ends before init and startRecog, and stop ends recognition and
 * waits for it to finish. Results are read as the OnReceive text that Unity recorded.
 */
package com.tencent.tmgp.qqx5.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.tmgp.qqx5.TestApp;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

/** What the player writes to the speaker is fed back as the microphone's input. */
@RunWith(RobolectricTestRunner.class)
public class VoicePlayerInsTest {
	/**
	 * Samples in flight from speaker to microphone, oldest first.
	 */
	private final LinkedBlockingQueue<Short> air = new LinkedBlockingQueue<>();
	/**
	 * Index of the tone whose samples are zeroed on the way; -1 damages none.
	 */
	private volatile int damagedTone = -1;

	@Before
	public void listen() {
		TestApp.launch();
		ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> {
			// The first tenth of a second of each write counts as lead-in silence, and sample s
			// after it belongs to tone (s - silence) / TONE_SAMPLES.
			int silence = VoicePlayer.SAMPLE_RATE / 10;
			List<Short> sound = new ArrayList<>();
			for (int i = 0; i + 1 < pcm.length; i += 2) {
				int tone = (i / 2 - silence) / VoicePlayer.TONE_SAMPLES;
				// The s >= silence check is needed because integer division rounds toward zero, so
				// lead-in samples less than TONE_SAMPLES before its end would also give tone 0.
				boolean damaged = i / 2 >= silence && tone == damagedTone;
				// The samples are little-endian 16-bit: the low byte is masked and the high byte
				// keeps its sign, so bytes 0x34, 0x12 give 0x1234.
				sound.add(damaged ? 0 : (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
			}
			// A write reaches the air whole, so the microphone never hears a gap the speaker did not make.
			synchronized (air) {
				air.addAll(sound);
			}
		});
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				// A short pause when nothing is queued keeps the reader from spinning; if the
				// queue is still empty, the read returns zeros as silence.
				if (air.isEmpty()) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				synchronized (air) {
					for (int i = 0; i < size; i++) {
						Short sample = air.poll();
						buffer[offset + i] = sample == null ? 0 : sample;
					}
				}
				return size;
			}
		});
		VoicePlayerIns.init("15000");
		VoicePlayerIns.startRecog();
	}

	@After
	public void stop() throws InterruptedException {
		VoicePlayerIns.stopRecog();
		waitForTheStop();
	}

	/** Robolectric's SystemClock.sleep does not wait, so stopRecog may return before the stop ends. */
	private static void waitForTheStop() throws InterruptedException {
		for (int i = 0; i < 100 && VoicePlayerIns.getStopState(); i++) {
			Thread.sleep(10);
		}
		assertFalse("the stop has ended", VoicePlayerIns.getStopState());
	}

	private static String received() throws InterruptedException {
		// Polls for about five seconds, idling the main looper each time; null means nothing
		// reached OnReceive.
		for (int i = 0; i < 500 && UnityPlayer.lastMessage("OnReceive") == null; i++) {
			Thread.sleep(10);
			TestApp.idle();
		}
		return UnityPlayer.lastMessage("OnReceive");
	}

	@Test
	public void aSentTextComesBackToUnity() throws Exception {
		VoicePlayerIns.sendVoice("hello 你好");
		assertEquals("hello 你好", received());
		assertTrue(UnityPlayer.messages.stream().anyMatch(m -> m[1].equals("UpdateReceiveState") && m[2].equals("1")));
	}

	@Test
	public void aWifiMessageReachesUnityButNoLog() throws Exception {
		// [type, ssid, 0, password, check] as hex digits, as a sender of Wi-Fi messages writes them
		StringBuilder symbols = new StringBuilder(String.format("%02x", DataEncoder.TYPE_SSID_WIFI));
		// The check byte is the low 8 bits of the type plus every payload byte. Each byte is
		// written as two lower-case hex digits, and the zero byte between ssid and password
		// becomes 00.
		int sum = DataEncoder.TYPE_SSID_WIFI;
		for (byte b : "home\0pass42".getBytes(StandardCharsets.UTF_8)) {
			sum += b & 0xff;
			symbols.append(String.format("%02x", b & 0xff));
		}
		symbols.append(String.format("%02x", sum & 0xff));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured to show that the password is not printed, and it is restored even
		// when the assertion fails.
		System.setOut(new PrintStream(printed, true));
		try {
			VoicePlayerIns.player.play(symbols.toString());
			assertEquals("ssid:home,pwd:pass42", received());
		} finally {
			System.setOut(out);
		}
		for (String line : printed.toString().split("\n")) {
			assertTrue(line, line.startsWith("UnitySendMessage") || !line.contains("pass42"));
		}
		assertFalse(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains("pass42")));
	}

	@Test
	public void aDamagedSignalGivesUnityAnEmptyText() throws Exception {
		// Tone 5 is silenced, so the text cannot be decoded and Unity gets an empty text rather
		// than none.
		damagedTone = 5;
		VoicePlayerIns.sendVoice("hello");
		assertEquals("", received());
	}

	@Test
	public void stoppedRecognitionHearsNothingUntilItStartsAgain() throws Exception {
		long start = System.currentTimeMillis();
		VoicePlayerIns.stopRecog();
		assertTrue("stopRecog returns within its wait", System.currentTimeMillis() - start < 1000);
		waitForTheStop();

		VoicePlayerIns.sendVoice("one");
		// Gives the sound time to play out; received then waits its full time and must still find
		// no text.
		Thread.sleep(300);
		assertNull("heard while stopped", received());
		air.clear();

		VoicePlayerIns.startRecog();
		VoicePlayerIns.sendVoice("two");
		assertEquals("two", received());
	}

	@Test
	public void recordPermissionAnswersFromTheRecordersState() {
		assertTrue(VoicePlayerIns.hasAudioRecordPermission());
	}
}
