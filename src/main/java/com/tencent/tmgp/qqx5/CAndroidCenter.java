/*
 * Builds fresh touch, sound and music players for each activity and keeps them in static fields,
 * so the sound event thread and the game's scripts reach them without an instance. CoreGameStart
 * and CoreGameStop fan out to all three. OnDestory stops them, releases the music player's media
 * player and clears the fields, so SetActivity must run again before any other call.
 */
package com.tencent.tmgp.qqx5;

import android.util.Log;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

/**
 * Joins the activity to the touch processor, the touch sound player and the music player, which
 * the game's scripts reach through the fields below, and tells them when the core game starts and
 * stops.
 */
public class CAndroidCenter {
	public static boolean m_USE_LOGWRAPPER = false;

	public static CTouchProcessor m_touch_processor = null;
	public static CSoundPlayer m_sound_player = null;
	public static CMusicPlayer m_music_player = null;

	/**
	 * Polls the native sound events for the whole process, so it is started once only.
	 */
	static CSoundEventTask m_sound_event_task = null;
	/**
	 * Volatile, since IsCoreGameRunning may be read on a thread other than the one that sets the
	 * flag.
	 */
	static volatile boolean m_core_game_running = false;

	public static void SetActivity(DGMMainActivity a) {
		m_touch_processor = new CTouchProcessor();
		m_touch_processor.Init(a);
		m_sound_player = new CSoundPlayer();
		m_sound_player.Init(a);
		m_music_player = new CMusicPlayer();
		m_music_player.Init(a);
		// The players are rebuilt on every SetActivity, but the task made on the first call is
		// kept.
		if (m_sound_event_task == null) {
			m_sound_event_task = new CSoundEventTask();
			m_sound_event_task.Init(5);
		}
	}

	public static boolean IsCoreGameRunning() {
		return m_core_game_running;
	}

	public static void CoreGameStart() {
		m_core_game_running = true;
		m_touch_processor.CoreGameStart();
		m_sound_player.CoreGameStart();
		m_music_player.CoreGameStart();
	}

	public static void CoreGameStop() {
		m_core_game_running = false;
		m_touch_processor.CoreGameStop();
		m_sound_player.CoreGameStop();
		m_music_player.CoreGameStop();
	}

	public static void dispatchTouchEvent(MotionEvent event) {
		m_touch_processor.dispatchTouchEvent(event);
	}

	/**
	 * Called from the sound event thread, which outlives the activity: after OnDestory there is
	 * no player, and the event is dropped.
	 */
	public static void PlaySoundTouch(int snd_id, int inst_id) {
		// Read once into a local, so the null check and the call see the same player even if
		// OnDestory clears the field in between.
		CSoundPlayer player = m_sound_player;
		if (player != null) {
			player.PlaySound(snd_id, inst_id);
		}
	}

	public static void StopSound(int inst_id) {
		CSoundPlayer player = m_sound_player;
		if (player != null) {
			player.StopSound(inst_id);
		}
	}

	public static void SendLogToUnity(String log) {
		UnityPlayer.UnitySendMessage("_ImmortalObjects", "SendLogToUnity", log);
	}

	public static void SetSoundLog(String log) {
		Log.d("qqx5", "sound: " + log);
	}

	public static void OnDestory() {
		// Runs before the fields are cleared, because CoreGameStop calls through all three
		// players.
		CoreGameStop();
		m_music_player.m_mediaPlayer.release();
		m_touch_processor = null;
		m_sound_player = null;
		m_music_player = null;
	}
}
