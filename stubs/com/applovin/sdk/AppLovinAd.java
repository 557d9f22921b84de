// Stand-in for the AppLovin ad SDK (an ad service, not rebuilt here): no network, no real ads.
package com.applovin.sdk;

/** A plain ad with nothing to show. */
public class AppLovinAd {
}
