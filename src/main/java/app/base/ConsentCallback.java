/*
 * Receives consent-controller events for one BaseActivity and maps them onto its state: loader
 * visibility, banner setup, the consent-pending retry and the consentDelayed/createFinished
 * handshake with onStart. setLoading(true) marks consent as delayed and posts a 3000 ms fallback
 * that completes consent unless consentFinished is already set.
 */
package app.base;

import ads.banner.ConsentBannerController;

import android.os.Handler;
import android.util.Log;
import android.view.View;

class ConsentCallback
  implements ConsentBannerController.BannerListener
{
  final BaseActivity owner;
  
  ConsentCallback(BaseActivity owner)
  {
    this.owner = owner;
  }
  
  private void dismissLoader()
  {
    owner.hideLoader();
  }
  
  private void displayLoader()
  {
    owner.showLoader();
  }
  
  private void onConsentFinished()
  {
    // Skips onAdsReady when another path has already finished consent, which avoids a second call.
    if (!owner.consentFinished)
    {
      owner.consentManager.setConsentDone(true);
      owner.onAdsReady();
    }
    Log.d("Applib 268", "onConsentDialogFinish: safety circuit: onConsentDialogFinishCalled = " + owner.consentFinished);
  }
  
  @Override
  public void hideLoading()
  {
    owner.runOnUiThread(() -> dismissLoader());
  }
  
  @Override
  public void onAdsAllowed()
  {
    owner.initBanner();
    owner.onAdsAfterConsent();
  }
  
  @Override
  public void onConsentFinished(boolean result)
  {
    owner.onConsentDismissed();
    // A flow that ends without a result leaves consentPending set, so onResume retries the form.
    if (!result)
    {
      owner.consentPending = true;
      return;
    }
    if (owner.consentManager != null) {
      owner.consentManager.setConsentDone(true);
    }
  }
  
  @Override
  public void onConsentShown()
  {
    owner.onAdsShown();
  }
  
  @Override
  public void onConsentStarted()
  {
    owner.runOnUiThread(() -> displayLoader());
  }
  
  @Override
  public void onPremiumClicked()
  {
    owner.consentPending = false;
    owner.onBuyRequested();
  }
  
  @Override
  public void setLoading(boolean loading)
  {
    if (loading)
    {
      // Before the first onStart, createFinished is false and onAdsReady is left to onStart
      // through consentDelayed; after it, onAdsReady runs here at once.
      owner.consentDelayed = true;
      if (owner.createFinished)
      {
        owner.onAdsReady();
        owner.consentFinished = true;
      }
      // fallback in case the consent flow never reports its end
      new Handler().postDelayed(() -> onConsentFinished(), 3000L);
    }
    else
    {
      owner.consentDelayed = false;
      owner.consentManager.setConsentDone(true);
      owner.onAdsReady();
      owner.consentFinished = true;
    }
    Log.d("Applib 268", "onConsentDialogFinish: isConsentDialogFinishedDelayed = " + owner.consentDelayed);
    if (owner.exaAdsShown)
    {
      owner.consentManager.showBannerOnActivity(owner, owner.getAdPlacement());
      owner.consentManager.setBannerVisibility(View.VISIBLE);
    }
    if (owner.consentManager.canShowAds()) {
      owner.initBanner();
    }
  }
}
