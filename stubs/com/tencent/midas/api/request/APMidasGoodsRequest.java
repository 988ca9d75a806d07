/* Stand-in for the billing SDK's goods request (the maker's billing service). */
package com.tencent.midas.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest {
	public int tokenType;
	public int mallType;
	public String prodcutId;
	public String goodsTokenUrl;
}
