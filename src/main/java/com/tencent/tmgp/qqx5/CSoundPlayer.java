/*
 * Loads sound clips from the app's assets into SoundPool instances and plays, tracks and stops
 * their streams by integer sound type and note key. Ordinary sounds are packed into shared pools
 * holding up to POOL_MAX_SIZE types each, while sounds with a special tag get one dedicated pool
 * per tag. m_soundMap turns a type into the pool's sound id, and GetSoundPool finds the owning
 * pool again at play time. Played streams are recorded per pool in m_soundPoolSteamIdMap and, for
 * looping notes, in m_keyMap as a stream id plus the pool's hashCode, which is how stops find the
 * right pool. Init must come before loading, and CoreGameStop stops everything, releases the pools
 * and clears every map.
 */
package com.tencent.tmgp.qqx5;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CSoundPlayer
{
	/**
	 * Pairs a stream id returned by SoundPool.play with the hashCode of the pool that played it,
	 * so GetSoundPoolBySteamID can find that pool again.
	 */
	public class StreamAndSoundPoolIDS
	{
		public int streamId;
		public int soundPoolId;
		public StreamAndSoundPoolIDS (int stream_id, int sound_pool_id)
		{
			streamId=stream_id;
			soundPoolId=sound_pool_id;
		}
	}
	DGMMainActivity m_activity=null;
	int m_good_sound_id=0;
	float m_fvolume=1.0f;
	AssetManager m_am = null;

	/**
	 * Pools filled through GetFreeSoundPool hold at most POOL_MAX_SIZE types; special-tag pools
	 * never appear here.
	 */
	HashMap<SoundPool, ArrayList<Integer>> m_soundPoolMap = new HashMap<SoundPool, ArrayList<Integer>>(); //存储声音池对应的声音id列表

	HashMap<SoundPool, ArrayList<Integer>> m_soundPoolSteamIdMap = new HashMap<SoundPool, ArrayList<Integer>>(); //存储声音池playstreamid

	HashMap<Integer, String> m_specialSoundMap = new HashMap<Integer, String>(); //存储用于换页静音的声音

	HashMap<String, SoundPool> m_specialSoundPoolMap = new HashMap<String, SoundPool>(); //存储换页静音的声音池

	/**
	 * Special-tagged types go straight to their tag's pool, which is created if absent. Otherwise
	 * it returns the first pool whose list contains the type, or null if the type was never
	 * assigned to a pool.
	 */
	SoundPool GetSoundPool(int sound_type_id)
	{
		SoundPool sound_pool = null;

		//是否存在静音池
		if(m_specialSoundMap.containsKey(sound_type_id))
		{
			String special_tag = m_specialSoundMap.get(sound_type_id);
			return GetSpecialSoundPool(special_tag);
		}

		Set<Map.Entry<SoundPool, ArrayList<Integer>>> entry = m_soundPoolMap.entrySet();
		for(Map.Entry<SoundPool, ArrayList<Integer>> temp: entry)
		{
			ArrayList<Integer> list = temp.getValue();
			if(list.contains(sound_type_id))
			{
				sound_pool = temp.getKey();
				break;
			}
		}
		return sound_pool;
	}

	/**
	 * Tries three steps in order: the pool that already holds the type, then the first pool with
	 * fewer than POOL_MAX_SIZE types (the type is appended to it), then a new pool with
	 * MAX_STREAMS_COUNT streams. Example: with a limit of 5 and one pool already holding 5 types,
	 * loading a sixth distinct type creates a second pool. HashMap iteration order is unspecified,
	 * so which non-full pool is picked is not fixed.
	 */
	SoundPool GetFreeSoundPool(int sound_type_id)
	{
		SoundPool sound_pool = null;

		Set<Map.Entry<SoundPool, ArrayList<Integer>>> entry = m_soundPoolMap.entrySet();
		for(Map.Entry<SoundPool, ArrayList<Integer>> temp: entry)
		{
			ArrayList<Integer> list = temp.getValue();
			if(list.contains(sound_type_id))
			{
				sound_pool = temp.getKey();
				break;
			}
		}

		if(sound_pool==null)
		{
			for(Map.Entry<SoundPool, ArrayList<Integer>> temp: entry)
			{
				ArrayList<Integer> list = temp.getValue();
				if(list.size()<POOL_MAX_SIZE)
				{
					sound_pool = temp.getKey();
					list.add(sound_type_id);
					break;
				}
			}
		}

		if (null==sound_pool)
		{
			sound_pool = new SoundPool(MAX_STREAMS_COUNT, AudioManager.STREAM_MUSIC, 1);
			ArrayList<Integer> ids = new ArrayList<Integer>(); 
			ids.add(sound_type_id);
			m_soundPoolMap.put(sound_pool, ids);
		}

		return sound_pool;
	}

	/**
	 * Creates pools lazily, one per tag, each with SPECIAL_MAX_STREAMS_COUNT streams.
	 */
	SoundPool GetSpecialSoundPool(String special_tag)
	{
		if(m_specialSoundPoolMap.containsKey(special_tag))
		{
			return m_specialSoundPoolMap.get(special_tag);
		}

		SoundPool sound_pool = new SoundPool(SPECIAL_MAX_STREAMS_COUNT, AudioManager.STREAM_MUSIC, 1);
		m_specialSoundPoolMap.put(special_tag, sound_pool);
		return sound_pool;
	}

	/**
	 * Creates the pool's list on first use; a repeated stream id is appended again rather than
	 * merged.
	 */
	void UpdateSteamMap(SoundPool sound_pool, int streamId)
	{
		if(m_soundPoolSteamIdMap.containsKey(sound_pool))
		{
			ArrayList<Integer> steam_ids = m_soundPoolSteamIdMap.get(sound_pool);
			steam_ids.add(streamId);
		}
		else
		{
			ArrayList<Integer> steam_ids = new ArrayList<Integer>(); 
			steam_ids.add(streamId);
			m_soundPoolSteamIdMap.put(sound_pool, steam_ids);
		}
	}

	/**
	 * Removes a single occurrence of the stream id. Integer.valueOf makes this call remove(Object)
	 * rather than remove(int index).
	 */
	void RemoveFromSteamMap(StreamAndSoundPoolIDS sp_ids)
	{
		SoundPool sound_pool = GetSoundPoolBySteamID(sp_ids);
		if(sound_pool!=null && m_soundPoolSteamIdMap.containsKey(sound_pool))
		{
			ArrayList<Integer> steam_ids = m_soundPoolSteamIdMap.get(sound_pool);
			if(steam_ids.contains(sp_ids.streamId))
			{
				steam_ids.remove(Integer.valueOf(sp_ids.streamId));
			}
		}
	}

	/**
	 * Matches a pool whose hashCode equals soundPoolId and whose recorded list contains the stream
	 * id. It returns null when no recorded stream matches.
	 */
	SoundPool GetSoundPoolBySteamID(StreamAndSoundPoolIDS sp_ids)
	{
		SoundPool sound_pool = null;
		Set<Map.Entry<SoundPool, ArrayList<Integer>>> entry = m_soundPoolSteamIdMap.entrySet();
		for(Map.Entry<SoundPool, ArrayList<Integer>> temp: entry)
		{
			SoundPool sp = temp.getKey();
			if(sp.hashCode()==sp_ids.soundPoolId)
			{
				ArrayList<Integer> list = temp.getValue();
				if(list.contains(sp_ids.streamId))
				{
					sound_pool = temp.getKey();
					break;
				}
			}
		}
		return sound_pool;
	}

	/**
	 * Ids that no longer resolve to a pool are ignored silently.
	 */
	void StopSoundBySteamID(StreamAndSoundPoolIDS sp_ids)
	{
		SoundPool sound_pool = GetSoundPoolBySteamID(sp_ids);
		if(sound_pool!=null)
		{
			sound_pool.stop(sp_ids.streamId);
		}
	}

	/**
	 * Releases both the shared pools and the special-tag pools. Only the special map is cleared
	 * here; CoreGameStop clears the rest.
	 */
	void ReleaseSoundPool()
	{
		Set<Map.Entry<SoundPool, ArrayList<Integer>>> entry = m_soundPoolMap.entrySet();
		for(Map.Entry<SoundPool, ArrayList<Integer>> temp: entry)
		{
			SoundPool pool = temp.getKey();
			pool.release();
		}

		Set<Map.Entry<String, SoundPool>> special_entry = m_specialSoundPoolMap.entrySet();
		for(Map.Entry<String, SoundPool> temp: special_entry)
		{
			SoundPool pool = temp.getValue();
			pool.release();
		}
		m_specialSoundPoolMap.clear();
	}

	/**
	 * LoadTouchSound opens assets through m_am, so this must run first.
	 */
	public void Init(DGMMainActivity a)
	{
		m_activity=a;
		m_am = m_activity.getAssets();
	}

	//加载声音
	public int LoadTouchSound(int sound_type_id, String asset_path,String specialTag){
		if (m_specialSoundMap.containsKey(sound_type_id)) {
			if(CAndroidCenter.m_USE_LOGWRAPPER)
			{
				CAndroidCenter.SetSoundLog("same special sound_type_id");
			}
			return -3;
		}

		if (m_soundMap.containsKey(sound_type_id)) {
			if(CAndroidCenter.m_USE_LOGWRAPPER)
			{
				CAndroidCenter.SetSoundLog("same sound_type_id");
			}
			return -2;
		}

		try {
			AssetFileDescriptor file_Descriptor = m_am.openFd(asset_path);

			SoundPool sound_pool = null;

			if(specialTag.isEmpty()) //如果不是特殊静音,随便存
			{
				sound_pool = GetFreeSoundPool(sound_type_id);
			}
			else //特殊静音
			{
				sound_pool = GetSpecialSoundPool(specialTag);
				// With this entry recorded, GetSoundPool returns the tag's pool for this type at
				// play time.
				m_specialSoundMap.put(sound_type_id, specialTag);
			}
			// The returned pool-local sound id is what play needs later.
			int soundId = sound_pool.load(file_Descriptor, 1);
			// The pool keeps its own copy of the descriptor.
			file_Descriptor.close();
			m_soundMap.put(sound_type_id, soundId);
		} catch (IOException e) {
			CAndroidCenter.SetSoundLog(e.getMessage());
			return -1;
		}
		return 0;
	}

	//设置音量
	public void SetTouchSoundVolume(float f)
	{
		m_fvolume=f;
	}

	//设置是否需要播放声音
	public void SetUseSound(int use_sound){
		// Any non-zero value enables playback. Zero makes both play methods return -1.
		if(use_sound != 0){
			m_b_use_sound = true;
		} else {
			m_b_use_sound = false;
		}
	}

	//播放声音
	public int PlaySound(int sound_type_id, int nodeId)
	{
		if(CAndroidCenter.m_USE_LOGWRAPPER)
		{
			String sound_log = "play sound : " +  String.valueOf(sound_type_id) 
					+ ", noteId : " +  String.valueOf(nodeId);
			CAndroidCenter.SetSoundLog(sound_log);
		}

		if (!m_b_use_sound) {
			return -1;
		}

		if (m_soundMap.containsKey(sound_type_id)) {
			int sound_pool_id = m_soundMap.get(sound_type_id);
			SoundPool sound_pool = GetSoundPool(sound_type_id);
			if(sound_pool==null) return -2;
			if (nodeId != 0) {
				// The arguments are left and right volume m_fvolume, priority 1, loop -1 (repeat
				// until stopped) and rate 1.
				int rs_id = sound_pool.play(sound_pool_id, m_fvolume, m_fvolume, 1, -1, 1);
				UpdateSteamMap(sound_pool, rs_id);
				return RecordLongSound(nodeId, rs_id, sound_pool.hashCode());
			} else {
				sound_pool.play(sound_pool_id, m_fvolume, m_fvolume, 1, 0, 1);
			}
			return 0;
		}else{
			if(CAndroidCenter.m_USE_LOGWRAPPER)
			{
				CAndroidCenter.SetSoundLog("cant find sound_type_id ");
			}
			return -1;
		} 
	}

	//播放声音/不遵循点击逻辑
	public int PlaySoundNoTouch(int sound_type_id, int nodeId)
	{
		if(CAndroidCenter.m_USE_LOGWRAPPER)
		{
			String sound_log = "PlaySoundNoTouch : " +  String.valueOf(sound_type_id) 
					+ ", noteId : " +  String.valueOf(nodeId);
			CAndroidCenter.SetSoundLog(sound_log);
		}

		if (!m_b_use_sound) {
			return -1;
		}

		if (m_soundMap.containsKey(sound_type_id)) {
			int sound_pool_id = m_soundMap.get(sound_type_id);
			SoundPool sound_pool = GetSoundPool(sound_type_id);
			if(sound_pool==null) return -2;
			int rs_id = sound_pool.play(sound_pool_id, m_fvolume, m_fvolume, 1, 0, 1);	
			UpdateSteamMap(sound_pool, rs_id);
			if(m_noTouchMap.containsKey(sound_type_id))
			{
				m_noTouchMap.remove(sound_type_id);
			}
			m_noTouchMap.put(sound_type_id, new StreamAndSoundPoolIDS(rs_id, sound_pool.hashCode()));
			return 0;
		}else{
			if(CAndroidCenter.m_USE_LOGWRAPPER)
			{
				CAndroidCenter.SetSoundLog("cant find sound_type_id ");
			}
			return -1;
		} 
	}

	/**
	 * If the key already has a stream, the old one is stopped and dropped from the stream map, the
	 * new ids take its place, and -2 is returned. Otherwise a non-zero key is stored and 0 is
	 * returned.
	 */
	private int RecordLongSound(int key, int value, int sound_pool_id) {
		if(CAndroidCenter.m_USE_LOGWRAPPER)
		{
			String record_log = "Record sound : " + String.valueOf(key) + ", StreamID : " + String.valueOf(value);
			CAndroidCenter.SetSoundLog(record_log);
		}


		if(m_keyMap.containsKey(key)){
			if(CAndroidCenter.m_USE_LOGWRAPPER)
			{
				CAndroidCenter.SetSoundLog("same noteId" + String.valueOf(key));
			}
			//停止旧的声音并替换为新的
			StreamAndSoundPoolIDS ids = m_keyMap.get(key);
			StopSoundBySteamID(ids);
			RemoveFromSteamMap(ids);
			m_keyMap.remove(key);
			m_keyMap.put(key, new StreamAndSoundPoolIDS(value, sound_pool_id));
			return -2;
		}

		//如果nodeid不为0，则表示为长按声音，存储在map中
		if(key != 0){
			m_keyMap.put(key, new StreamAndSoundPoolIDS(value, sound_pool_id));
		}
		return 0;
	}

	/**
	 * Stops the stream but leaves its entry in m_keyMap and in the stream map. A later PlaySound
	 * on the same key therefore takes the replace path in RecordLongSound. Returns -1 for an
	 * unknown key.
	 */
	public int StopSound(int key){
		if (m_keyMap.containsKey(key)) {
			StreamAndSoundPoolIDS stream_and_sound_pool_id = m_keyMap.get(key);
			StopSoundBySteamID(stream_and_sound_pool_id);
			if(CAndroidCenter.m_USE_LOGWRAPPER)
			{
				String stop_log = "Stop sound : " + String.valueOf(key) + ", StreamID : " + String.valueOf(stream_and_sound_pool_id);
				CAndroidCenter.SetSoundLog(stop_log);
			}
			return 0;
		}else{
			if(CAndroidCenter.m_USE_LOGWRAPPER)
			{
				CAndroidCenter.SetSoundLog("Stop sound error : " + String.valueOf(key));
			}
			return -1;
		}
	}

	/**
	 * Stops every looping note stream but leaves m_keyMap untouched; it always returns 1.
	 */
	public int StopTouchSound(){
		String str = "";
		if(CAndroidCenter.m_USE_LOGWRAPPER)
		{
			str = "Stop StopAll";
		}
		for (StreamAndSoundPoolIDS ids : m_keyMap.values()) {			 
			StopSoundBySteamID(ids);
			if(CAndroidCenter.m_USE_LOGWRAPPER)
			{
				str += ", stream id : " + String.valueOf(ids);
			}
		} 
		if(CAndroidCenter.m_USE_LOGWRAPPER)
		{
			CAndroidCenter.SetSoundLog(str);
		}
		return 1;
	}

	/**
	 * Stops the same streams as StopTouchSound plus the one-shot streams in m_noTouchMap. Only the
	 * looping ones are added to the log.
	 */
	public int StopAll(){
		String str = "";
		if(CAndroidCenter.m_USE_LOGWRAPPER)
		{
			str = "Stop StopAll";
		}
		Iterator<StreamAndSoundPoolIDS> tie = m_keyMap.values().iterator();
		Iterator<StreamAndSoundPoolIDS> nttie = m_noTouchMap.values().iterator();
		while(tie.hasNext())
		{
			StreamAndSoundPoolIDS ids = tie.next();
			StopSoundBySteamID(ids);
			if(CAndroidCenter.m_USE_LOGWRAPPER)
			{
				str += ", stream id : " + String.valueOf(ids);
			}
		}
		while(nttie.hasNext())
		{
			StreamAndSoundPoolIDS ids=nttie.next();
			StopSoundBySteamID(ids);
		}
		if(CAndroidCenter.m_USE_LOGWRAPPER)
		{
			CAndroidCenter.SetSoundLog(str);
		}
		return 1;
	}

	private void PrepareSpecialSound(int sound_type_id)
	{
		//以零音量播放后立即停止，预热特殊静音声音池
		if (m_soundMap.containsKey(sound_type_id)) {
			// Acts only if the type is loaded, tagged special and its tag's pool exists. The
			// stream id from this play is not recorded in any map.
			int sound_pool_id = m_soundMap.get(sound_type_id);

			if(m_specialSoundMap.containsKey(sound_type_id))
			{
				String special_tag = m_specialSoundMap.get(sound_type_id);
				if(m_specialSoundPoolMap.containsKey(special_tag))
				{
					if(CAndroidCenter.m_USE_LOGWRAPPER)
					{
						String special_log = "special PrepareSpecialSound " + String.valueOf(sound_type_id);
						CAndroidCenter.SetSoundLog(special_log);
					}

					SoundPool pool = m_specialSoundPoolMap.get(special_tag);
					int rs_id = pool.play(sound_pool_id, 0, 0, 1, 0, 1);
					pool.stop(rs_id);
				}
			}
		}
	}

	/**
	 * Runs that warm-up for every registered special type, so sounds must be loaded before it
	 * runs.
	 */
	private void PrepareSpecialSound()
	{
		Set<Map.Entry<Integer, String>> special_entry = m_specialSoundMap.entrySet();
		for(Map.Entry<Integer, String> temp: special_entry)
		{
			int sound_type_id = temp.getKey();
			PrepareSpecialSound(sound_type_id);
		}	
	}

	public void CoreGameStart()
	{
		//换页静音
		PrepareSpecialSound();
	}

	/**
	 * The order matters: StopAll runs while m_keyMap, m_noTouchMap and the stream map can still
	 * resolve pools, and only then are the maps cleared and the pools released. After this, sounds
	 * must be loaded again before anything plays.
	 */
	public void CoreGameStop()
	{
		StopAll();
		m_soundMap.clear();
		m_keyMap.clear();
		m_noTouchMap.clear();
		ReleaseSoundPool();
		m_soundPoolMap.clear();
		m_soundPoolSteamIdMap.clear();
		m_specialSoundMap.clear();
		m_specialSoundPoolMap.clear();
	}

	/**
	 * Maps a sound type to the sound id returned by SoundPool.load.
	 */
	HashMap<Integer, Integer> m_soundMap = new HashMap<Integer, Integer>();
	/**
	 * Looping note streams, keyed by note id.
	 */
	HashMap<Integer, StreamAndSoundPoolIDS> m_keyMap = new HashMap<Integer, StreamAndSoundPoolIDS>();
	HashMap<Integer, StreamAndSoundPoolIDS> m_noTouchMap = new HashMap<Integer, StreamAndSoundPoolIDS>(); //不需要记录streamid的
	/**
	 * Maximum number of sound types in one shared pool.
	 */
	int POOL_MAX_SIZE=5;
	/**
	 * Simultaneous streams per shared pool.
	 */
	int MAX_STREAMS_COUNT=32;
	/**
	 * Simultaneous streams per special-tag pool.
	 */
	int SPECIAL_MAX_STREAMS_COUNT=8;
	boolean m_b_use_sound = true;
}
