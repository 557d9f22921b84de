// Stand-in for the AppLovin ad SDK (an ad service, not rebuilt here): no network, no real ads.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
