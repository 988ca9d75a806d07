/*
 * Stand-in for the billing SDK's entry point (the maker's billing service, not part of this
 * project). It takes no money and talks to no server: every payment is answered unpaid, a request
 * without openId or openKey is told to log in, and a query answers that nothing was bought.
 */
package com.tencent.midas.api;

import android.app.Activity;
import android.content.Context;

import com.tencent.midas.api.request.APMidasBaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APMidasPayAPI {
	public static final String VERSION = "stand-in-1.0";
	/** resultCode of a payment that did not take place. */
	public static final int PAY_RESULT_UNPAID = 2;
	/** errorCode of a query without a login. */
	public static final int NET_ERROR_NEED_LOGIN = 1018;

	static String env = "test";
	static boolean logEnable = false;
	static APMidasBaseRequest initRequest;

	public static void setEnv(String environment) {
		env = environment;
	}

	public static void setLogEnable(boolean enable) {
		logEnable = enable;
	}

	public static void init(Activity activity, APMidasBaseRequest request) {
		initRequest = request;
	}

	private static boolean loggedIn(APMidasBaseRequest request) {
		return request != null && request.openId != null && !request.openId.isEmpty()
				&& request.openKey != null && !request.openKey.isEmpty();
	}

	public static void launchPay(Activity activity, APMidasBaseRequest request, IAPMidasPayCallBack callBack) {
		if (!loggedIn(request)) {
			callBack.MidasPayNeedLogin();
			return;
		}
		APMidasResponse response = new APMidasResponse();
		response.resultCode = PAY_RESULT_UNPAID;
		response.resultMsg = "not paid";
		response.realSaveNum = 0;
		response.payChannel = -1;
		response.payState = -1;
		response.provideState = -1;
		callBack.MidasPayCallBack(response);
	}

	public static void getInfo(Activity activity, String reqType, APMidasBaseRequest request, IAPMidasNetCallBack callBack) {
		if (!loggedIn(request)) {
			callBack.MidasNetError(reqType, NET_ERROR_NEED_LOGIN, "login required");
			return;
		}
		try {
			JSONObject result = new JSONObject();
			result.put("ret", 0);
			result.put("reqType", reqType);
			result.put("offerId", request.offerId);
			result.put("zoneId", request.zoneId);
			result.put("saveValue", request.saveValue);
			result.put("balance", 0);
			result.put("bought", new JSONArray());
			callBack.MidasNetFinish(reqType, result.toString());
		} catch (JSONException e) {
			callBack.MidasNetError(reqType, -1, e.toString());
		}
	}

	public static String getMidasPluginVersion() {
		return VERSION;
	}

	public static String getMidasCoreVersion(Context context) {
		return VERSION;
	}
}
