/* Stand-in for the billing SDK's game-currency request (the maker's billing service). */
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
}
