/*
 * Hosts the app's fragments in one container and swaps them by an integer position, while also
 * driving its advertising: an AdMob banner and interstitial, Wazz ads shown on alternate back
 * presses, and Unity Ads rewarded videos whose callbacks it forwards to the cat chooser. The ad
 * objects and fragment instances are created once in onCreate and kept in static or private fields
 * that the fragments reach through MainActivity. Storage and audio permissions are requested at
 * start, and a Wazz promotion received through onSeeAlsoReceived is kept in advStr and advRun for
 * ChooseTypeFragment.
 */
package com.jallevan.cattranslator;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.ArrayList;

import org.wazzapps.sdk.WazzAdvertising;
import org.wazzapps.sdk.WazzTrackedActivity;
import org.wazzapps.sdk.advertising.AdCloseDelegate;
import org.wazzapps.sdk.advertising.SeeAlsoReceiver;

/**
 * MainActivity class
 */
public class MainActivity extends Activity implements IUnityAdsListener, WazzTrackedActivity, SeeAlsoReceiver, AdCloseDelegate {

    public static boolean firstRun = true, startGame = false;
    public static InterstitialAd mInterstitialAd;
    public static WazzAdvertising wazzAdvertising;
    /**
     * countAd starts at 1, so the first back press tries a Wazz ad; ratio holds the button width
     * computed in onCreate.
     */
    public static int countAd = 1, ratio;
    public static String advStr = "";
    public static Runnable advRun = null;
    private MainActivityFragment mainFragment;
    private ChooseCatFragment chooseCatFragment;
    private TranslateFragment translateFragment;
    private SoundboardFragment soundboardFragment;
    private ChooseTypeFragment chooseTypeFragment;
    /**
     * Overwritten by requestPermission with the code it sends, then compared in
     * onRequestPermissionsResult.
     */
    private int REQUEST_CODE = 1;

    /**
     * Positions 0, 3, 4, 5 and 6 map to the home, cat chooser, translate, soundboard and type
     * chooser fragments; any other value replaces nothing but still runs the back stack step and
     * the commit. With back true the transaction is pushed on the back stack; with false the
     * current top entry is popped instead, so the new screen takes its place. Any exception is
     * swallowed.
     */
    public void setFragment(int positionInList, boolean back) {
        try {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_in_right);
            switch (positionInList) {
                case 0:
                    fragmentTransaction.replace(R.id.fragment, mainFragment);
                    // Home clears the whole back stack, so onBackPressed afterwards finds no
                    // entries and lets the activity close.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
                case 6:
                    fragmentTransaction.replace(R.id.fragment, chooseTypeFragment);
                    break;
                case 3:
                    fragmentTransaction.replace(R.id.fragment, chooseCatFragment);
                    break;
                case 4:
                    fragmentTransaction.replace(R.id.fragment, translateFragment);
                    break;
                case 5:
                    fragmentTransaction.replace(R.id.fragment, soundboardFragment);
                    break;
            }
            if (!back) {
                FragmentManager fm = getFragmentManager();
                fm.popBackStack();
            } else {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commit();
            // Runs the transaction at once, so the new fragment is in place when this method
            // returns.
            getFragmentManager().executePendingTransactions();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        /**
         * Interstitial
         */
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        // requestNewInterstitial uses the static mInterstitialAd, so it must be assigned first.
        requestNewInterstitial();
        /**
         * Fragments's init
         */
        mainFragment = new MainActivityFragment();
        chooseCatFragment = new ChooseCatFragment();
        translateFragment = new TranslateFragment();
        soundboardFragment = new SoundboardFragment();
        chooseTypeFragment = new ChooseTypeFragment();
        // ChooseCatFragment's back button reads wazzAdvertising statically, so it is created here
        // before any fragment is shown.
        wazzAdvertising = new WazzAdvertising(this);
        wazzAdvertising.loadAd();
        SoundEngine.getInstance().cBegin(1);
        setFragment(0, false);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mAdView.loadAd(adRequest);
        /**
         * Unity Ads
         */
        UnityAds.init(this, getResources().getString(R.string.unityid), this);
        /**
         * to calculate size of button from the drawable's aspect ratio
         */
        BitmapDrawable bd = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.change);
        // Worked example: a 300 by 100 bitmap gives 3.0, and a button_size of 48 pixels then gives
        // ratio 144; the dimension is truncated to int before the multiply.
        float ratio_bd = (float) bd.getBitmap().getWidth() / bd.getBitmap().getHeight();
        ratio = (int) ((int) getResources().getDimension(R.dimen.button_size) * ratio_bd);

        /**
         * Requesting perms
         */
        requestPermStart();

        /**
         * Loading inter ads listener
         */
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Reloading after both a failed load and a close keeps a fresh interstitial on the
                // way for ChooseTypeFragment to show.
                requestNewInterstitial();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mainFragment.onAdLoaded();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same odd-even rule as ChooseCatFragment's back button, sharing countAd: odd counts try a
        // Wazz ad, whose close then returns home through onAdClosed, and even counts go home
        // directly. With an empty back stack the default handling closes the activity.
        int count = getFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            if (countAd % 2 != 0) {
                if (wazzAdvertising.isAdReady()) {
                    wazzAdvertising.showAd(this);
                } else {
                    setFragment(0, false);
                }
            } else {
                setFragment(0, false);
            }
            countAd += 1;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * UNITY CALLBACKS
     */
    @Override
    public void onHide() {
        // Each Unity callback is passed to chooseCatFragment; exceptions, such as when its view
        // has not been created and its preferences are still null, are dropped.
        try {
            chooseCatFragment.onHide();
        } catch (Exception e) {
        }
    }

    @Override
    public void onShow() {
        try {
            chooseCatFragment.onShow();
        } catch (Exception e) {
        }
    }

    @Override
    public void onVideoStarted() {
        try {
            chooseCatFragment.onVideoStarted();
        } catch (Exception e) {
        }
    }

    @Override
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
        try {
            chooseCatFragment.onVideoCompleted(rewardItemKey, skipped);
        } catch (Exception e) {
        }
    }

