/*
 * Tests the billing bridge once InitMidas has run for each test. Pay and buy results reach Unity
 * as PayResult JSON, and a missing login key sends NeedLogin. Pay info is not sent whole: Unity
 * gets only its length through NoticeGetInfoResultCallBack and reads the body in slices with
 * GetPayInfoResult. Net errors and stops replace that stored body with a JSON carrying ret.
 */
package com.tencent.tmgp.qqx5;

import static com.tencent.tmgp.qqx5.TestApp.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.midas.api.APMidasPayAPI;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private DGMMainActivity activity;

	@Before
	public void initMidas() {
		activity = TestApp.launch();
		// The looper is idled after InitMidas so initialisation posted to it is finished before
		// any test calls the bridge.
		activity.InitMidas("test", "false", "offer", "player", "key", "sid", "stype", "pf", "pfkey");
		TestApp.idle();
	}

	@Test
	public void gamePayAnswersUnpaid() throws Exception {
		activity.GamePay("offer", "player", "key", "sid", "stype", "1", "pf", "pfkey", "60");
		// Right after GamePay no PayResult exists yet, because the pay is posted. The next read
		// finds the result.
		assertNull("the pay runs later, on the handler's looper", UnityPlayer.lastMessage("PayResult"));
		JSONObject result = new JSONObject(unity("PayResult"));
		assertEquals(String.valueOf(APMidasPayAPI.PAY_RESULT_UNPAID), result.getString("resultCode"));
		assertEquals("0", result.getString("realSaveNum"));
	}

	@Test
	public void buyGoodsAnswersUnpaidAndAMissingLoginAsksForIt() throws Exception {
		activity.BuyGoods("offer", "player", "key", "sid", "stype", "1", "pf", "pfkey", "6", "goods1", "https://token");
		assertEquals("0", new JSONObject(unity("PayResult")).getString("realSaveNum"));

		// An empty third argument, the key, makes BuyGoods send NeedLogin with this text instead
		// of paying.
		activity.BuyGoods("offer", "player", "", "sid", "stype", "1", "pf", "pfkey", "6", "goods1", "https://token");
		assertEquals("you should login first", unity("NeedLogin"));
	}

	@Test
	public void payInfoIsReadInSlices() throws Exception {
		// GetPayInfoResult(start, count) returns count characters from start, clamped to the end.
		// For example, (5, 10) gives characters 5 to 14, (length - 3, 100) gives the last 3, and
		// (length, 10) gives "".
		activity.GetPayInfo("offer", "player", "key", "sid", "stype", "1", "pf", "pfkey", "60", "mp");
		int length = Integer.parseInt(unity("NoticeGetInfoResultCallBack"));
		String whole = activity.GetPayInfoResult(0, length);
		assertEquals(length, whole.length());
		assertEquals(0, new JSONObject(whole).getInt("balance"));
		assertEquals(whole.substring(5, 15), activity.GetPayInfoResult(5, 10));
		assertEquals("clamped at the end", whole.substring(length - 3), activity.GetPayInfoResult(length - 3, 100));
		assertEquals("empty past the end", "", activity.GetPayInfoResult(length, 10));
	}

	@Test
	public void netErrorsAndStopsReachUnityWithRet() throws Exception {
		// The empty key makes the stored body a JSON whose ret is NET_ERROR_NEED_LOGIN.
		activity.GetPayInfo("offer", "player", "", "sid", "stype", "1", "pf", "pfkey", "60", "mp");
		int length = Integer.parseInt(unity("NoticeGetInfoResultCallBack"));
		JSONObject error = new JSONObject(activity.GetPayInfoResult(0, length));
		assertEquals(String.valueOf(APMidasPayAPI.NET_ERROR_NEED_LOGIN), error.getString("ret"));

		// MidasNetStop replaces the stored body with ret -1 and announces its new length.
		activity.sm_paycallback.MidasNetStop("mp");
		length = Integer.parseInt(unity("NoticeGetInfoResultCallBack"));
		assertEquals("-1", new JSONObject(activity.GetPayInfoResult(0, length)).getString("ret"));
	}

	@Test
	public void versionsComeFromTheBillingSdk() {
		// Both version getters pass the billing SDK's own values through unchanged.
		assertEquals(APMidasPayAPI.getMidasPluginVersion(), activity.MidasPluginVersion());
		assertEquals(APMidasPayAPI.VERSION, activity.MidasCoreVersion());
	}
}
