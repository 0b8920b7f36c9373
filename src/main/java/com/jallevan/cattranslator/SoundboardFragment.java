/*
 * Soundboard screen: nine picture buttons each play a raw resource named cat1 to cat9 through one
 * shared MediaPlayer. A back button returns to the main screen, showing an ad on every other press
 * when one is ready. Only one player exists at a time, because each play releases the previous one
 * first and onStop releases the current one.
 */
package com.jallevan.cattranslator;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

public class SoundboardFragment extends Fragment
{
    public static final Random random = new Random( System.currentTimeMillis() );
    private InteractiveImageView pic1;
    private InteractiveImageView pic2;
    private InteractiveImageView pic3;
    private InteractiveImageView pic4;
    private InteractiveImageView pic5;
    private InteractiveImageView pic6;
    private InteractiveImageView pic7;
    private InteractiveImageView pic8;
    private InteractiveImageView pic9;

    /**
     * Null until the first tap; afterwards it holds the most recent player, which onStop may
     * already have released.
     */
    private MediaPlayer mediaPlayer = null;

    public SoundboardFragment()
    {
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );

        initViews( view );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.fragment_soundboard, container, false );
    }

    /**
     * The name is resolved at runtime as a raw resource of this package, so id must match a file
     * in res/raw; a name with no such resource resolves to 0.
     */
    public void playRaw( String id )
    {
        // Releasing first stops any clip still playing, so rapid taps cut each other off instead
        // of overlapping.
        if( mediaPlayer != null ) mediaPlayer.release();
        int sampleId = getActivity().getResources().getIdentifier( id, "raw", getActivity().getPackageName() );
        mediaPlayer = MediaPlayer.create( getActivity(), sampleId );
        mediaPlayer.start();
    }

    public void initViews( View view )
    {
        InteractiveImageView backBtn = (InteractiveImageView) view.findViewById( R.id.back_btn );
        backBtn.setOnClickListener( new InteractiveImageView.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The first else belongs to the ad-ready check and the second to the odd-count
                // check. On odd counts an ad is shown if ready, otherwise fragment 0 is shown; on
                // even counts fragment 0 is shown directly. countAd is static in MainActivity, and
                // TranslateFragment's back button advances it too.
                if (MainActivity.countAd % 2 != 0)
                if( MainActivity.wazzAdvertising.isAdReady() )
                {
                    MainActivity.wazzAdvertising.showAd((MainActivity) getActivity());
                }
                else ( (MainActivity) getActivity() ).setFragment( 0, false );
                else ( (MainActivity) getActivity() ).setFragment( 0, false );
                // Incremented after the decision, so presses alternate: with countAd at 0 this
                // press navigates, and the next press may show an ad.
                MainActivity.countAd++;
            }
        } );

        // Each picture n plays the raw resource named catn.
        pic1 = (InteractiveImageView) view.findViewById( R.id.pic1 );
        pic1.setOnClickListener( new InteractiveImageView.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                playRaw( "cat1" );
            }
        } );
        pic2 = (InteractiveImageView) view.findViewById( R.id.pic2 );
        pic2.setOnClickListener( new InteractiveImageView.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                playRaw( "cat2" );
            }
        } );
        pic3 = (InteractiveImageView) view.findViewById( R.id.pic3 );
        pic3.setOnClickListener( new InteractiveImageView.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                playRaw( "cat3" );
            }
        } );
        pic4 = (InteractiveImageView) view.findViewById( R.id.pic4 );
        pic4.setOnClickListener( new InteractiveImageView.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                playRaw( "cat4" );
            }
        } );
        pic5 = (InteractiveImageView) view.findViewById( R.id.pic5 );
        pic5.setOnClickListener( new InteractiveImageView.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                playRaw( "cat5" );
            }
        } );
        pic6 = (InteractiveImageView) view.findViewById( R.id.pic6 );
        pic6.setOnClickListener( new InteractiveImageView.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                playRaw( "cat6" );
            }
        } );
        pic7 = (InteractiveImageView) view.findViewById( R.id.pic7 );
        pic7.setOnClickListener( new InteractiveImageView.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                playRaw( "cat7" );
            }
        } );
        pic8 = (InteractiveImageView) view.findViewById( R.id.pic8 );
        pic8.setOnClickListener( new InteractiveImageView.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                playRaw( "cat8" );
            }
        } );
        pic9 = (InteractiveImageView) view.findViewById( R.id.pic9 );
        pic9.setOnClickListener( new InteractiveImageView.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                playRaw( "cat9" );
            }
        } );
    }

    public static final String LOG_TAG = SoundboardFragment.class.getSimpleName();

    public static final String ID = "SoundboardFragment";

    /**
     * Frees the player when the screen leaves view; before any tap the field is null and the
     * resulting exception is swallowed.
     */
    @Override
    public void onStop()
    {
        try
        {
            mediaPlayer.release();
        }
        catch( Exception e )
        {

        }
        super.onStop();
    }
}
