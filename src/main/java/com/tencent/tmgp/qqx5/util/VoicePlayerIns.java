/*
 * Bridges an audio data library to Unity: text is encoded into tones and played, and tones picked
 * up by the microphone are decoded back into text. init builds one frequency table shared by the
 * player and the recognizer, attaches listeners that post message codes to a Handler, and creates
 * that Handler before starting the recognizer. MyHandler forwards each code, and any decoded text,
 * to the Unity object named by funString. stopRecog stops the recognizer on a background thread
 * while polling an atomic flag, which getStopState also reports.
 */
package com.tencent.tmgp.qqx5.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.atomic.AtomicBoolean;

import voice.SSIDWiFiInfo;
import voice.decoder.DataDecoder;
import voice.decoder.VoiceRecognizer;
import voice.decoder.VoiceRecognizerListener;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

public class VoicePlayerIns {
	private static String TAG = "VoicePlayerManager";
	/**
	 * True while a stop thread runs; it stops a second stop thread from starting and is polled by
	 * stopRecog.
	 */
	private static AtomicBoolean isInDestroy = new AtomicBoolean(false);
	private static final int MSG_RECG_TEXT = 1;
	private static final int MSG_RECG_START = 2;
	private static final int MSG_PLAY_START = 3;
	private static final int MSG_PLAY_END = 4;
	private static final int MSG_PLAY_STEP = 5;
	/**
	 * Name of the Unity object that receives the UnitySendMessage calls.
	 */
	public static String funString = "_ImmortalObjects";

	static VoicePlayer player;
	static VoiceRecognizer recognizer;
	static Handler handler;
	static {
		// Runs when the class is first used, so the native library is loaded before any player or
		// recognizer is created.
		System.loadLibrary("voiceRecog");
	}
	public static void init(String baseFreqStr) {
		// Once the player exists, repeat calls do nothing, so the first base frequency is kept.
		if (player != null) {
			return;
		}

		int[] freqArr = new int[19];
		// Non-numeric input throws NumberFormatException before any state is set.
		int baseFreq = Integer.valueOf(baseFreqStr);
		for (int i = 0; i < freqArr.length; i++) {
			// 19 tones 150 apart, e.g. base 4000 gives 4000, 4150 up to 4000 + 18*150 = 6700;
			// player and recognizer get the same table.
			freqArr[i] = baseFreq + i * 150;
		}

		player = new VoicePlayer();
		player.setFreqs(freqArr);
		player.setListener(new VoicePlayerListener() {

			@Override
			public void onPlayStart(VoicePlayer player) {
				System.out.println("recognizer:setListener:onPlayStart");
				handler.sendMessage(handler.obtainMessage(MSG_PLAY_START));
			}

			@Override
			public void onPlayEnd(VoicePlayer player) {
				System.out.println("recognizer:setListener:onPlayEnd");
				handler.sendMessage(handler.obtainMessage(MSG_PLAY_END));
			}
		});

		recognizer = new VoiceRecognizer(44100);
		recognizer.setFreqs(freqArr);
		recognizer.setListener(new VoiceRecognizerListener() {

			@Override
			public void onRecognizeStart(float volume) {
				System.out.println("recognizer:onRecognizeStart:" + volume);
				handler.sendMessage(handler.obtainMessage(MSG_RECG_START));
			}

			@Override
			public void onRecognizeEnd(float ongoingTimeSeconds, int result,
					String encoded) {
				String txt = "";
				System.out.println("recognizer:_result:" + result);
				// Only result 0 is decoded; any other result posts empty text.
				if (result == 0) {
					int type = DataDecoder.decodeInfoType(encoded.getBytes());
					// 3: plain string, 1: SSID/Wi-Fi info
					if (type == 3) {
						txt = DataDecoder.decodeString(result,
								encoded.getBytes());
					} else if (type == 1) {
						SSIDWiFiInfo info = DataDecoder.decodeSSIDWiFi(result,
								encoded.getBytes());
						txt = "ssid:" + info.ssid + ",pwd:" + info.pwd;
					} else {
						txt = "$$c_common2_666";
					}
				}
				// Posted in every case, so Unity gets OnReceive even when decoding failed.
				handler.sendMessage(handler.obtainMessage(MSG_RECG_TEXT, txt));

			}

		});

		// A no-argument Handler binds to the calling thread's Looper, so init must run on a thread
		// that has one; it is created before recognizer.start so that recognizer callbacks find it
		// set.
		handler = new MyHandler();
		recognizer.start();
		recognizer.pause(10000000);
	}

