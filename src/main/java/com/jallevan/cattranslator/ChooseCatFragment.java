/*
 * Lists six cats, lets the user open an unlocked one and unlock a locked one by watching a
 * rewarded Unity Ads video. Unlock state is kept in the activity's private preferences under the
 * four CAT_n_ACTIVE keys and copied into catsActive, which the cat click handlers check; slots 0
 * and 1 are always open. initViews must run before the preferences are read, because the icon
 * updates write into catsImg. show(j) records which slot the video is for in showingAdsFor, and
 * MainActivity forwards the Unity callback to onVideoCompleted, which saves the result, refreshes
 * the icons and clears the slot.
 */
package com.jallevan.cattranslator;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.Random;

/**
 * ChooseCat, shows cat icons and unlock btns
 */
public class ChooseCatFragment extends Fragment implements IUnityAdsListener {
    /**
     * For preferences
     */
    public static final String CAT_3_ACTIVE = "com.jallevan.cattranslator.cat3active";
    public static final String CAT_4_ACTIVE = "com.jallevan.cattranslator.cat4active";
    public static final String CAT_5_ACTIVE = "com.jallevan.cattranslator.cat5active";
    public static final String CAT_6_ACTIVE = "com.jallevan.cattranslator.cat6active";

    /**
     * Chosen Cat
     */
    public static int cat = 0;

    /**
     * Back Btn
     */
    InteractiveImageView backBtn;

    /**
     * All cats arr
     */
    InteractiveImageView[] catsImg;

    /**
     * For preferences
     */
    SharedPreferences sharedPreferences;

    /**
     * All booleans for unlocked cats
     */
    boolean cat3Active = false;
    boolean cat4Active = false;
    boolean cat5Active = false;
    boolean cat6Active = false;
    /**
     * Indexed like catsImg; entries 2 to 5 copy cat3Active to cat6Active, so slot i matches
     * preference key CAT_(i+1)_ACTIVE.
     */
    boolean[] catsActive = new boolean[6];

    /**
     * Index of the cat the rewarded video is shown for, -1 if none
     */
    int showingAdsFor = -1;

    Random random = new Random(System.currentTimeMillis());

    public ChooseCatFragment() {
    }

