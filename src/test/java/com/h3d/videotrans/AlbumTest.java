/*
 * Drives AlbumPlugin end to end under Robolectric. Each test asks for a pick, then pick replays
 * the album activity the game started and answers its document picker. The assertions read what
 * UnityPlayer recorded. TestMediaStore answers content Uris, files live in a fresh temporary
 * directory, and the shadow metadata retriever supplies video duration and size. Work that
 * finishes off the main thread is awaited with waitForUnity.
 */
package com.h3d.videotrans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.tencent.tmgp.qqx5.DGMMainActivity;
import com.tencent.tmgp.qqx5.TestApp;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	private DGMMainActivity game;
	private TestMediaStore media;
	private File dir;

	@Before
	public void launch() throws Exception {
		game = TestApp.launch();
		// Registered under the "media" authority, so MediaStore Uris such as the images table
		// resolve to this provider; each test gets a new one, so ids start at 0.
		media = Robolectric.setupContentProvider(TestMediaStore.class, "media");
		dir = Files.createTempDirectory("album").toFile();
	}

	private File file(String name, int size) throws Exception {
		File file = new File(dir, name);
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.write(name.getBytes(StandardCharsets.UTF_8));
			// The file starts with its name and is padded out to size, never shorter than the
			// name: "IMG_0001.png" with size 10 stays 12 bytes.
			out.setLength(Math.max(size, name.length()));
		}
		return file;
	}

	private File video(String name, int durationMs) throws Exception {
		File file = file(name, 64);
		// The shadow retriever answers these values only for this exact path, so the code under
		// test must read the video by the same path.
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
		return file;
	}

	/** Opens the album the game asked for and picks the item; returns the album activity. */
	private AlbumActivity pick(Uri picked) {
		// The SelectPhoto call made by the test started the album activity; its intent is replayed
		// here.
		Intent albumIntent = shadowOf(game).getNextStartedActivity();
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
		Intent picker = shadowOf(album).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
		// A null pick answers the picker with RESULT_CANCELED and no data; otherwise RESULT_OK
		// carries the Uri.
		shadowOf(album).receiveResult(picker, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				picked == null ? null : new Intent().setData(picked));
		assertTrue("the album finishes on every result", album.isFinishing());
		return album;
	}

	private static String unity(String method) {
		return TestApp.unity(method);
	}

	private static void waitForUnity(String method) throws InterruptedException {
		// Polls up to 300 times at 10 ms, about three seconds, idling the main looper each time so
		// results posted back from background work are delivered.
		for (int i = 0; i < 300 && UnityPlayer.lastMessage(method) == null; i++) {
			Thread.sleep(10);
			TestApp.idle();
		}
	}

	@Test
	public void aPickedPictureGoesToUnity() throws Exception {
		File picture = file("IMG_0001.png", 10);
		AlbumPlugin.SelectPhoto("image/*");
		pick(media.add(picture, "image/png"));
		assertEquals(picture.getPath(), unity(AlbumPlugin.OnSelectPhotoResult));
	}

	@Test
	public void aShortVideoIsCompressedIntoTheTarget() throws Exception {
		File target = new File(dir, "out.mp4");
		// The video type and the target path travel as one string joined by "_".
		AlbumPlugin.SelectPhoto("video/*_" + target.getPath());
		// 30999 ms is just under the 31000 ms that videoAndTypeRules shows is refused with "100".
		pick(Uri.fromFile(video("VID_0001.mp4", 30999)));
		waitForUnity(AlbumPlugin.OnSelectMediaResult);
		// StartAndEndCommpress must be sent with "1" and then "2", exactly once each, around the
		// compression.
		assertEquals(Arrays.asList("1", "2"), UnityPlayer.messages.stream()
				.filter(m -> m[1].equals("StartAndEndCommpress")).map(m -> m[2]).collect(Collectors.toList()));
		assertEquals(target.getPath() + ":1280_720", unity(AlbumPlugin.OnSelectMediaResult));
		assertArrayEquals(Files.readAllBytes(new File(dir, "VID_0001.mp4").toPath()), Files.readAllBytes(target.toPath()));
	}

	@Test
	public void videoAndTypeRules() throws Exception {
		AlbumPlugin.SelectPhoto("video/*_" + new File(dir, "out.mp4").getPath());
		pick(Uri.fromFile(video("long.mp4", 31000)));
		assertEquals("over 30 s", "100", unity(AlbumPlugin.OnSelectMediaResult));

		AlbumPlugin.SelectPhoto("image/*");
		pick(Uri.fromFile(video("clip.mov", 1000)));
		assertEquals("a video when an image was asked", AlbumPlugin.FormatErr, unity(AlbumPlugin.OnSelectMediaResult));

		AlbumPlugin.SelectPhoto("image/*");
		pick(Uri.fromFile(file("notes.txt", 10)));
		assertEquals(AlbumPlugin.FormatErr, unity(AlbumPlugin.OnSelectPhotoResult));
	}

	@Test
	public void aSilentPickCopiesThePictureIntoTheSavePath() throws Exception {
		String savePath = dir.getPath() + "/";
		AlbumPlugin.SelectPhotoSilent(savePath);
		pick(media.add(file("photo.jpg", 100), "image/jpeg"));
		// The copy is not named after photo.jpg but qqx5_temp_777.jpg inside the save path.
		String copy = savePath + "qqx5_temp_777.jpg";
		assertEquals(copy, unity(AlbumPlugin.OnSelectPhotoResult));
		assertArrayEquals(Files.readAllBytes(new File(dir, "photo.jpg").toPath()), Files.readAllBytes(new File(copy).toPath()));
	}

	@Test
	public void silentPickRules() throws Exception {
		String savePath = dir.getPath() + "/";
		AlbumPlugin.SelectPhotoSilent(savePath);
		// 5 * 1024 * 1024 + 1 is 5,242,881 bytes, one byte over the limit.
		pick(media.add(file("big.png", 5 * 1024 * 1024 + 1), "image/png"));
		assertEquals("over 5 MB", AlbumPlugin.TooLargeErr, unity(AlbumPlugin.OnSelectPhotoResult));

		AlbumPlugin.SelectPhotoSilent(savePath);
		pick(media.add(file("anim.gif", 10), "image/gif"));
		assertEquals(AlbumPlugin.FormatErr, unity(AlbumPlugin.OnSelectPhotoResult));

		// Cleared so the next lookup cannot find the previous answer; for the cancelled pick this
		// is what lets the null assertion mean nothing was sent.
		UnityPlayer.messages.clear();
		AlbumPlugin.SelectPhotoSilent(savePath + "none/");
		pick(media.add(file("photo.jpg", 10), "image/jpeg"));
		assertEquals("a copy that fails", AlbumPlugin.FormatErr, unity(AlbumPlugin.OnSelectPhotoResult));

		UnityPlayer.messages.clear();
		AlbumPlugin.SelectPhotoSilent(savePath);
		pick(null);
		assertNull("a cancelled picker answers nothing", unity(AlbumPlugin.OnSelectPhotoResult));
	}

	@Test
	public void aPhotoIsSavedToTheCameraAlbum() throws Exception {
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// Only DCIM is made here; the Camera folder below it is left to the code under test.
		camera.getParentFile().mkdirs();
		AlbumPlugin.CopyPhotoToPhotoAlbum(file("shot.png", 10).getPath());
		waitForUnity(AlbumPlugin.OnSavePhotoResult);
		assertEquals("0", unity(AlbumPlugin.OnSavePhotoResult));
		assertTrue(new File(camera, "shot.png").isFile());
	}

	@Test
	public void aMissingPhotoFallsBackToThePathWithoutItsLastExtension() throws Exception {
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		File real = file("snap.png", 10);
		// The path with .tmp appended does not exist, so the code falls back to snap.png and saves
		// it as snap_png.tmp, with the dot of the real extension turned into an underscore.
		AlbumPlugin.CopyPhotoToPhotoAlbum(real.getPath() + ".tmp");
		waitForUnity(AlbumPlugin.OnSavePhotoResult);
		assertEquals("0", unity(AlbumPlugin.OnSavePhotoResult));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/snap_png.tmp").isFile());

		UnityPlayer.messages.clear();
		AlbumPlugin.CopyPhotoToPhotoAlbum(dir.getPath() + "/none.png.tmp");
		// When neither path exists, the answer names the fallback path, and it is asserted without
		// waiting.
		assertEquals("file don't exist " + dir.getPath() + "/none.png", unity(AlbumPlugin.OnSavePhotoResult));
	}

	@Test
	public void aPhotoIsSavedThroughTheMediaStore() throws Exception {
		AlbumPlugin.CopyPhotoToPhotoAlbumWithMediaStore(file("store.jpg", 10).getPath());
		assertEquals("0", unity(AlbumPlugin.OnSavePhotoResult));
		// Id 0, since the save is this test's first insert into the fresh store.
		File saved = media.file(android.content.ContentUris.withAppendedId(
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0));
		assertArrayEquals(Files.readAllBytes(new File(dir, "store.jpg").toPath()), Files.readAllBytes(saved.toPath()));
	}

	/**
	 * DocumentsContract.isDocumentUri only accepts an authority of an installed provider that
	 * answers DocumentsContract.PROVIDER_INTERFACE, so each authority is first declared to the
	 * shadow package manager.
	 */
	private void declareDocumentsProvider(String authority) {
		ProviderInfo info = new ProviderInfo();
		info.authority = authority;
		info.name = "Documents";
		info.packageName = "com.android.providers";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		PackageManager pm = game.getPackageManager();
		shadowOf(pm).addOrUpdateProvider(info);
		shadowOf(pm).addIntentFilterForProvider(new ComponentName(info.packageName, info.name),
				new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
	}

	@Test
	public void documentUrisFromThePickerResolveToTheirFiles() throws Exception {
		declareDocumentsProvider("com.android.externalstorage.documents");
		assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/a.jpg", FilePathUtil.getFilePathByUri(game,
				DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:DCIM/a.jpg")));

		declareDocumentsProvider("com.android.providers.media.documents");
		File picture = file("doc.png", 10);
		// The first add gets id 0, which the document id "image:0" points at.
		media.add(picture, "image/png");
		assertEquals(picture.getPath(), FilePathUtil.getFilePathByUri(game,
				DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:0")));
		// An https Uri is neither a file, a document nor content, so it gives null.
		assertNull(FilePathUtil.getFilePathByUri(game, Uri.parse("https://example/pic.png")));
	}
}
