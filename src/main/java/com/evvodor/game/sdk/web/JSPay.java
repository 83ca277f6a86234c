/*
 * JavaScript bridge for a recharge WebView hosted by a RechargeActivity: the page can check for
 * Google Play, start Google Play billing through GooglePayHelper and record its web version. It
 * can also close the window, which finishes the Activity and reports the outcome to
 * GameSDK.rechargeCallback.
 */
package com.evvodor.game.sdk.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.RechargeActivity;
import com.evvodor.game.sdk.util.Logger;
import com.evvodor.game.sdk.util.DeviceInfo;
import com.evvodor.game.sdk.pay.GooglePayHelper;

public class JSPay 
{
	private RechargeActivity context;
	private String generateOrderUrlQuery;
	private String webVer;
	private static final String TAG = "JSPay";
	private WebView web;
	
	public JSPay(Context context, WebView web, String generateOrderUrlQuery) 
	{
		// Throws ClassCastException unless the context is a RechargeActivity.
		this.context = (RechargeActivity) context;
		this.generateOrderUrlQuery = generateOrderUrlQuery;
		this.web = web;
	}
	
	@JavascriptInterface
	public void closeWin(String tradeno,String url, String thirdPartyPay) 
	{
		context.finish();
		if(GameSDK.rechargeCallback != null) {
			// TextUtils.isEmpty treats null and an empty string alike, so a missing trade number
			// is reported as a cancellation.
			if(TextUtils.isEmpty(tradeno)) {
				GameSDK.rechargeCallback.onPurchaseCanceled();
			} else {
				GameSDK.rechargeCallback.onPurchaseCompleted();
			}
		}
	}
	
	@JavascriptInterface
	public boolean hasGP() 
	{
		return DeviceInfo.hasGooglePlay();
	}

	@JavascriptInterface
	public void payWithGP(String publicKey, final String skuId, final String amount, final String extraData) {
		if (context != null) {
			// webVer holds whatever the page last passed to webVer(), or null if it has not called
			// it yet.
			GooglePayHelper helper = new GooglePayHelper(context, publicKey, amount, skuId, extraData,
					generateOrderUrlQuery, webVer);

			helper.setWebView(web);
			helper.startBilling();
		}
	}

	@JavascriptInterface
	public void payWithBlue(final int faceId, int quantity, final String checkOutChannel, final String couponNo) {
		Logger.debug(TAG, "Blue payment has been not supported!");
	}
	
	@JavascriptInterface
	public void webVer(String ver) 
	{
		this.webVer = ver;
	}
	
}
