/*
 * Plays a track through two chained MediaPlayer objects so one player hands off to the next
 * without a gap. LoadMusic builds the current player from m_ResId, and createNextMediaPlayer
 * builds a second one and links it with setNextMediaPlayer. When the current player finishes,
 * onCompletionListener releases it, promotes the next player and builds a new one, so the chain
 * keeps going. m_bprepare is the shared gate: the public controls act only while it is 0 and
 * return -1 otherwise. The last volume given to SetMusicVolume is kept and applied to every newly
 * built next player.
 */
package com.tencent.tmgp.qqx5;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.tencent.tmgp.qqx5.util.DGMLogUtil;

public class CGaplessLoopingMusicPlayer {

	DGMMainActivity m_activity = null;
	public void Init(DGMMainActivity a)
	{
		m_activity = a;
		m_am = m_activity.getAssets();
    	m_audioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE); 		
		DGMLogUtil.WriteLogToSDCard( "CGaplessLoopingMusicPlayer init"  );
	}

	MediaPlayer m_CurrentPlayer   	= null;
	MediaPlayer m_NextPlayer  		= null;
	/**
	 * Raw resource id of the track; 0 means none, and createNextMediaPlayer then builds nothing.
	 */
	int         m_ResId				= 0;
	int			m_Counter = 1;
	/**
	 * 0 once a current player exists and is usable, -1 while loading, after StopMusic or after
	 * CoreGameStop.
	 */
	int 		m_bprepare = -1;
	AssetManager m_am = null;
	AudioManager m_audioManager = null;
	/**
	 * Stays -1 until SetMusicVolume succeeds; _SetMusicVolume copies it onto each new next player.
	 */
	float m_cur_music_volume = -1;

	/**
	 * Needs m_CurrentPlayer to be set, since the new player is attached to it; it is called from
	 * LoadMusic and again from every completion.
	 */
	private int createNextMediaPlayer() {
		if(m_ResId == 0)
		{
			return -1;
		}
		DGMLogUtil.WriteLogToSDCard( "createNextMediaPlayer"  );
		
		m_NextPlayer = MediaPlayer.create(m_activity, m_ResId);
		_SetMusicVolume(m_NextPlayer);
		// The platform starts m_NextPlayer on its own when m_CurrentPlayer ends, which is what
		// removes the gap between loops.
		m_CurrentPlayer.setNextMediaPlayer( m_NextPlayer );
		m_CurrentPlayer.setOnCompletionListener( onCompletionListener );
		// Starting the player when a seek finishes means Seek also resumes playback, even from a
		// paused state.
		m_CurrentPlayer.setOnSeekCompleteListener(new  MediaPlayer.OnSeekCompleteListener()
        {
			public void onSeekComplete(MediaPlayer mp) {
				  mp.start();
			}
        });

		return 0;
	}
	
	
	/**
	 * Releases any old players, loads a new current player and then chains a next one; m_bprepare
	 * is -1 until _LoadMusic succeeds.
	 */
	public int LoadMusic(final String filepath)
    {
    	m_FilePath = filepath;
 
    	m_bprepare = -1;   
    	// The previous track's players are let go before the new ones are made.
    	if(m_CurrentPlayer != null)
    	{
    		m_CurrentPlayer.release();
    	}
    	if(m_NextPlayer != null)
    	{
    		m_NextPlayer.release();
    	}
    	m_ResId = _GetRawResId();
    	// MediaPlayer.create is synchronous, so on success the player can start straight away with
    	// no prepare step.
    	int ret = _LoadMusic(MediaPlayer.create(m_activity, m_ResId));
    	if(ret != 0)
    	{
    		return ret;
    	}
    	createNextMediaPlayer();

    	return 0;
    }
    private int _LoadMusic(MediaPlayer mp)
    {
    	DGMLogUtil.WriteLogToSDCard( "_LoadMusic:" + mp  );
    	// MediaPlayer.create returns an already prepared player, or null when it cannot make one
    	if(mp == null)
    	{
    		return -1;
    	}
    	m_CurrentPlayer = mp;
    	System.err.println("");
    	m_bprepare = 0;
        return 0;
    }

    public int IsLoadComplete()
    {
    	return m_bprepare;
    }
        
    public  int PlayMusic() 
    {	
    	if(m_bprepare==0)
    	{
    		m_CurrentPlayer.start();
    		DGMLogUtil.WriteLogToSDCard( "PlayMusic"  );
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
			m_CurrentPlayer.seekTo(milliSeconds);
			DGMLogUtil.WriteLogToSDCard( "seekTo" +  milliSeconds  );
			return 0;
		}
		else
			return -1;
	}


    public int getDuration()
    {
    	if(m_bprepare==0)
    	{
    		return m_CurrentPlayer.getDuration();
    	}
    	else
    		return -1;
    }
    
    public int getCurrentPosition()
    {
    	if(m_bprepare==0)
    		return m_CurrentPlayer.getCurrentPosition();
    	else
    		return 0;
    }



    public int onPause()
    {
    	if(m_bprepare==0)
    	{
    		m_CurrentPlayer.pause();
    		return 0;
    	}
    	else
    		return -1;
    }

    public int onResume()
    {
    	if(m_bprepare==0)
    	{
    		m_CurrentPlayer.start();
    		return 0;
    	}
    	else
    		return -1;
    }

    /**
     * reset returns the player to the idle state; m_bprepare goes to -1, so every gated call fails
     * until LoadMusic runs again.
     */
    public void CoreGameStop()
    {
    	if(m_bprepare==0)
    	{
    		m_CurrentPlayer.reset();
    		m_bprepare = -1;
    	}
    }
    public void CoreGameStart()
    {
    }
    
    
    String m_FilePath;


	public int SetMusicVolume(float volume) {

		if (m_bprepare == 0) {
			m_CurrentPlayer.setVolume(volume, volume);
			m_cur_music_volume = volume;
			return 0;
		} else {
			return -1;
		}
		
	}
	/**
	 * Does nothing and reports success, because repeating the track comes from the player chain
	 * rather than from setLooping.
	 */
	public int SetLooping(boolean loop)
	{
		// 该播放器只负责播放简单的音乐,不负责循环
		return 0;
	}

	
	/**
	 * Gated on m_bprepare like the public calls, so a next player built while m_bprepare is still
	 * -1 keeps its default volume.
	 */
	private int _SetMusicVolume(MediaPlayer player)
	{
		if (m_bprepare == 0) {
			player.setVolume(m_cur_music_volume, m_cur_music_volume);
			return 0;
		} else {
			return -1;
		}
	}

    public int StopMusic()
    {
    	if(m_bprepare==0)
    	{
    		m_CurrentPlayer.stop();
    		// A stopped player must be prepared again before it plays or seeks.
    		m_bprepare = -1;
    		return 0;
    	}
    	else
    		return -1;
    }
    
    public int IsPlaying()
    {
    	if(m_bprepare==0 && m_CurrentPlayer.isPlaying())
    	{
    		return 0;
    	}
    	else
    		return -1;
    }
    public int IsLooping()
	{
		return 0;
	}
    /**
     * Mutes the whole system music stream, not only this player, so other audio on that stream is
     * silenced too.
     */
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
    
    
    private static void DgmLog(String log)
    {
		Log.i("dgm:", "---------:: " + log);
    }

	private int _GetRawResId()
	{
		return 0;
	}
	
	// Releases the finished player and chains the next one
	private final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
		
		 public void onCompletion(MediaPlayer mediaPlayer){
			DGMLogUtil.WriteLogToSDCard( "onCompletion"  );
			mediaPlayer.release();
			// The player chained earlier is already playing here; it becomes current so later
			// controls act on it.
			m_CurrentPlayer = m_NextPlayer;
			createNextMediaPlayer();
		}
	};	
	private String TAG ="GaplessTAG" ;


}
