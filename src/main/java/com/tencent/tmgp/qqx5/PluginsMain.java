/*
 * Static helpers called from the Unity side for device queries and audio control: music-stream
 * volume, external storage size, permission checks, network type, process memory, killing the
 * process and reflective lookups. Init must run first, because it stores the current Unity
 * activity in runContext and the AudioManager that the volume, permission and network methods use.
 * The volume methods share currentVolume as a saved level: Silent and Set store the level in force
 * just before they change it, and Recover writes that level back.
 */
package com.tencent.tmgp.qqx5;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class PluginsMain {

	/**
	 * Taken from UnityPlayer.currentActivity on the first Init call; later calls keep the same
	 * context.
	 */
	private static Context runContext;
	private static AudioManager mAudioManager;
	/**
	 * Saved music level in device steps, not percent; first read by Init and used by
	 * MediaVolume_Recover.
	 */
	private static int currentVolume = 0;
	
	/**
	 * Each call fetches the audio service again and re-reads the baseline volume, but runContext
	 * is assigned only while it is still null. Until this has run, mAudioManager and runContext
	 * are null and the other methods throw NullPointerException.
	 */
	public static void Init() {
		if (runContext == null) {
			runContext = UnityPlayer.currentActivity;
		}
		
		mAudioManager = (AudioManager) runContext.getSystemService (Context.AUDIO_SERVICE);
		currentVolume = mAudioManager.getStreamVolume (AudioManager.STREAM_MUSIC);
	}
	
	public static void MediaVolume_Silent() {
		currentVolume = mAudioManager.getStreamVolume (AudioManager.STREAM_MUSIC);
		// Flags 0 change the level without showing the system volume UI.
		mAudioManager.setStreamVolume (AudioManager.STREAM_MUSIC, 0, 0);
		
		DgmLogWrapper ("current Music Volume: " + currentVolume);
	}
	
	/**
	 * Restores the level saved by the latest Init, Silent or Set call, so after a Set it undoes
	 * that Set rather than an earlier mute.
	 */
	public static void MediaVolume_Recover () {
		mAudioManager.setStreamVolume (AudioManager.STREAM_MUSIC, currentVolume, 0);
	}
	
	public static void MediaVolume_Set (int percent) {
		currentVolume = mAudioManager.getStreamVolume (AudioManager.STREAM_MUSIC);
		
		// Percent becomes device steps through truncating integer division: 50 percent with a
		// maximum of 15 gives 750 / 100 = 7 steps.
		int real_volume = percent * mAudioManager.getStreamMaxVolume (AudioManager.STREAM_MUSIC) / 100;
		mAudioManager.setStreamVolume (AudioManager.STREAM_MUSIC, real_volume, 0);
		
		DgmLogWrapper ("setted Music Volume: " + real_volume);
	}
	
	public static int MediaVolume_Get () {
		// Float division turns steps back into a percent, and the int cast truncates it: 7 of 15
		// steps gives 46.67, returned as 46, so Set(50) followed by Get yields 46.
		int cur_value = (int) (100.0f * mAudioManager.getStreamVolume (AudioManager.STREAM_MUSIC) / mAudioManager.getStreamMaxVolume (AudioManager.STREAM_MUSIC));
		DgmLogWrapper ("MediaVolume_Get Music Volume: " + cur_value);
		
		return cur_value;
	}
	
	/**
	 * Gives the external storage size in MiB: block count times block size in bytes, shifted right
	 * by 20 bits. For example, 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, which
	 * returns 3906.
	 */
	public static long GetMobileStorage_Total() {
		String sdCard = Environment.getExternalStorageDirectory().getPath();
		StatFs statFs = new StatFs(sdCard);
		long blockCount = statFs.getBlockCount();
		long blockSize = statFs.getBlockSize();
		// Both factors are already long, so the byte product does not overflow int on large
		// volumes.
		long all = blockCount * blockSize;
		long result = all >> 20;
		DgmLogWrapper("(getInnerStorageTotalSize)" + result);
		return result;
	}

	/**
	 * Uses the same calculation, but counts only the blocks available to the app, which gives free
	 * space in MiB.
	 */
	public static long GetMobileStorage_Free() {
		String sdCard = Environment.getExternalStorageDirectory().getPath();
		StatFs statFs = new StatFs(sdCard);
		long blockCount = statFs.getAvailableBlocks();
		long blockSize = statFs.getBlockSize();
		long all = blockCount * blockSize;
		long result = all >> 20;
		DgmLogWrapper("(getInnerStorageFreeSize)" + result);
		return result;
	}

	/**
	 * Checks the permission against this app's own package and returns true only for
	 * PERMISSION_GRANTED; the next two methods do the same for other permissions.
	 */
	public static boolean HasAuthority_AudioRecord() {
		String packageName = runContext.getPackageName();
		DgmLogWrapper("HasAuthority_AudioRecord, getPackageName:" + packageName);

		int permission = runContext.getPackageManager().checkPermission(android.Manifest.permission.RECORD_AUDIO, packageName);

		if (permission == PackageManager.PERMISSION_GRANTED) {
			DgmLogWrapper("Has record authority");
			return true;
		} else {
			DgmLogWrapper("Don't have record authority");
			return false;
		}
	}

	public static boolean HasAuthority_ModifyAudioSetting() {
		String packageName = runContext.getPackageName();
		DgmLogWrapper("HasAuthority_ModifyAudioSetting, getPackageName:" + packageName);

		int permission = runContext.getPackageManager().checkPermission(android.Manifest.permission.MODIFY_AUDIO_SETTINGS, packageName);

		if (permission == PackageManager.PERMISSION_GRANTED) {
			DgmLogWrapper("Has ModifyAudioSettings authority");
			return true;
		} else {
			DgmLogWrapper("Don't have ModifyAudioSettings authority");
			return false;
		}
	}

	public static boolean HasAuthority_WriteExtStorage() {
		String packageName = runContext.getPackageName();
		DgmLogWrapper("HasAuthority_WriteExtStorage, getPackageName:" + packageName);

		int permission = runContext.getPackageManager().checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName);

		if (permission == PackageManager.PERMISSION_GRANTED) {
			DgmLogWrapper("Has StorageWriting authority");
			return true;
		} else {
			DgmLogWrapper("Don't have StorageWriting authority");
			return false;
		}
	}

	/**
	 * Returns 0 when there is no active connection, 1 for mobile data, 2 for Wi-Fi, and 0 for any
	 * other connection type.
	 */
	public static int GetNetworkState() {
		ConnectivityManager connMgr = (ConnectivityManager)
	    		runContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
	    if (activeInfo == null) {
	        return 0;	// none
	    }
	    switch (activeInfo.getType()) {
	        case ConnectivityManager.TYPE_MOBILE:
				return 1;
			case ConnectivityManager.TYPE_WIFI:
				return 2;
	    }
	    
	    return 0;
	}

	/**
	 * Private dirty memory comes in kB and is divided by 1024 into whole MB, so 52,000 kB gives
	 * 50. This method uses DGMMainActivity.Instance instead of runContext, so it does not depend
	 * on Init. Any exception is logged and -1 is returned.
	 */
	public static int GetPrimMemory() {		// MB
		int memSize = -1;
		try {
			int myPid = android.os.Process.myPid();
			ActivityManager manager = (ActivityManager) DGMMainActivity.Instance.getSystemService(Context.ACTIVITY_SERVICE);
			Debug.MemoryInfo[] memInfos = manager.getProcessMemoryInfo(new int[] {myPid});
			Debug.MemoryInfo item = memInfos[0];
			int kbSize = item.getTotalPrivateDirty();
			memSize = kbSize / 1024;
		}
		catch (Exception exp) {
			Log.e("qqx5", "GetPrimMemory: " + exp.toString());
		}
		return memSize;
	}

	public static void KillSelf() {
   		int currentPid = android.os.Process.myPid();
    
    	android.os.Process.killProcess(currentPid);//杀死指定pid的进程
	}

	public static void test() {
		DgmLogWrapper("This is just a TEST !!!");
	}

	private static void DgmLogWrapper (String sInfo) {
		Log.i("X5MPlugins", "---------:: " + sInfo);
	}
	
	/**
	 * packageName "p" with className "drawable" loads the nested class p.R$drawable and reads its
	 * static int field named name; for a static field getInt ignores its argument. Any failure
	 * prints a stack trace and returns 0.
	 */
	public static int getResourseIdByName(String packageName,String className, String name) {    
        int id =0;    
        try {    
            Class r = Class.forName(packageName+".R$"+className);    

            if(r!=null)  
                id = r.getField(name).getInt(r);      
        } catch (ClassNotFoundException e) {    
            e.printStackTrace();    
        } catch (IllegalArgumentException e) {    
            e.printStackTrace();    
        } catch (SecurityException e) {    
            e.printStackTrace();    
        } catch (IllegalAccessException e) {    
            e.printStackTrace();    
        } catch (NoSuchFieldException e) {    
            e.printStackTrace();  
        } catch (Exception e) {
            e.printStackTrace();
        }    
        return id;  
    } 

	/**
	 * Invokes the platform's hidden SystemProperties.get(key, default) by reflection, with an
	 * empty default, so a missing key and a reflection failure both return the empty string.
	 */
	public static String getSystemPropertyByReflect(String key) {
        String value = "";
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, ""));
        } catch (Exception e) {
            Log.e("Exception", "getSystemPropertyByReflect:" + e);
        }
        return value;
    }
}