	/**
	 * 发送消息
	 */
	public static void sendVoice(String msg) {
		String data = DataEncoder.encodeString(msg);
		Log.i(TAG, msg + "recognizer: encode to :" + data);
		// Throws NullPointerException if init has not run, since player is created only there.
		player.play(data);
	}
	/**
	 * 启动销毁线程
	 */
	private static void StartDestroyThread() {
		if (isInDestroy.get()) {
			System.out.println("yy---in lock!!!!!");
			return;
		}
		// Set before the thread starts so stopRecog's loop sees it at once; the thread clears it
		// after recognizer.stop returns.
		isInDestroy.set(true);
		System.out.println("yy---start stop");
		new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println("yy---run start stop");
				recognizer.stop();
				System.out.println("yy---stop suc:");
				isInDestroy.set(false);
			}
		}).start();
	}
	/**
	 * 是否在停止状态
	 */
	public static boolean getStopState() {
		System.out.println("yy---isInDestroy.get():" + isInDestroy.get());
		return isInDestroy.get();
	}

	/**
	 * 停止识别监听
	 */
	public static void stopRecog() {
		System.out.println("yy---recognizer:stop:" + isInDestroy.get());
		if (!isInDestroy.get()) {
			StartDestroyThread();
			System.out.println("yy---begin sleep");
			int sleepCount = 0;
			// Polls every 20 ms; sleepCount passes 30 on the 31st pass, so the wait is capped near
			// 620 ms and may end with the stop still running, which getStopState then reports.
			while (isInDestroy.get()) {
				sleepCount++;
				SystemClock.sleep(20);
				if (sleepCount > 30) {
					System.out.println("yy---sleep count:" + sleepCount);
					break;
				}
			}
			System.out.println("yy---sleep over!!");
		}

	}

	/**
	 * 开始语音识别
	 */
	public static void startRecog() {
		System.out.println("yy---recognizer:start");
		// Needs init first, because recognizer is null before it.
		recognizer.start();
	}

	/**
	 * 判断是否有录音权限
	 */
	public static boolean hasAudioRecordPermission() {
		try {
			// A negative size is an AudioRecord error code, and the probe reports false.
			int recBufSize = AudioRecord.getMinBufferSize(44100,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			System.out.println("yy-recBufSize:" + recBufSize);
			if (recBufSize < 0) {
				return false;
			}
			// Building a recorder on the microphone is the probe: without record permission it
			// does not reach STATE_INITIALIZED or it throws; it is released on each path that
			// created it.
			AudioRecord audioRecord = new AudioRecord(
					MediaRecorder.AudioSource.MIC, 44100,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					recBufSize * 2);
			System.out.println("yy-audioRecord.getState():"
					+ audioRecord.getState());
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				audioRecord.release();
				return false;
			}
			audioRecord.release();
		} catch (Exception e) {
			System.out.println("yy-Exception:" + e);
			return false;
		}
		return true;
	}

	static class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The received text is left out: a Wi-Fi message carries its password.
			System.out.println("recognizer:handleMessage:msg.what:" + msg.what);
			// Sent for every code, so Unity sees start and end events as well as results.
			UnityPlayer.UnitySendMessage(funString, "UpdateReceiveState",
					msg.what + "");
			switch (msg.what) {
			case MSG_RECG_START:
				break;
			case MSG_RECG_TEXT:
				String text = (String) msg.obj;
				// Only recognition results carry text; the other codes end with the state update
				// above.
				UnityPlayer.UnitySendMessage(funString, "OnReceive", text);
				break;
			case MSG_PLAY_START:
				break;
			case MSG_PLAY_END:
				break;
			}

			super.handleMessage(msg);
		}
	}
}
