// Stand-in for the ad SDK, which no registry serves: an ad service is not rebuilt here.
// It keeps the constructor and loadAd() that MainActivity calls, and shows no ad.
package com.ajeiiathbjxl;

import android.app.Activity;

public class AdController {

	public AdController(Activity activity, String sectionId) {
	}

	public void loadAd() {
	}
}