    @Override
    public void onFetchCompleted() {
        try {
            chooseCatFragment.onFetchCompleted();
        } catch (Exception e) {
        }
    }

    @Override
    public void onFetchFailed() {
        try {
            chooseCatFragment.onFetchFailed();
        } catch (Exception e) {
        }
    }

    /**
     * Static so the ad listener and other classes can call it; it builds a new request and loads
     * it into the shared interstitial.
     */
    public static void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void requestPermStart() {
        boolean requestPerm = false;
        // The scan stops at the first permission not yet granted; only then is requestPermission
        // called, and it filters the list again.
        String[] requestS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        for (int i = 0; i < requestS.length; i++) {
            if (ActivityCompat.checkSelfPermission(this, requestS[i]) != PackageManager.PERMISSION_GRANTED) {
                requestPerm = true;
                break;
            } else {
                requestPerm = false;
            }
        }
        if (requestPerm) {
            requestPermission(requestS, 1);
        }
    }

    private void requestPermission(String[] permission, int REQUEST_CODE) {
        this.REQUEST_CODE = REQUEST_CODE;
        ArrayList<String> requestPermArray = new ArrayList<>();
        for (int i = 0; i < permission.length; i++) {
            if (ActivityCompat.checkSelfPermission(this, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                requestPermArray.add(permission[i]);
            }
        }
        String[] requestPerm = requestPermArray.toArray(new String[requestPermArray.size()]);
        if (requestPerm.length > 0) {
            boolean showRationale = true;
            for (int i = 0; i < requestPerm.length; i++) {
                // showRationale ends true if any missing permission needs a rationale, for example
                // audio already refused once, in which case a toast explains the need before the
                // system dialog.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this, requestPerm[i])) {
                    showRationale = true;
                    break;
                } else {
                    showRationale = false;
                }
            }
            if (showRationale) {
                Toast.makeText(this, R.string.permission_need, Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(this,
                    requestPerm, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            boolean permGranted = false;
            // permGranted is true only when every result is granted; an empty result array, as
            // when the request is interrupted, counts as not granted.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permGranted = true;
                } else {
                    permGranted = false;
                    break;
                }
            }
            if (permGranted) {
                Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.permission_notgranted, Toast.LENGTH_SHORT).show();
            }
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public String getActivityName() {
        return "MainActivity";
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onSeeAlsoReceived(final String text, final Bitmap image, final Runnable clickAction) {
        // The values are assigned on the UI thread; ChooseTypeFragment reads them only when its
        // view is created.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                advStr = text;
                advRun = clickAction;
            }
        });
    }

    @Override
    public void onAdClosed() {
        // Completes a back navigation deferred to a Wazz ad: after the ad closes, the home
        // fragment is shown.
        setFragment(0, false);
    }
}
