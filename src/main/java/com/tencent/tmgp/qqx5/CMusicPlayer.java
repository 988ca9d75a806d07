/*
 * Wraps one reused MediaPlayer that loads music from the app assets, a storage path or a URL and
 * exposes playback controls to the game. Every loader first resets the player and sets m_bprepare
 * to -1. The asset and storage loaders prepare synchronously and set m_bprepare to 0 before
 * returning, while LoadOnlineMusic returns at once and sets it to 0 later from onPrepared, so
 * callers poll IsLoadComplete. Every control except CoreGameStop, OnStartVoip and OnStopVoip
 * checks that flag first. Completion and error events are sent to Unity as messages. OnStartVoip
 * lowers the system music stream volume and saves the old level, and OnStopVoip writes the saved
 * level back.
 */
package com.tencent.tmgp.qqx5;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class CMusicPlayer
{
	DGMMainActivity m_activity = null;
	/**
	 * Built once when the object is created and reused for every track; the loaders call reset
	 * instead of making a new player.
	 */
	MediaPlayer 	m_mediaPlayer = new MediaPlayer();
	/**
	 * 0 means prepared and usable, -1 means not loaded, loading, failed or stopped.
	 */
	int 		m_bprepare = -1;
	AssetManager m_am = null;
	AudioManager m_audioManager = null;
	float m_cur_music_volume = -1;
	
	public void Init(DGMMainActivity a)
	{
		m_activity = a;
		m_am = m_activity.getAssets();
    	m_audioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);    	
    	
		// Registered once because the player is reused, so every later seek ends by starting
		// playback.
		m_mediaPlayer.setOnSeekCompleteListener( onSeekListener );
	}
	
    public int LoadMusic(String filepath)
    {
    	m_bprepare = -1;   
    	// reset puts a used player back to the idle state, which setDataSource requires; without
    	// it a second load would fail.
    	m_mediaPlayer.reset();
    	CAndroidCenter.SendLogToUnity("[LoadMusic] 0");
    	try {
			AssetFileDescriptor afd = m_am.openFd(filepath);
			CAndroidCenter.SendLogToUnity("[LoadMusic] 1");
	    	m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    	m_mediaPlayer.setDataSource(
	    		afd.getFileDescriptor(),
	    		afd.getStartOffset(),
		 		afd.getLength());
			// The player keeps its own copy of the descriptor.
			afd.close();
			SetCompleteListener(filepath);
	    	CAndroidCenter.SendLogToUnity("[LoadMusic] 2");
			m_mediaPlayer.prepare();
			
			m_bprepare = 0;    
			CAndroidCenter.SendLogToUnity("[LoadMusic] 3");
			return 0;
		} catch (Exception e) {
			m_bprepare = -1;   
			CAndroidCenter.SetSoundLog( e.getMessage() );
		}
		return -1;
    }    
    
    

    
    /**
     * The same as LoadMusic, but it reads a file path; only an IOException is caught here.
     */
    public int LoadStorageMusic(String sdcardPath)
    {
    	m_bprepare = -1;
		m_mediaPlayer.reset();
		
		try {
			m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); 
			m_mediaPlayer.setDataSource(sdcardPath);				
			SetCompleteListener(sdcardPath);
			m_mediaPlayer.prepare();

			m_bprepare = 0;
	    	
		} catch (IOException e) {
			m_bprepare = -1;
			CAndroidCenter.SetSoundLog( e.getMessage() );
			return -1;
		}
    	
    	return 0;
    }
    
    /**
     * A return of 0 only means preparation started; success shows up later as IsLoadComplete
     * returning 0.
     */
    public int LoadOnlineMusic(String strUrl)
    {
    	m_bprepare = -1;
    	m_mediaPlayer.reset();
			
    	try {     	
	    	m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);      	
	    	m_mediaPlayer.setDataSource(strUrl); 
			SetCompleteListener(strUrl);
			  m_mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()  //异步
		        {
                     public void onPrepared(MediaPlayer player)
                     {
                         m_bprepare = 0;
                     }
		        });
			  m_mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() { 
				  
		            // Returning false means the error is not marked as handled, so the platform
		            // also calls the completion listener, which sends a completion message to
		            // Unity.
		            public boolean onError(MediaPlayer mp, int what,int extra) { 
		               //通过这个回调把错误信息发给Unity
		                UnityPlayer.UnitySendMessage("_ImmortalObjects", "OnLoadOnlineMusicErr", "prepared: " + m_bprepare + " what: " + what + " extra: " + extra);
		                return false; 
		            } 
            });
			  m_mediaPlayer.prepareAsync();//异步
		} catch (IOException e) {
			m_bprepare = -1;
			CAndroidCenter.SetSoundLog( e.getMessage() );
			return -1;   
		}
    	
    	
    	return 0;
    }
    
    /**
     * Each load installs a new listener that captures its own source string, so the completion
     * message names the track that finished.
     */
    private void SetCompleteListener(final String url)
    {
    	m_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    		@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
    			UnityPlayer.UnitySendMessage("_ImmortalObjects", "OnCompletMusicCallback",  url);
    		}
    	}); 	
    }
    
    public int IsLoadComplete()
    {
    	return m_bprepare;
    }
        
    public  int PlayMusic() 
    {	
    	if(m_bprepare==0)
    	{
    		m_mediaPlayer.start();
    		return 0;
    	}
    	else
    	{
    		return -1;
    	}  	
    }
    
    
	public int Seek( final int milliSeconds ) {
		if(m_bprepare==0)
		{
			m_mediaPlayer.seekTo(milliSeconds);
			return 0;
		}
		else
			return -1;
	}

	private MediaPlayer.OnSeekCompleteListener onSeekListener =new MediaPlayer.OnSeekCompleteListener(){

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			mp.start();
		}
		
	};


    public int getDuration()
    {
    	if(m_bprepare==0)
    	{
    		return m_mediaPlayer.getDuration();
    	}
    	else
    		return -1;
    }
    
    public int getCurrentPosition()
    {
    	if(m_bprepare==0)
    		return m_mediaPlayer.getCurrentPosition();
    	else
    		return 0;
    }
    

    
    public int onPause()
    {
    	if(m_bprepare==0)
    	{
    		m_mediaPlayer.pause();
    		return 0;
    	}
    	else
    		return -1;
    }
    
    public int onResume()
    {
    	if(m_bprepare==0)
    	{
    		m_mediaPlayer.start();
    		return 0;
    	}
    	else
    		return -1;
    }
    
    public void CoreGameStart()
    {
    }
    /**
     * Resets the player whatever its state, unlike the gated calls, so it also cancels a load
     * still in progress.
     */
    public void CoreGameStop()
    {
    	m_mediaPlayer.reset();
    	m_bprepare = -1;
    }
    
    
    public float GetMusicVolume()
    {
    	if(m_bprepare==0)
    	{
    		// With no volume set yet, the system stream ratio is reported; for example a stream at
    		// 9 of a maximum 15 gives 0.6.
    		if(m_cur_music_volume<0)
    		{
    			int max = m_audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    			int cur = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    			return cur/(float)max;
    		}
    		else
    			return m_cur_music_volume;
    	}
    	else
    		return -1;
    }
    
    
    // [0.0, 1.0]
    public int SetMusicVolume(float volume)
    {
    	if(m_bprepare==0)
    	{
    		m_mediaPlayer.setVolume(volume, volume);
   			m_cur_music_volume = volume;
    		return 0;
    	}
    	else
    		return -1;
    }
    
    public int StopMusic()
    {
    	if(m_bprepare==0)
    	{
    		m_mediaPlayer.stop();
    		// A stopped player must be prepared again before it plays or seeks.
    		m_bprepare = -1;
    		return 0;
    	}
    	else
    		return -1;
    }
    
    public int IsPlaying()
    {
    	if(m_bprepare==0 && m_mediaPlayer.isPlaying())
    	{
    		return 0;
    	}
    	else
    		return -1;
    }
    public int IsLooping()
	{
		if(m_bprepare==0 && m_mediaPlayer.isLooping())
		{
			return 0;
		}
		else
		{
			return -1;
		}
	}
    public int SetLooping(boolean looping)
	{
		if(m_bprepare==0)
		{
			m_mediaPlayer.setLooping(looping);
			return 0;
		}
		else
		{
			return -1;
		}
	}
    public int MuteMusic(boolean b)
    {
    	if(m_bprepare==0)
    	{
    		m_audioManager.setStreamMute(AudioManager.STREAM_MUSIC, b);
    		return 0;
    	}
    	else
    		return -1;
    }
    
    float m_volume_music = 0;
    /**
     * Lowers the music stream to the fraction voipVolume of its maximum, but never raises it; for
     * example with a maximum of 15 and voipVolume 0.4, x is 6, so a stream at 10 drops to 6, while
     * a stream at 5 stays at 5. The old level is saved in both cases.
     */
    public int OnStartVoip(float voipVolume)
    {
    	int max = m_audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	m_volume_music = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    	int x = (int) (max*voipVolume);
    	if( m_volume_music<=x)
    	{
    		DgmLog("dgm OnStartVoip old:"+m_volume_music+" < x:"+x);
    		return 0;
    	}
		// The final 0 passes no flags, so no volume UI is shown and no sound is played.
		m_audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,x,0);
		DgmLog("dgm OnStartVoip volume:"+x);
    	
    	return 0;
    }

    

    
    /**
     * Writes back the level saved by the last OnStartVoip, converted from float to int.
     */
    public int OnStopVoip(){
    	m_audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,(int)m_volume_music,0);
    	DgmLog("dgm OnStopVoip volume:"+m_volume_music);
    	return 0;
    }
    
    private static void DgmLog(String log)
    {
       Log.i("dgm:", "---------:: " + log);	
    }
}