    public void initViews(View view) {
        backBtn = (InteractiveImageView) view.findViewById(R.id.view);
        backBtn.setOnClickListener(new InteractiveImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // countAd is shared with MainActivity.onBackPressed and starts at 1, so odd counts
                // try a Wazz ad and even counts go straight home: 1 tries the ad, 2 goes home, 3
                // tries again. When the ad is shown, navigation is left to
                // MainActivity.onAdClosed, which opens position 0.
                if (MainActivity.countAd % 2 != 0) {
                    if (MainActivity.wazzAdvertising.isAdReady()) {
                        MainActivity.wazzAdvertising.showAd((MainActivity) ChooseCatFragment.this.getActivity());
                    } else {
                        ((MainActivity) getActivity()).setFragment(0, false);
                    }
                } else {
                    ((MainActivity) getActivity()).setFragment(0, false);
                }
                // Incremented on every press whether or not an ad showed, which keeps the
                // alternation going.
                MainActivity.countAd++;
            }
        });
        catsImg = new InteractiveImageView[6];
        catsImg[0] = (InteractiveImageView) view.findViewById(R.id.cat1);
        catsImg[1] = (InteractiveImageView) view.findViewById(R.id.cat2);
        catsImg[2] = (InteractiveImageView) view.findViewById(R.id.cat3);
        catsImg[3] = (InteractiveImageView) view.findViewById(R.id.cat4);
        catsImg[4] = (InteractiveImageView) view.findViewById(R.id.cat5);
        catsImg[5] = (InteractiveImageView) view.findViewById(R.id.cat6);

        for (int i = 0; i < catsImg.length; i++) {
            catsImg[i].setOnClickListener(new InteractiveImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every icon gets a listener of the same shape, so the tapped slot is found by
                    // comparing view ids rather than by capturing i; this needs each cat view to
                    // have a distinct id.
                    for (int j = 0; j < catsActive.length; j++) {
                        if (v.getId() == catsImg[j].getId()) {
                            if (catsActive[j]) {
                                // cat is static, so the chosen index, 0 to 5, stays readable after
                                // this fragment is replaced; position 4 opens the translate
                                // fragment and pushes a back stack entry so back returns here.
                                cat = j;
                                ((MainActivity) getActivity()).setFragment(4, true);
                            } else {
                                show(j);
                                Log.d("ChooseCatFragment", "trying to show unity ads");
                            }
                        }
                    }
                }
            });
        }

        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_start_btn);
        for (InteractiveImageView v : catsImg) {
            v.startAnimation(anim);
        }
    }

    private void show(int j) {
        String message = getActivity().getString(R.string.video);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        // Not cancelable, so only the two buttons close the dialog; back or a touch outside does
        // nothing.
        builder.setCancelable(false);
        builder.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (UnityAds.canShow()) {
                    Log.d("ChooseCatFragment", "can show unity ads");
                    UnityAds.setZone("rewardedVideoZone");
                    UnityAds.show();
                    // Stored so onVideoCompleted knows which preference key to write; if a video
                    // cannot be shown the slot is left unchanged and only a toast appears.
                    showingAdsFor = j;
                } else {
                    Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.notdownload), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        builder.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // getButton returns the buttons only once the dialog has been shown, which is why styling
        // follows alert.show() and each button is null-checked.
        Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        if (negativeButton != null) {
            negativeButton.setBackgroundColor(Color.parseColor("#ff796a"));
            negativeButton.setTextColor(Color.parseColor("#ffffff"));
            negativeButton.setTypeface(null, Typeface.BOLD);
            negativeButton.setTextSize(15);
        }
        if (positiveButton != null) {
            positiveButton.setBackgroundColor(Color.parseColor("#95dc72"));
            positiveButton.setTextColor(Color.parseColor("#ffffff"));
            positiveButton.setTypeface(null, Typeface.BOLD);
            positiveButton.setTextSize(15);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs first because the icon calls below use the catsImg array that initViews fills.
        initViews(view);
        // getPreferences is scoped to the hosting activity, so the keys written here are shared
        // with anything else reading MainActivity's preferences.
        sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        cat3Active = sharedPreferences.getBoolean(CAT_3_ACTIVE, false);
        cat4Active = sharedPreferences.getBoolean(CAT_4_ACTIVE, false);
        cat5Active = sharedPreferences.getBoolean(CAT_5_ACTIVE, false);
        cat6Active = sharedPreferences.getBoolean(CAT_6_ACTIVE, false);
        catsActive[0] = true;
        catsActive[1] = true;
        catsActive[2] = cat3Active;
        catsActive[3] = cat4Active;
        catsActive[4] = cat5Active;
        catsActive[5] = cat6Active;
        if (cat3Active) {
            catsImg[2].setImageResource(R.drawable.ic_3);
        } else {
            catsImg[2].setImageResource(R.drawable.ic_3_lock);
        }
        if (cat4Active) {
            catsImg[3].setImageResource(R.drawable.ic_4);
        } else {
            catsImg[3].setImageResource(R.drawable.ic_4_lock);
        }
        if (cat5Active) {
            // Slots 4 and 5 use the ic_1 and ic_2 drawables, the same mapping updateBtns applies.
            catsImg[4].setImageResource(R.drawable.ic_1);
        } else {
            catsImg[4].setImageResource(R.drawable.ic_1_lock);
        }
        if (cat6Active) {
            catsImg[5].setImageResource(R.drawable.ic_2);
        } else {
            catsImg[5].setImageResource(R.drawable.ic_2_lock);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Re-reads all four keys and repaints slots 2 to 5, so it needs sharedPreferences and catsImg
     * from onViewCreated to be set; slots 0 and 1 keep their layout images.
     */
    public void updateBtns() {
        cat3Active = sharedPreferences.getBoolean(CAT_3_ACTIVE, false);
        cat4Active = sharedPreferences.getBoolean(CAT_4_ACTIVE, false);
        cat5Active = sharedPreferences.getBoolean(CAT_5_ACTIVE, false);
        cat6Active = sharedPreferences.getBoolean(CAT_6_ACTIVE, false);
        catsActive[0] = true;
        catsActive[1] = true;
        catsActive[2] = cat3Active;
        catsActive[3] = cat4Active;
        catsActive[4] = cat5Active;
        catsActive[5] = cat6Active;
        if (catsActive[2]) {
            catsImg[2].setImageResource(R.drawable.ic_3);
        } else {
            catsImg[2].setImageResource(R.drawable.ic_3_lock);
        }
        if (catsActive[3]) {
            catsImg[3].setImageResource(R.drawable.ic_4);
        } else {
            catsImg[3].setImageResource(R.drawable.ic_4_lock);
        }
        if (catsActive[4]) {
            catsImg[4].setImageResource(R.drawable.ic_1);
        } else {
            catsImg[4].setImageResource(R.drawable.ic_1_lock);
        }
        if (catsActive[5]) {
            catsImg[5].setImageResource(R.drawable.ic_2);
        } else {
            catsImg[5].setImageResource(R.drawable.ic_2_lock);
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onVideoStarted() {

    }

    @Override
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
        // Slots 0, 1 and the idle value -1 match no case, so nothing is written for them. Example:
        // showingAdsFor 3 with skipped false stores true under CAT_4_ACTIVE; skipped true stores
        // false, locking that cat again.
        switch (showingAdsFor) {
            case 2:
                // commit writes synchronously, so updateBtns below reads the new value.
                sharedPreferences.edit().putBoolean(CAT_3_ACTIVE, (skipped) ? false : true).commit();
                break;
            case 3:
                sharedPreferences.edit().putBoolean(CAT_4_ACTIVE, (skipped) ? false : true).commit();
                break;
            case 4:
                sharedPreferences.edit().putBoolean(CAT_5_ACTIVE, (skipped) ? false : true).commit();
                break;
            case 5:
                sharedPreferences.edit().putBoolean(CAT_6_ACTIVE, (skipped) ? false : true).commit();
                break;
        }
        updateBtns();
        // Reset so a later callback without a new show(j) writes nothing.
        showingAdsFor = -1;
    }

    @Override
    public void onFetchCompleted() {

    }

    @Override
    public void onFetchFailed() {

    }
}
