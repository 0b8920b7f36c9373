/*
 * Start screen with a start button and a more-apps button, each inside its own layout wrapper,
 * plus a progress bar. While the static MainActivity.startGame flag is false, the buttons stay
 * hidden behind the progress bar until five seconds pass or onAdLoaded is called, whichever comes
 * first. Otherwise they are shown at once. Both delayed paths end in showButtons, which reveals
 * and animates the buttons only while they are still hidden, so the later of the two calls does
 * nothing.
 */
package com.jallevan.cattranslator;

import android.app.Fragment;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivityFragment extends Fragment
{
    private InteractiveImageView startButton;
    private InteractiveImageView moreAppsButton;
    private PercentRelativeLayout startButtonL;
    private PercentRelativeLayout moreAppsButtonL;
    private ProgressBar progressBar;
    /**
     * Scale animations loaded in onViewCreated and played on the button wrappers when they are
     * revealed.
     */
    Animation startAnim;
    Animation moreAnim;

    public MainActivityFragment()
    {
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.fragment_main, container, false );
    }

    @Override
    public void onViewCreated( final View view, Bundle savedInstanceState )
    {
        startAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_start_btn);
        moreAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_more_btn);
        startButtonL = (PercentRelativeLayout) view.findViewById( R.id.start_btnn_l );
        moreAppsButtonL = (PercentRelativeLayout) view.findViewById( R.id.more_apps_btn_l );
        startButton = (InteractiveImageView) view.findViewById( R.id.start_btnn );
        // Navigation is handed to the hosting activity, which must be a MainActivity for the cast
        // to succeed.
        startButton.setOnClickListener( new InteractiveImageView.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                ( (MainActivity) getActivity() ).setFragment( 6, true );
            }
        } );
        moreAppsButton = (InteractiveImageView) view.findViewById( R.id.more_apps_btn );
        moreAppsButton.setOnClickListener( new InteractiveImageView.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                Utils.moreGames( getActivity() );
            }
        } );
        progressBar = (ProgressBar) view.findViewById( R.id.progress );

        // Setting the static flag here makes later recreations of this view take the else branch
        // and show the buttons immediately.
        if (!MainActivity.startGame)
        {
            MainActivity.startGame = true;
            startButtonL.setVisibility(View.INVISIBLE);
            moreAppsButtonL.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            // Timer runs its task on its own background thread, which is why showButtons has to
            // post its view changes to the UI thread.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask()
            {
                @Override
                public void run()
                {
                    showButtons();
                    // Cancelling inside the one-shot task lets the timer's thread end after this
                    // single run.
                    timer.cancel();
                }
            };
            timer.schedule(task, 5000);
        }
        else
        {
            startButtonL.setVisibility(View.VISIBLE);
            moreAppsButtonL.setVisibility(View.VISIBLE);
            progressBar.setVisibility( View.INVISIBLE );
        }
        super.onViewCreated( view, savedInstanceState );
    }

    /**
     * Can arrive before or after the five-second timer; whichever call comes first reveals the
     * buttons.
     */
    public void onAdLoaded()
    {
        showButtons();
    }

    private void showButtons()
    {
        // If the view has not been created yet the fields are null, and if the fragment is
        // detached getActivity returns null; in either case the exception is swallowed and nothing
        // happens.
        try
        {
            // Visibility serves as the once-only guard: after the first reveal the wrapper is
            // VISIBLE, so later calls skip the animation.
            if (startButtonL.getVisibility() == View.INVISIBLE)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startButtonL.setVisibility(View.VISIBLE);
                        moreAppsButtonL.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        startButtonL.startAnimation(startAnim);
                        moreAppsButtonL.startAnimation(moreAnim);
                    }
                });
            }
        }
        catch( Exception e )
        {
        }
    }
}
