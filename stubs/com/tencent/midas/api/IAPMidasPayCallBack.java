/* Stand-in for the billing SDK's payment callback (the maker's billing service). */
package com.tencent.midas.api;

public interface IAPMidasPayCallBack {
	void MidasPayNeedLogin();

	void MidasPayCallBack(APMidasResponse response);
}
