/*
 * Records the microphone while the record button is held, keeping the latest 512 KiB of 16-bit PCM
 * in a rolling buffer. It then builds a clip of the same byte length as the loud stretch, stitched
 * from random cat samples. A background thread reads audio, shifts it into wav under the
 * fragment's monitor, and posts meter updates, plus meow when the buffer fills, to the UI thread.
 * meow marks loud 1024-byte chunks, bridges short gaps and measures between the first and last run
 * of ten. The clip is saved as wav.wav and loaded into the native engine under id 0 for the play
 * button.
 */
package com.jallevan.cattranslator;

import android.app.Fragment;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class TranslateFragment extends Fragment
{
    /**
     * Written on the UI thread and polled by the recording thread, hence volatile; clearing it
     * ends the read loop.
     */
    private volatile boolean isReading = false;
    private boolean isChecked = false;
    /**
     * Rolling buffer size in bytes: 524288, that is 262144 16-bit samples.
     */
    private static int REC_LENGTH = 512 * 1024;
    private byte[] wav = new byte[ REC_LENGTH ];
    private static int BUF_SIZE = 4096;
    /**
     * Chunk peaks above this value count as loud in meow.
     */
    private static int PHRASE_THRESHOLD = 1000;
    private static int MIN_PHRASE_LENGTH = 10;
    /**
     * Last smoothed meter level; only touched inside runnables posted to the UI thread.
     */
    private int lastPeak = 0;
    private AudioRecord audioRecord;
    public static final String LOG_TAG = TranslateFragment.class.getSimpleName();
    public static Random random = new Random( System.currentTimeMillis() );
    public TranslateFragment()
    {
        // Asset names get three-digit zero padding: 5 becomes 005.wav and 42 becomes 042.wav, for
        // indices 0 through 81.
        for (int i=0; i<10; i++) files[i] = "00"+i+".wav";
        for (int i=10; i<82; i++) files[i] = "0"+i+".wav";
        // getNextSample never repeats lastId, so starting at 0 keeps sample 0 out of the first
        // pick.
        lastId = 0;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.fragment_translate, container, false );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );

        playBtnHider = (ImageView) view.findViewById( R.id.play_btn_hider );

        // The hider lies over the play button and consumes every touch, so while it is visible the
        // play button cannot be pressed.
        playBtnHider.setOnTouchListener( new View.OnTouchListener()
        {
            @Override
            public boolean onTouch( View v, MotionEvent event )
            {
                return true;
            }
        } );

        // The dark, partly transparent tint marks the play button as unavailable while the hider
        // is shown.
        playBtnHider.setColorFilter( Color.argb( 100, 10, 10, 10 ) );
        playBtn = (InteractiveImageView) view.findViewById( R.id.play_btn );
        playBtn.setOnClickListener( new InteractiveImageView.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                SoundEngine.getInstance().cStartAllSounds();
            }
        } );
        recBtn = (InteractiveImageView) view.findViewById( R.id.rec_btn );
        recBtn.setColor( Color.argb( 200, 255, 0, 0 ) );

        // Recording lasts as long as the button is held: pressing starts it and blocks playback,
        // and releasing stops it and analyses what was captured.
        recBtn.setOnDownListener( new InteractiveImageView.OnDownListener()
        {
            @Override
            public void onDown( View v )
            {
                progressBar.setVisibility( View.VISIBLE );
                playBtnHider.setVisibility( View.VISIBLE );
                startRecording();
            }
        } );
        recBtn.setOnUpListener( new InteractiveImageView.OnUpListener()
        {
            @Override
            public void onUp( View v )
            {
                progressBar.setVisibility( View.INVISIBLE );
                stopRecording();
                meow();
            }
        } );
        backBtn = (InteractiveImageView) view.findViewById( R.id.view );
        backBtn.setOnClickListener( new InteractiveImageView.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The two elses bind to different ifs: odd counts show an ad when one is ready and
                // otherwise go to fragment 0, while even counts go to fragment 0 directly. The
                // counter is static and shared with the soundboard's back button.
                if (MainActivity.countAd % 2 != 0)
                if( MainActivity.wazzAdvertising.isAdReady() )
                {
                    MainActivity.wazzAdvertising.showAd((MainActivity) getActivity());
                }
                else ( (MainActivity) getActivity() ).setFragment( 0, false );
                else ( (MainActivity) getActivity() ).setFragment( 0, false );
                MainActivity.countAd++;
            }
        } );
        changeVoice = (InteractiveImageView) view.findViewById( R.id.changeVoiceBtn );
        changeVoice.setOnClickListener( new InteractiveImageView.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ( (MainActivity) getActivity() ).setFragment( 3, false );
            }
        } );

        progressBar = (ProgressBar) view.findViewById( R.id.progress );
        progressBar.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.progress));

        // Width comes from MainActivity.ratio and overrides whatever the layout set.
        changeVoice.getLayoutParams().width =  MainActivity.ratio;
    }

    /**
     * Reads x as little-endian 16-bit samples: the low byte is unsigned and the high byte signed
     * times 256, so bytes 0x10, 0x27 give 10000. Only positive samples can raise the maximum,
     * which starts at 0, so silence or an all-negative buffer yields 0. An odd trailing byte is
     * ignored.
     */
    private int getPeak( byte[] x )
    {
        int max = 0;
        for( int i = 0; i < x.length - 1; i += 2 )
        {
            int peak = x[ i ] & 0xFF;
            peak += x[ i + 1 ] * 256;
            if( peak > max ) max = peak;
        }
        return max;
    }

    /**
     * Returns chunk ind of partSize bytes, with the last chunk possibly shorter. For a 2048-byte
     * source and partSize 1024, parts 0 and 1 are full and part 2 is empty. Part 3 starts past the
     * end, so copyOfRange throws and null is returned, which is what stops meow's loop.
     */
    private byte[] getPart( int ind, byte[] source, int partSize )
    {
        byte[] bs = null;
        try
        {
            if( ( ind + 1 ) * partSize < source.length )
            {
                bs = Arrays.copyOfRange( source, ind * partSize, ( ind + 1 ) * partSize );
            }
            else
            {
                bs = Arrays.copyOfRange( source, ind * partSize, source.length );
            }
        }
        catch( Exception e )
        {

        }
        return bs;
    }

    /**
     * Repeats each 16-bit sample pair in a row: twice for 22050, four times for 11025 and eight
     * times for 8000, so the output is that many times longer. Input at 44100 is returned
     * unchanged, and any other rate returns null. An odd trailing byte is dropped.
     */
    private byte[] convertWav( byte[] w, int rateSrc )
    {
        byte[] result = null;
        if( 44100 == rateSrc )
            {
                result = w;
            }
        else if( 22050 == rateSrc)
        {
            result = new byte[w.length*2];
            for( int i = 0; i < w.length - 1; i += 2 )
            {
                try
                {
                    result[ i * 2 ] = w[ i ];
                    result[ i * 2 + 1 ] = w[ i + 1 ];
                    result[ i * 2 + 2 ] = w[ i ];
                    result[ i * 2 + 3 ] = w[ i + 1 ];
                }
                catch( Exception e )
                {

                }
            }
        }
        else if (11025 == rateSrc)
        {
            result = new byte[w.length*4];
            for( int i = 0; i < w.length - 1; i += 2 )
            {
                try
                {
                    result[ i * 4 ] = w[ i ];
                    result[ i * 4 + 1 ] = w[ i + 1 ];
                    result[ i * 4 + 2 ] = w[ i ];
                    result[ i * 4 + 3 ] = w[ i + 1 ];
                    result[ i * 4 + 4 ] = w[ i ];
                    result[ i * 4 + 5 ] = w[ i + 1 ];
                    result[ i * 4 + 6 ] = w[ i ];
                    result[ i * 4 + 7 ] = w[ i + 1 ];
                }
                catch( Exception e )
                {

                }
            }
        }
        else if (8000 == rateSrc)
        {
            result = new byte[w.length*8];
            for( int i = 0; i < w.length - 1; i += 2 )
            {
                try
                {
                    result[ i * 8 ] = w[ i ];
                    result[ i * 8 + 1 ] = w[ i + 1 ];
                    result[ i * 8 + 2 ] = w[ i ];
                    result[ i * 8 + 3 ] = w[ i + 1 ];
                    result[ i * 8 + 4 ] = w[ i ];
                    result[ i * 8 + 5 ] = w[ i + 1 ];
                    result[ i * 8 + 6 ] = w[ i ];
                    result[ i * 8 + 7 ] = w[ i + 1 ];
                    result[ i * 8 + 8 ] = w[ i ];
                    result[ i * 8 + 9 ] = w[ i + 1 ];
                    result[ i * 8 + 10 ] = w[ i ];
                    result[ i * 8 + 11 ] = w[ i + 1 ];
                    result[ i * 8 + 12 ] = w[ i ];
                    result[ i * 8 + 13 ] = w[ i + 1 ];
                    result[ i * 8 + 14 ] = w[ i ];
                    result[ i * 8 + 15 ] = w[ i + 1 ];
                }
                catch( Exception e )
                {

                }
            }
        }
        return result;
    }

    /**
     * Runs on the UI thread holding the fragment's monitor, so the recording thread cannot shift
     * wav while it is being read.
     */
    private synchronized void meow()
    {
        byte[] recording = wav;
        // Leading data is skipped up to the first byte that is nonzero and even; if there is none,
        // the whole buffer is used.
        for( int i = 0; i < wav.length; i++ )
        {
            if( wav[ i ] != 0 && wav[ i ] % 2 == 0 )
            {
                recording = Arrays.copyOfRange( wav, i, wav.length );
                break;
            }
        }
        recording = convertWav( recording, sampleRateRec );
        List< Integer > peaks = new ArrayList<>();
        // getPart runs twice per chunk, once as the loop test and once for the value; the loop
        // ends at the first null part.
        for(int i = 0; getPart( i, recording, 1024 ) != null; i++  )
        {
            peaks.add( getPeak( getPart( i, recording, 1024 ) ) );
        }
        StringBuilder peaksBuilder = new StringBuilder();
        for( Integer integer : peaks )
        {
            peaksBuilder.append( integer + " " );
        }
        Log.d( LOG_TAG, "peaks: " + peaksBuilder.toString() );
        // Each chunk peak becomes 1 when above PHRASE_THRESHOLD and 0 otherwise.
        for( int i = 0; i < peaks.size(); i++ )
        {
            if( peaks.get( i ) > PHRASE_THRESHOLD )
            {
                peaks.set( i, 1 );
            }
            else
            {
                peaks.set( i, 0 );
            }
        }
        // Bridges one or two quiet chunks after a loud one by setting the current chunk and the
        // next two to 1. For example, 1 0 1 0 becomes 1 1 1 1 at i = 1. At i = 0, get(i - 1)
        // throws, and near the end get(i + 2) throws before get(i + 1) is tried; the catch skips
        // those positions.
        for( int i = 0; i < peaks.size(); i++ )
        {
            try
            {
                if( peaks.get( i - 1 ) == 1 && peaks.get( i ) == 0 && ( peaks.get( i + 2 ) == 1 || peaks.get( i + 1 ) == 1 ) )
                {
                    peaks.set( i, 1 );
                    peaks.set( i + 1, 1 );
                    peaks.set( i + 2, 1 );
                }
            }
            catch( Exception e )
            {

            }
        }
        StringBuilder builder = new StringBuilder();
        for( Integer integer : peaks )
        {
            builder.append(  integer );
        }
        String peaksStr = builder.toString();
        Log.d( LOG_TAG, "peaks: " + peaksStr );
        // size is the distance from the start of the first run of ten 1s to the start of the last,
        // times 1024 bytes: runs starting at chunks 3 and 40 give 37 * 1024 = 37888. With no run
        // both indices are -1, and with a single run they are equal, so size is 0.
        int first = peaksStr.indexOf( "1111111111" );
        int last = peaksStr.lastIndexOf( "1111111111" );
        int size = ( last - first) * 1024;
        Log.d( LOG_TAG, "size: " + size );
        // The clip is built even when size is 0; it is then empty and nothing is saved.
        byte[] newWav = createWav( size );

        // Without a phrase the hider stays up, so play remains blocked; otherwise the clip is
        // written out and handed to the sound engine under id 0.
        if (size == 0) playBtnHider.setVisibility( View.VISIBLE );
        else
        {
            playBtnHider.setVisibility( View.INVISIBLE );
            Utils.saveToWav( newWav, getActivity().getExternalFilesDir( null ).getAbsolutePath() + "/wav.wav" );
            SoundEngine.getInstance().cLoadSound( 0, getActivity().getExternalFilesDir( null ).getAbsolutePath() + "/wav.wav" );
        }
    }

    /**
     * Asset names for every cat, filled in the constructor; createWav uses one block of them.
     */
    private String[] files = new String[82];

    InteractiveImageView playBtn;
    InteractiveImageView recBtn;
    InteractiveImageView backBtn;
    InteractiveImageView changeVoice;
    ProgressBar progressBar;
    ImageView playBtnHider;

    /**
     * Takes files.length / 6 = 13 names starting at ChooseCatFragment.cat * 13, so cat 2 uses
     * 026.wav to 038.wav. Each asset is read whole with its first 100 bytes dropped. The len-byte
     * output is then filled by putting randomly drawn samples back to back and cutting the last
     * one off where len ends.
     */
    private byte[] createWav( int len )
    {
        InputStream is = null;
        String[] catFiles = new String[files.length/6];
        for (int i = 0; i < catFiles.length; i++)
        {
            catFiles[i] = files[ChooseCatFragment.cat*catFiles.length + i];
        }
        byte[][] samples = new byte[catFiles.length][];
        for (int i = 0; i < catFiles.length; i++)
        try
        {
            is = getActivity().getAssets().open( catFiles[ i ] );
            // available() is taken as the full asset length, and a single read fills the array.
            byte[] s = new byte[is.available()];
            is.read( s );
            samples[ i ] = Arrays.copyOfRange( s, 100, s.length );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                is.close();
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
        byte[] resultWav = new byte[len];
        Arrays.fill( resultWav, (byte)0 );
        int j = 0;
        byte[] cur = getNextSample( samples );
        // fill the output with randomly chosen samples, one after another
        for( int i = 0; i < resultWav.length; i++ )
        {
            resultWav[ i ] = cur[ j ];
            // When a sample is used up, j wraps to 0 and a different random sample follows.
            if( j + 1 >= cur.length )
            {
                j = 0;
                cur = getNextSample( samples );
            }
            else j++;
        }
        // Resetting lastId gives every call the same starting exclusion of sample 0.
        lastId = 0;
        return resultWav;
    }

    private int lastId;

    /**
     * Redraws until the index differs from the previous pick, so no sample plays twice in a row.
     */
    private byte[] getNextSample( byte[][] samples )
    {
        int id = random.nextInt( samples.length );
        while( id == lastId )
        {
            id = random.nextInt( samples.length );
        }
        lastId = id;
        return samples[ id ];
    }

    /**
     * The recorder is found lazily and kept across presses; if no rate and channel combination
     * works, recording does nothing.
     */
    private void startRecording()
    {
        if( audioRecord == null )
        {
            Log.d( LOG_TAG, "another try to findRec" );
            audioRecord = findAudioRecord();
        }
        if( audioRecord == null ) return;
        audioRecord.startRecording();
        isReading = true;

        new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                int totalCount = 0;
                if( audioRecord != null )
                {
                    // Each session starts from a silent buffer, so a short hold leaves zeros at
                    // the front, which meow's trim passes over.
                    Arrays.fill( wav, (byte) 0 );
                    byte[] myBuffer = new byte[ BUF_SIZE ];
                    while( isReading )
                    {
                        int readCount = audioRecord.read( myBuffer, 0, BUF_SIZE );
                        totalCount += readCount;
                        final int peak = getPeak( myBuffer );
                        // Meter smoothing: rises show at once, while falls keep 80 percent of the
                        // drop. A previous level of 10000 and a new peak of 2000 give 2000 + 0.8 *
                        // 8000 = 8400, shown as progress 42.
                        progressBar.post( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                int level = peak;
                                if( lastPeak > level )
                                {
                                    level += ( lastPeak - level ) * 0.8;
                                }
                                lastPeak = level;
                                progressBar.setProgress( level / 200 );
                            }
                        } );
                        // Once 524288 bytes have been read, the thread stops itself and posts meow
                        // to the UI thread. The read just taken is still shifted in below, and
                        // then the loop ends because isReading is false.
                        if( totalCount >= REC_LENGTH )
                        {
                            stopRecording();
                            isChecked = false;
                            progressBar.post( new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    meow();
                                }
                            } );
                        }
                        // shift the buffer left and append the new data, keeping the last REC_LENGTH bytes
                        synchronized( TranslateFragment.this )
                        {
                            // With readCount 4096, bytes from 4096 onward move down to 0 and the
                            // last 4096 slots take myBuffer[0..4095].
                            for( int i = 0; i < REC_LENGTH; i++ )
                                try
                                {
                                    if( i < REC_LENGTH - readCount ) wav[ i ] = wav[ i + readCount ];
                                    else wav[ i ] = myBuffer[ i - REC_LENGTH + readCount ];
                                }
                                catch( Exception e )
                                {
                                }
                        }
                    }
                }
            }
        } ).start();
    }

    /**
     * Rate the recorder was opened at; set by findAudioRecord and passed to convertWav in meow.
     */
    int sampleRateRec = 44100;

    private static int[] mSampleRates = new int[]{11025, 8000, 22050, 44100};

    /**
     * Tries rates in the order 11025, 8000, 22050, 44100, mono before stereo, with 16-bit PCM
     * only, and returns the first recorder that initialises, storing its rate. Recorders that fail
     * to initialise are released before the next try; null means no combination worked.
     */
    public AudioRecord findAudioRecord()
    {
        Log.d( LOG_TAG, "findAudioRecord" );
        for( int rate : mSampleRates )
        {
            for( short audioFormat : new short[]{AudioFormat.ENCODING_PCM_16BIT} )
            {
                for( short channelConfig : new short[]{AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO} )
                {
                    try
                    {
                        int bufferSize = AudioRecord.getMinBufferSize( rate, channelConfig, audioFormat );

                        if( bufferSize != AudioRecord.ERROR_BAD_VALUE )
                        {
                            AudioRecord recorder = new AudioRecord( MediaRecorder.AudioSource.MIC, rate, channelConfig, audioFormat, bufferSize );

                            if( recorder.getState() == AudioRecord.STATE_INITIALIZED )
                            {
                                sampleRateRec = rate;
                                Log.d( LOG_TAG, "samplerate: " + sampleRateRec );
                                return recorder;
                            }
                            recorder.release();
                        }
                    }
                    catch( Exception e )
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Ends the reading loop; the thread finishes its current iteration after this returns.
     */
    private void stopRecording()
    {
        isReading = false;
        if( audioRecord != null ) audioRecord.stop();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The recorder is released only when no read is in progress, so the next startRecording
        // has to find a new one.
        if( audioRecord != null && !isReading )
        {
            audioRecord.release();
            audioRecord = null;
        }
    }
}
