/* Stand-in for the billing SDK's query callback (the maker's billing service). */
package com.tencent.midas.api;

public interface IAPMidasNetCallBack {
	void MidasNetError(String reqType, int errorCode, String errorMsg);

	void MidasNetStop(String reqType);

	void MidasNetFinish(String reqType, String result);
}
