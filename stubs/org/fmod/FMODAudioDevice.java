/*
 * Stand-in for FMOD Ex's Java audio device (org.fmod.FMODAudioDevice), which is not served by the
 * registries here. Empty: SoundEngine only creates one; the native FMOD libraries are not part of this build.
 */
package org.fmod;

public class FMODAudioDevice {
}
