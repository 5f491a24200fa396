/*
 * Shows a fullscreen splash screen while an interstitial ad loads, then after four seconds either
 * shows the ad and opens MainActivity when it is closed, or opens MainActivity straight away if
 * the ad is not ready. onCreate must start loading the ad before the delayed runnable checks it.
 */
package com.prinetra.square.quick.editor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class SplashActivity extends AppCompatActivity {

  public final class DelayedAdLauncher implements Runnable {
    public final class AdClosedListener extends AdListener {
      @Override
      public void onAdClosed() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // Finishing the splash keeps Back from returning to it.
        finish();
        super.onAdClosed();
      }
    }

    // Shows the interstitial when it is ready, otherwise opens the main screen right away.
    @Override
    public void run() {
      if (interstitialAd.isLoaded()) {
        interstitialAd.show();
        interstitialAd.setAdListener(new AdClosedListener());
      } else {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
      }
    }
  }

  private InterstitialAd interstitialAd;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, or Android throws.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    this.setContentView(R.layout.activity_splash);

    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId(this.getString(R.string.Interstitial));
    interstitialAd.loadAd(new AdRequest.Builder().build());

    Handler handler = new Handler();
    // The runnable runs on this (main) thread after 4000 ms, giving the ad that long to load.
    handler.postDelayed(new DelayedAdLauncher(), 4000);
  }

}
