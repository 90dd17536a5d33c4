/*
 * Mutable holder for one payment request, filled by SdkManager.sdkPay and passed to the channel's
 * SDKChannelPay.
 */
package com.daldetor.libsdkbase;

public class SdkPayData
{
	public String callbackUrl = "";

	public String        RId		   = "";
	public String		price           = "0";
	public String		goodsName		= "";

	public int		    payType       = 0;
	public String	    orderNumber		= "0";
	public String		customID        = "0";
	public String		url				= "";


}
