/*
 * Java access to a native sound engine through one eagerly built shared instance, whose native
 * methods begin and end the engine, load a file under an id and start sounds.
 */
package com.jallevan.cattranslator;

import org.fmod.FMODAudioDevice;

public class SoundEngine
{
    private FMODAudioDevice mFMODAudioDevice = new FMODAudioDevice();

    public native void cLoadSound( int id, String file );

    public native void cBegin( int sampleRate );

    public native void cEnd();

    public native void cStartAllSounds();

    private static SoundEngine ourInstance = new SoundEngine();

    static
    {
        System.loadLibrary( "fmodex" );
        System.loadLibrary( "main" );
    }

    public static SoundEngine getInstance()
    {
        return ourInstance;
    }

    private SoundEngine()
    {
    }
}
