/*
 * Connects the game to the Midas payment SDK. Callers store request objects and settings through
 * the Set methods, and the underscore methods pass whatever was last stored, or null if nothing
 * was set, to APMidasPayAPI with this object as the callback. SDK replies are turned into strings
 * and passed to static DGMMainActivity methods: payment results go to PayResult, and getInfo
 * error, stop and finish replies go to NoticeGetInfoResult.
 */
package com.tencent.tmgp.qqx5;

import android.util.Log;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasNetCallBack;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityMidasPayCallBack implements IAPMidasNetCallBack, IAPMidasPayCallBack
{
	public APMidasBaseRequest m_init_request = null;
	public APMidasGameRequest m_pay_request = null;
	public APMidasGoodsRequest m_buygoods_request = null;
	public APMidasBaseRequest m_getinfo_request = null;

	/**
	 * Defaults that apply when SetInitReq or SetGetInfoReq is never called.
	 */
	public String m_env = "test";
	public String m_reqtype = "mp";
	public Boolean m_blog = true;

	public void SetInitReq(String env,Boolean blog, APMidasBaseRequest initRequest)
	{
		m_init_request = initRequest;
		m_blog = blog;
		m_env = env;
		Log.d("H3DMIDAS","SetInitReq ");
	}

	public void SetPayReq(APMidasGameRequest payRequest)
	{
		m_pay_request = payRequest;
		Log.d("H3DMIDAS","SetPayReq ");

	}

	public void SetBuyGoodsReq(APMidasGoodsRequest buyGoodsRequest)
	{
		m_buygoods_request = buyGoodsRequest;
		Log.d("H3DMIDAS","SetPayReq ");

	}

	public void SetGetInfoReq(String reqtype, APMidasBaseRequest getInfoRequest)
	{
		m_reqtype = reqtype;
		m_getinfo_request = getInfoRequest;
		Log.d("H3DMIDAS","SetGetInfoReq ");

	}


	/**
	 * Passes the stored environment and log flag to the SDK, then initialises it with the stored
	 * init request against DGMMainActivity.Instance.
	 */
	public void _initMidas() 
	{
		APMidasPayAPI.setEnv(m_env);
		APMidasPayAPI.setLogEnable(m_blog);
		APMidasPayAPI.init(DGMMainActivity.Instance,this.m_init_request);
		Log.d("H3DMIDAS","_initMidas :"+m_env+","+m_blog.toString());
	}

	public void _launchPay() 
	{
		APMidasPayAPI.launchPay(DGMMainActivity.Instance,this.m_pay_request,this);
		Log.d("H3DMIDAS","_launchPay");

	}

	/**
	 * Goods purchases use the same launchPay entry point as _launchPay, only with the goods
	 * request.
	 */
	public void _BuyGoods() 
	{
		APMidasPayAPI.launchPay(DGMMainActivity.Instance,this.m_buygoods_request,this);
		Log.d("H3DMIDAS","_BuyGoods");

	}

	public void _GetInfo() 
	{				  
		APMidasPayAPI.getInfo(DGMMainActivity.Instance,m_reqtype,this.m_getinfo_request,this);
		Log.d("H3DMIDAS","_GetInfo");
	}

	@Override
	public void MidasPayNeedLogin() 
	{
		Log.d("H3DMIDAS", "PayGameNeedLogin ");
		// Passes a fixed message to DGMMainActivity.NeedLogin.
		DGMMainActivity.NeedLogin("you should login first");
	}

	@Override
	public void MidasPayCallBack(APMidasResponse response)
	{
		Log.d("H3DMIDAS", "resultCode:" + response.resultCode);

		Log.i("H3DMIDAS", "resultMsg:" + response.resultMsg);

		Log.i("H3DMIDAS", "realSaveNum:" + response.realSaveNum);

		Log.i("H3DMIDAS", "payChannel:" + response.payChannel);

		Log.i("H3DMIDAS", "payState:" + response.payState);

		Log.i("H3DMIDAS", "provideState:" + response.provideState);

		// String.valueOf makes every value a string, so a null resultMsg becomes "null". If a put
		// throws, the fields added so far are still sent.
		JSONObject json = new JSONObject();
		try
		{
			json.put("resultCode", String.valueOf( response.resultCode));
			json.put("resultMsg",String.valueOf( response.resultMsg));
			json.put("realSaveNum", String.valueOf( response.realSaveNum));
			json.put("payChannel", String.valueOf( response.payChannel));
			json.put("payState", String.valueOf( response.payState));
			json.put("provideState", String.valueOf( response.provideState));
		}
		catch (JSONException e)
		{
			Log.d("H3DMIDAS", "MidasPayCallBack "+json.toString());
		}

		DGMMainActivity.PayResult(json.toString());
	}

	@Override
	public void MidasNetError(String reqType, int errorCode, String errorMsg)
	{
		Log.d("H3DMIDAS", "paramString1:" + reqType);

		Log.d("H3DMIDAS", "paramInt:" + errorCode);

		Log.d("H3DMIDAS", "paramString2:" + errorMsg);

		// Wraps the error as {"ret": code, "resultMsg": message}, the same shape that MidasNetStop
		// sends.
		JSONObject json = new JSONObject();
		try
		{
			json.put("ret", String.valueOf(errorCode));
			json.put("resultMsg",errorMsg);
			Log.d("H3DMIDAS", "GetInfoResultCallBack success!");
		}
		catch (JSONException e)
		{
			Log.d("H3DMIDAS", "GetInfoResultCallBack error! ");
		}

		DGMMainActivity.NoticeGetInfoResult(json.toString());
	}

	@Override
	public void MidasNetStop(String reqType)
	{
		Log.d("H3DMIDAS", "GetInfoMidasNetStop");

		Log.d("H3DMIDAS", "paramString:" + reqType);

		JSONObject json = new JSONObject();
		try
		{
			// ret is fixed at -1, and resultMsg carries the request type instead of a message.
			json.put("ret", String.valueOf(-1));
			json.put("resultMsg",reqType);
			Log.d("H3DMIDAS", "GetInfoResultCallBack success!");
		}
		catch (JSONException e)
		{
			Log.d("H3DMIDAS", "GetInfoResultCallBack error! ");

		}

		DGMMainActivity.NoticeGetInfoResult(json.toString());
	}

	@Override
	public void MidasNetFinish(String reqType, String result)
	{
		Log.d("H3DMIDAS", "paramString1 lenth:" + String.valueOf(reqType.length()));

		Log.d("H3DMIDAS", "paramString1:" + reqType);

		Log.d("H3DMIDAS", "paramString2 lenth:" + String.valueOf(result.length()));

		// Unlike the error and stop paths, the SDK's result string is passed on unchanged, with no
		// JSON wrapper.
		DGMMainActivity.NoticeGetInfoResult(result);
	}
}
