/*
 * Holds app-wide ad unit IDs and feed and store addresses as mutable static strings, plus a
 * connectivity check that callers run before any network work.
 */
package com.pellavan.flashlight.on.call.sms;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Global {
	public static String bannerid1="YOUR_BANNER_AD_UNIT_ID";
	public static String interid="YOUR_INTERSTITIAL_AD_UNIT_ID";

	public static String ExitURL="http://adfeed.example/Grass/exit.xml",HelptodeveloperURL="http://adfeed.example/Grass/helptodev.xml",TicktostartURL="http://adfeed.example/Grass/ticktostart.xml",TicktostartURL2="http://adfeed.example/Grass/ticktostart2.xml",HoriZontal_URL="http://adfeed.example/Grass/horizontalads.xml",GIFT_URL="http://adfeed.example/Grass/gifturl.xml";

	public static String moreapplink="market://search?q=pub:Example+Studio",applink="https://play.google.com/store/apps/details?id=",link1="https://play.google.com/store/apps/details?id=",link2="https://play.google.com/store/apps/details?id=",link3="https://play.google.com/store/apps/details?id=",link4="https://play.google.com/store/apps/details?id=",link5="https://play.google.com/store/apps/details?id=m";
	/**
	 * Setdata and its click handler read these to replace the feed entry whose Applink matches
	 * appspackage.
	 */
	public static String appspackage="",appsname="",appslink="",appsicon="";
			
	/**
	 * Counts a network that is still connecting as connected, so a download that follows can still
	 * fail; returns false when there is no active network at all.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// Check internet conection in phone or not
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
			return true;
		} else
			return false;
	}
}
