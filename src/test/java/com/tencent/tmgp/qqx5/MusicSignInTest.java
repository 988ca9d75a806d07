/*
 * Tests the sign-in to QQMusicApiService started by QQmusicAuth. A fake service is bound through
 * the shadow application, and the app steers the music app with intents whose paths the test
 * reads: /start, /login and /verify. The music app's replies come back as new intents on the
 * test-request scheme. A verify reply whose signature checks out sends Unity an auth JSON. A
 * forged signature or a logged-out user sends nothing.
 */
package com.tencent.tmgp.qqx5;

import static com.tencent.tmgp.qqx5.TestApp.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tencent.qqmusic.third.api.contract.QQMusicApiService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicSignInTest {
	private static final String SERVICE_ACTION = "com.tencent.qqmusic.third.api.QQMusicApiService";

	private ActivityController<DGMMainActivity> app;

	/**
	 * The service is registered before launch, so the bind made during QQmusicAuth finds it under
	 * this component name.
	 */
	private ActivityController<DGMMainActivity> launchWith(QQMusicApiService service) {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.tencent.qqmusic", SERVICE_ACTION), service);
		app = TestApp.launch(new Intent(Intent.ACTION_MAIN));
		return app;
	}

	/** The path of the next Intent the app sent to the music app. */
	private String nextMusicStep() {
		Intent intent = shadowOf(app.get()).getNextStartedActivity();
		assertEquals("com.tencent.qqmusic", intent.getPackage());
		return intent.getData().getPath();
	}

	/**
	 * Every callback's query is also echoed to Unity as TestHttpReq, and this helper asserts that
	 * before going on.
	 */
	private void callback(String query) {
		app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("scheme://H3DDGMTestReq?" + query)));
		assertEquals(query, unity("TestHttpReq"));
	}

	@Test
	public void signInThroughTheMusicApp() throws Exception {
		QQMusicApiService service = new QQMusicApiService();
		launchWith(service);
		app.get().QQmusicAuth("138", "player", "path");
		TestApp.idle();
		assertEquals("/login", nextMusicStep());

		// Once the service reports a logged-in user, the qmlogin=1 callback moves the flow on to
		// /verify instead of another login.
		service.userLoggedIn = true;
		callback("qmlogin=1");
		assertEquals("/verify", nextMusicStep());

		callback("cmd=verify&ret=0");
		JSONObject auth = new JSONObject(unity("QQMusicAuth"));
		assertEquals(service.openId, auth.getString("openID"));
		assertTrue(auth.getString("openToken").length() > 0);
		// expireTime is in seconds, so it is compared with the current time divided by 1000.
		assertTrue(Long.parseLong(auth.getString("expireTime")) > System.currentTimeMillis() / 1000);
	}

	@Test
	public void aForgedSignGivesUnityNothing() {
		// The overridden sign signs a different nonce, so the signature cannot match the nonce the
		// app sent, and Unity gets no QQMusicAuth.
		QQMusicApiService forger = new QQMusicApiService() {
			@Override
			protected String sign(String nonce) throws Exception {
				return super.sign(nonce + "forged");
			}
		};
		forger.userLoggedIn = true;
		launchWith(forger);
		app.get().QQmusicAuth("138", "player", "path");
		TestApp.idle();
		callback("cmd=verify&ret=0");
		assertNull(UnityPlayer.lastMessage("QQMusicAuth"));
	}

	@Test
	public void aUserNotLoggedInIsAskedToLogInAgain() {
		launchWith(new QQMusicApiService());
		app.get().QQmusicAuth("138", "player", "path");
		TestApp.idle();
		assertEquals("/login", nextMusicStep());
		callback("cmd=verify&ret=0");
		// A verify reply while the service still reports no logged-in user sends the flow back to
		// /login.
		assertEquals("code 7", "/login", nextMusicStep());
		assertNull(UnityPlayer.lastMessage("QQMusicAuth"));
	}

	@Test
	public void aRefusedBindStartsTheMusicAppAndRetries() {
		// With the service action unbindable, the bind fails and the app starts the music app with
		// /start instead.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(SERVICE_ACTION);
		launchWith(new QQMusicApiService());
		app.get().QQmusicAuth("138", "player", "path");
		assertEquals("/start", nextMusicStep());

		// The unbindable list lives on the activity's Instrumentation, which is reached by
		// reflection to clear it. Running 500 ms of main-looper time then lets the retried bind go
		// through.
		Instrumentation instrumentation = ReflectionHelpers.getField(app.get(), "mInstrumentation");
		shadowOf(instrumentation).getUnbindableActions().clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("the retried bind says hi, then asks for the login", "/login", nextMusicStep());
	}
}
