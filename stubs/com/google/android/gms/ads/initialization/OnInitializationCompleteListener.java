// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad service is rebuilt.
// OnInitializationCompleteListener stands for the callback of MobileAds.initialize.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
