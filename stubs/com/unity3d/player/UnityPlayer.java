/*
 * Stand-in for the Unity engine's player view (the engine itself is not part of this project).
 * It hosts nothing: it is a plain FrameLayout that records and prints each message the game's
 * scripts would receive, and gives the host's side (a test or a run) the engine's end of the
 * native touch and sound queues.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;

	/** Every message sent to the engine, as {object, method, text}. */
	public static final List<String[]> messages = new ArrayList<String[]>();

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	/**
	 * Only records and prints the message, whereas Unity calls the named method on the named game
	 * object.
	 */
	public static void UnitySendMessage(String object, String method, String text) {
		synchronized (messages) {
			messages.add(new String[] {object, method, text});
		}
		System.out.println("UnitySendMessage " + object + " " + method + " " + text);
	}

	/** The last text sent to the given method, or null when none was sent. */
	public static String lastMessage(String method) {
		synchronized (messages) {
			for (int i = messages.size() - 1; i >= 0; i--) {
				if (messages.get(i)[1].equals(method)) {
					return messages.get(i)[2];
				}
			}
		}
		return null;
	}

	public void quit() {
		System.out.println("UnityPlayer quit");
	}

	public void pause() {
	}

	public void resume() {
	}

	public void configurationChanged(Configuration config) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	/** Key and motion events reach the engine here; the stand-in takes keys and touches. */
	public boolean injectEvent(InputEvent event) {
		// Delivers no event: it only reports keys and touches as handled, whereas Unity passes
		// them to the engine.
		return event instanceof KeyEvent || event instanceof MotionEvent;
	}

	/** The engine's side of the native plugin: queues a touch sound event (sound id * 100 + action). */
	public static native void QueueSoundEvent(int event, int noteId);

	/** The engine's side of the native plugin: takes the queued touches, as "type,x,y,id;" records. */
	public static native String TakeTouches();
}
