// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad service is rebuilt.
// InitializationStatus stands for the status handed to OnInitializationCompleteListener; it carries nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
