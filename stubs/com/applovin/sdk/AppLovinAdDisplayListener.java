// Stand-in for the AppLovin ad SDK (an ad service, not rebuilt here): no network, no real ads.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
