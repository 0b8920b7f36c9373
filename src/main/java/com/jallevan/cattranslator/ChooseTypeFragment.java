/*
 * Offers three routes from one screen: a sounds button to position 5, a translate button to
 * position 3, which in MainActivity is the cat chooser, and a back button home. Each time its view
 * is created it counts the run in runN and shows the shared interstitial if one is loaded. A
 * further "more cats" button appears only when MainActivity has received a promotion through
 * onSeeAlsoReceived.
 */
package com.jallevan.cattranslator;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * ChooseTypeFrag
 */
public class ChooseTypeFragment extends Fragment {

    public static final String LOG_TAG = ChooseTypeFragment.class
            .getSimpleName();
    /**
     * Static, so it counts view creations across all instances and is never reset here.
     */
    public static int runN = 0;
    private InteractiveImageView soundsBtn, translateBtn, moreCatsButton;
    private RelativeLayout moreCatsButtonL;

    public ChooseTypeFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        runN += 1;
        initViews(view);
        try {
            // The show call is run on the UI thread; the catch drops any exception, for example
            // from a null activity or interstitial, so an ad error does not stop the screen from
            // opening.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (MainActivity.mInterstitialAd.isLoaded()) {
                        Log.d("ChooseCat", "show inter");
                        MainActivity.mInterstitialAd.show();
                    }
                }
            });
        } catch (Exception e) {
            Log.d("MainActivity", "inter");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choosetype, container, false);
    }

    public void initViews(View view) {
        InteractiveImageView backBtn = (InteractiveImageView) view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new InteractiveImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setFragment(0, false);
            }
        });
        soundsBtn = (InteractiveImageView) view.findViewById(R.id.sounds_btn);
        soundsBtn.setOnClickListener(new InteractiveImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setFragment(5, true);
            }
        });
        translateBtn = (InteractiveImageView) view.findViewById(R.id.translate_btn);
        translateBtn.setOnClickListener(new InteractiveImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setFragment(3, true);
            }
        });

        moreCatsButton = (InteractiveImageView) view.findViewById(R.id.morecats_btn);
        moreCatsButtonL = (RelativeLayout) view.findViewById(R.id.morecats_l);
        // Checked only while the view is built, so a promotion that arrives later appears the next
        // time this screen is created; advStr and advRun are set together in onSeeAlsoReceived.
        if (MainActivity.advRun != null) {
            AutoResizeTextView catsAdvText = (AutoResizeTextView) view.findViewById(R.id.morecats_text);
            catsAdvText.setText(MainActivity.advStr);
            moreCatsButton.setOnClickListener(new InteractiveImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.advRun.run();
                }
            });
            moreCatsButtonL.setVisibility(View.VISIBLE);
        } else {
            moreCatsButtonL.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
