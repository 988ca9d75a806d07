/* Stand-in for the billing SDK's payment response (the maker's billing service). */
package com.tencent.midas.api;

public class APMidasResponse {
	public int resultCode;
	public String resultMsg = "";
	public int realSaveNum;
	public int payChannel;
	public int payState;
	public int provideState;
}
