/*
 * Loads the update_activity_input native library when the class is first initialized, logging the
 * start and end. It wraps three static native calls: two read a sound event code and a note id,
 * and one pushes touch data (type, coordinates, pointer id) into native code.
 */
package com.tencent.tmgp.qqx5;

import android.util.Log;

public class CTouchMsgToNative
{
	static 
	{
		Log.e("qqx5", System.currentTimeMillis() + "loadlibrary [update_activity_input] start");
		System.loadLibrary("update_activity_input");
		Log.e("qqx5", System.currentTimeMillis() + "loadlibrary [update_activity_input] end");
	}
	public int GetSoundEventData()
	{
		return GetSoundEvent();
	}
	
	public int GetSoundNoteIdData()
	{
		return GetSoundNoteId();
	}
	
	public void AddTouchEventData(int type, int x, int y, int id)
	{
		AddTouchData(type, x, y, id);
	}
	
	public static native int GetSoundEvent();
	public static native int GetSoundNoteId();
	public static native void AddTouchData(int type, int x, int y, int id);

}
