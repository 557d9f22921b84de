// Stand-in for the AppLovin ad SDK (an ad service, not rebuilt here): no network, no real ads.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    /** The dialog shows nothing: it reports the ad displayed and at once hidden. */
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener listener;

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                this.listener = listener;
            }

            @Override
            public void showAndRender(AppLovinAd ad) {
                if (listener != null) {
                    listener.adDisplayed(ad);
                    listener.adHidden(ad);
                }
            }
        };
    }
}
