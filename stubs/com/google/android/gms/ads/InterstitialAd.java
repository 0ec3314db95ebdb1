// Stand-in for the ad SDK's InterstitialAd (the ad service is not rebuilt here):
// no ad ever loads, so isLoaded() answers false and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		// no ad service: nothing loads
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
