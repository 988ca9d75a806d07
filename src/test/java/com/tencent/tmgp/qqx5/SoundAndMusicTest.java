/*
 * Tests CSoundPlayer and CMusicPlayer, the static players on CAndroidCenter, against shadowed
 * MediaPlayer and AudioManager. Touch sounds are loaded by id into pools and played under note
 * keys, and CoreGameStop unloads them all. Music calls return 0 for success or true and -1
 * otherwise, and every call is refused before a track is loaded. A completed track is reported to
 * Unity. The gapless player is checked with strict shadows so any call on a stopped or released
 * MediaPlayer would throw.
 */
package com.tencent.tmgp.qqx5;

import static com.tencent.tmgp.qqx5.TestApp.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SoundAndMusicTest {
	private DGMMainActivity activity;
	private CSoundPlayer sounds;
	private CMusicPlayer music;

	@Before
	public void launch() {
		// Every source reports a 10000 ms duration and no preparation delay. So a track loads at
		// once, and after a seek to 4000 about 6000 ms are left to play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		activity = TestApp.launch();
		sounds = CAndroidCenter.m_sound_player;
		music = CAndroidCenter.m_music_player;
	}

	@After
	public void stop() {
		// The players are shared static state, so each test stops the core game to unload what it
		// set up.
		CAndroidCenter.CoreGameStop();
	}

	@Test
	public void touchSoundsLoadPlayAndStop() {
		CAndroidCenter.CoreGameStart();
		assertEquals(0, sounds.LoadTouchSound(1, "sounds/tap.ogg", ""));
		sounds.SetTouchSoundVolume(0.5f);
		// Note 0 plays without being kept, while note 4 is kept, so StopSound(4) finds it and
		// returns 0.
		assertEquals(0, sounds.PlaySound(1, 0));
		assertEquals(0, sounds.PlaySound(1, 4));
		assertEquals(0, sounds.PlaySoundNoTouch(1, 0));
		assertEquals(0, sounds.StopSound(4));
		assertEquals(1, sounds.StopTouchSound());
		assertEquals(1, sounds.StopAll());

		CAndroidCenter.CoreGameStop();
		// CoreGameStop empties all three maps, so id 1 is unloaded and PlaySound returns -1.
		assertTrue(sounds.m_soundMap.isEmpty());
		assertTrue(sounds.m_keyMap.isEmpty());
		assertTrue(sounds.m_soundPoolMap.isEmpty());
		assertEquals("a sound unloaded by the stop no longer plays", -1, sounds.PlaySound(1, 0));
	}

	@Test
	public void ordinarySoundsShareFiveIdPoolsAndASpecialTagHasItsOwn() {
		// Untagged ids go five to a pool: ids 1 to 5 share one pool and id 6 opens a second. That
		// gives a map size of 2.
		for (int id = 1; id <= 6; id++) {
			assertEquals(0, sounds.LoadTouchSound(id, "sounds/tap.ogg", ""));
		}
		assertEquals(2, sounds.m_soundPoolMap.size());
		assertNotSame(sounds.GetSoundPool(1), sounds.GetSoundPool(6));
		assertSame(sounds.GetSoundPool(1), sounds.GetSoundPool(5));

		// A tagged id gets the pool kept under its tag in the special map, and the ordinary pool
		// count stays at 2.
		assertEquals(0, sounds.LoadTouchSound(20, "sounds/tap.ogg", "page"));
		assertSame(sounds.m_specialSoundPoolMap.get("page"), sounds.GetSoundPool(20));
		assertEquals(2, sounds.m_soundPoolMap.size());
	}

	@Test
	public void loadRefusesRepeatsSpecialRepeatsAndMissingAssets() {
		assertEquals(0, sounds.LoadTouchSound(1, "sounds/tap.ogg", ""));
		// Loading an id again returns -2. An id already loaded under a tag returns -3 when loaded
		// untagged. A missing asset returns -1 and leaves the id unplayable.
		assertEquals(-2, sounds.LoadTouchSound(1, "sounds/tap.ogg", ""));
		assertEquals(0, sounds.LoadTouchSound(2, "sounds/tap.ogg", "page"));
		assertEquals(-3, sounds.LoadTouchSound(2, "sounds/tap.ogg", ""));
		assertEquals(-1, sounds.LoadTouchSound(3, "sounds/none.ogg", ""));
		assertEquals("an id never loaded does not play", -1, sounds.PlaySound(3, 0));
	}

	@Test
	public void aSecondPlayOfANoteReplacesTheFirst() {
		sounds.LoadTouchSound(1, "sounds/tap.ogg", "");
		assertEquals(0, sounds.PlaySound(1, 9));
		CSoundPlayer.StreamAndSoundPoolIDS first = sounds.m_keyMap.get(9);
		// A second play of note 9 returns -2, yet it still replaces the entry kept for that note.
		assertEquals(-2, sounds.PlaySound(1, 9));
		assertNotSame(first, sounds.m_keyMap.get(9));
		assertEquals(-1, sounds.StopSound(8));

		// SetUseSound(0) turns off both play methods until SetUseSound(1) turns them back on.
		sounds.SetUseSound(0);
		assertEquals(-1, sounds.PlaySound(1, 0));
		assertEquals(-1, sounds.PlaySoundNoTouch(1, 0));
		sounds.SetUseSound(1);
		assertEquals(0, sounds.PlaySound(1, 0));
	}

	@Test
	public void coreGameStartWarmsTheSpecialPools() {
		// CoreGameStart writes one prepare line for each tagged sound, and this test finds that
		// line in ShadowLog.
		sounds.LoadTouchSound(20, "sounds/tap.ogg", "page");
		CAndroidCenter.m_USE_LOGWRAPPER = true;
		try {
			CAndroidCenter.CoreGameStart();
		} finally {
			CAndroidCenter.m_USE_LOGWRAPPER = false;
		}
		assertTrue(ShadowLog.getLogsForTag("qqx5").stream()
				.anyMatch(item -> item.msg.contains("special PrepareSpecialSound 20")));
	}

	@Test
	public void musicPlaysPausesSeeksLoopsAndTellsUnityWhenItEnds() {
		assertEquals(0, music.LoadMusic("music.mp3"));
		assertEquals(0, music.IsLoadComplete());
		assertEquals(10000, music.getDuration());
		assertEquals(0, music.PlayMusic());
		// The Is- getters answer 0 for true and -1 for false. Here the music is playing after
		// PlayMusic and not playing after onPause.
		assertEquals(0, music.IsPlaying());
		assertEquals(0, music.onPause());
		assertEquals(-1, music.IsPlaying());
		assertEquals(0, music.Seek(4000));
		// Idling lets the seek finish, and the seek restarts playback from 4000 ms or later.
		TestApp.idle();
		assertEquals("a seek restarts playback", 0, music.IsPlaying());
		assertTrue(music.getCurrentPosition() >= 4000);
		assertEquals(0, music.SetMusicVolume(0.25f));
		assertEquals(0.25f, music.GetMusicVolume(), 0.0001f);
		assertEquals(0, music.SetLooping(true));
		assertEquals(0, music.IsLooping());
		assertEquals(0, music.SetLooping(false));
		assertEquals(0, music.MuteMusic(true));
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// MuteMusic mutes the whole music stream through AudioManager, not just this player.
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertEquals(0, music.MuteMusic(false));
		assertEquals(0, music.onResume());

		// Seven seconds from at least 4000 ms passes the 10000 ms end. The completion then sends
		// the loaded file name to Unity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals("music.mp3", unity("OnCompletMusicCallback"));
		assertEquals(0, music.StopMusic());
	}

	@Test
	public void storageAndOnlineMusicLoad() throws Exception {
		// The shadow provider makes any source playable, so an empty temporary file loads and
		// plays.
		File track = File.createTempFile("track", ".mp3");
		assertEquals(0, music.LoadStorageMusic(track.getPath()));
		assertEquals(0, music.PlayMusic());

		// Online tracks prepare asynchronously: before the looper is idled the load is incomplete
		// and play is refused, and after it both succeed.
		assertEquals(0, music.LoadOnlineMusic("https://music.example/track.mp3"));
		assertEquals("not prepared yet", -1, music.IsLoadComplete());
		assertEquals(-1, music.PlayMusic());
		TestApp.idle();
		assertEquals(0, music.IsLoadComplete());
		assertEquals(0, music.PlayMusic());
	}

	@Test
	public void everyMusicCallIsRefusedBeforeATrackIsLoaded() {
		assertEquals(-1, music.IsLoadComplete());
		assertEquals(-1, music.PlayMusic());
		assertEquals(-1, music.onPause());
		assertEquals(-1, music.onResume());
		assertEquals(-1, music.Seek(100));
		assertEquals(-1, music.getDuration());
		// Before loading, getCurrentPosition answers 0 rather than -1, and GetMusicVolume answers
		// -1f.
		assertEquals(0, music.getCurrentPosition());
		assertEquals(-1f, music.GetMusicVolume(), 0f);
		assertEquals(-1, music.SetMusicVolume(0.5f));
		assertEquals(-1, music.SetLooping(true));
		assertEquals(-1, music.IsLooping());
		assertEquals(-1, music.IsPlaying());
		assertEquals(-1, music.MuteMusic(true));
		assertEquals(-1, music.StopMusic());
		// A name that fails to open returns -1 and still leaves play refused.
		assertEquals("a track that does not open leaves it unloaded", -1, music.LoadMusic("none.mp3"));
		assertEquals(-1, music.PlayMusic());
	}

	/** As on a device, a call in a state the player is not in throws. */
	private static MediaPlayer strict(MediaPlayer player) {
		// ASSERT makes the shadow throw on any call made in a state the player is not in.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		return player;
	}

	@Test
	public void theGaplessPlayerRefusesAStoppedTrackAndLetsGoOfTheOldOnes() {
		CGaplessLoopingMusicPlayer gapless = new CGaplessLoopingMusicPlayer();
		gapless.Init(activity);
		gapless.CoreGameStop();
		assertEquals(0, gapless.LoadMusic("music.mp3"));
		MediaPlayer first = strict(gapless.m_CurrentPlayer);
		assertEquals(0, gapless.PlayMusic());
		assertEquals(0, gapless.StopMusic());
		// After StopMusic, Play and Seek return -1 instead of calling the stopped MediaPlayer,
		// which the strict shadow would turn into an exception.
		assertEquals("a stopped track plays only once it is loaded again", -1, gapless.PlayMusic());
		assertEquals(-1, gapless.Seek(100));

		assertEquals(0, gapless.LoadMusic("music.mp3"));
		// Loading again releases the previous MediaPlayer, which the END state shows.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		strict(gapless.m_CurrentPlayer);
		// CoreGameStop leaves the new track unplayable, and its strict shadow shows no call
		// reaches it afterwards.
		gapless.CoreGameStop();
		assertEquals(-1, gapless.PlayMusic());
	}

	@Test
	public void voiceChatCapsTheMusicStreamAndRestoresIt() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		// OnStartVoip(0.5) caps the stream at (int)(max × 0.5), so a maximum of 15 would give 7.
		// OnStopVoip then restores the level saved at start.
		assertEquals(0, music.OnStartVoip(0.5f));
		assertEquals((int) (max * 0.5f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, music.OnStopVoip());
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// A level of 1 is already under the cap, so it is left alone and restored unchanged as 1.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		music.OnStartVoip(0.5f);
		assertEquals("a level under the cap stays", 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, music.OnStopVoip());
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
