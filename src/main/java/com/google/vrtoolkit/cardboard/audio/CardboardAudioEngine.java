package com.google.vrtoolkit.cardboard.audio;

import android.content.res.AssetManager;

/** CardboardAudioEngine wrapper for VrAudioSystem. */
public class CardboardAudioEngine {
  /**
   * Rendering quality levels accepted by the constructor.
   */
  public abstract static class RenderingQuality {
    /**
     * Passed unchanged to nativeInitialize; a value outside 0..2 is not rejected here.
     */
    public static final int LOW = 0;

    public static final int MEDIUM = 1;

    public static final int HIGH = 2;
  }

  /**
   * Invalid source identifier.
   */
  public static final int INVALID_ID = -1;

  /**
   * Stored only so preloadSoundFile can pass it to native code; no other call uses it.
   */
  private final AssetManager assetManager;

  /** Native rendering system. */
  private final long vrAudioSystemRef;

  static {
    // The native library must be loaded before any native method runs; this block runs once, when
    // the class is first initialized.
    System.loadLibrary("vraudio_engine");
  }

  /**
   * Constructor.
   *
   * @param assetManager The Android AssetManager instance.
   * @param renderingQuality One of the RenderingQuality values.
   */
  public CardboardAudioEngine(AssetManager assetManager, int renderingQuality) {
    this.assetManager = assetManager;
    // The handle from native code is kept for the object's whole life and passed back on every
    // call; it is never reassigned.
    this.vrAudioSystemRef = nativeInitialize(renderingQuality);
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      // Native memory is freed only here, so the handle stays valid until the collector finalizes
      // this instance. The finally block runs the superclass finalizer even if release throws.
      nativeRelease(vrAudioSystemRef);
    } finally {
      super.finalize();
    }
  }

  /**
   * Creates a new ambisonic sound source.
   *
   * @param ambisonicFilename Path to the ambisonic soundfile to add.
   * @return Sound source id.
   */
  public int createSoundfield(String ambisonicFilename) {
    // The id is returned exactly as native code gives it; compare with INVALID_ID before using it.
    return nativeCreateSoundfield(vrAudioSystemRef, ambisonicFilename);
  }

  /**
   * Creates a new mono/stereo sound object.
   *
   * @param monoOrStereoFilename Path to the soundfile to add.
   * @return Sound source id.
   */
  public int createSoundObject(String monoOrStereoFilename) {
    return nativeCreateSoundObject(vrAudioSystemRef, monoOrStereoFilename);
  }

  /**
   * Checks if a sound is playing.
   *
   * @param soundId Sound source id.
   *
   * @return true if a sound is playing.
   */
  public boolean isSoundPlaying(int soundId) {
    return nativeIsSoundPlaying(vrAudioSystemRef, soundId);
  }

  /**
   * Pauses the audio engine.
   */
  public void pause() {
    nativePause(vrAudioSystemRef);
  }

  /**
   * Plays a created sound.
   *
   * @param soundId Sound source id.
   * @param loopingEnabled If set to true, source loops.
   */
  public void playSound(int soundId, boolean loopingEnabled) {
    nativePlaySound(vrAudioSystemRef, soundId, loopingEnabled);
  }

  /**
   * Preloads a soundfile specified by the given filename.
   *
   * @param filename Path to the soundfile to preload.
   *
   * @return A boolean indicating whether the sound file is successfully loaded.
   */
  public boolean preloadSoundFile(String filename) {
    // This is the only native call that receives the AssetManager.
    return nativePreloadSoundFile(vrAudioSystemRef, assetManager, filename);
  }

  /**
   * Resumes the audio engine.
   */
  public void resume() {
    nativeResume(vrAudioSystemRef);
  }

  /**
   * Sets the head position of the listener.
   */
  public void setHeadPosition(float tx, float ty, float tz) {
    nativeSetHeadPosition(vrAudioSystemRef, tx, ty, tz);
  }

  /**
   * Sets the head rotation of the listener.
   */
  public void setHeadRotation(float x, float y, float z, float w) {
    nativeSetHeadRotation(vrAudioSystemRef, x, y, z, w);
  }

  /**
   * Sets the position of a created sound object.
   *
   * @param soundId Sound source id.
   */
  public void setSoundObjectPosition(int soundId, float x, float y, float z) {
    nativeSetSoundObjectPosition(vrAudioSystemRef, soundId, x, y, z);
  }

  /**
   * Sets the volume of a sound.
   *
   * @param soundId Sound source id.
   *
   * @param volume Volume.
   */
  public void setSoundVolume(int soundId, float volume) {
    nativeSetSoundVolume(vrAudioSystemRef, soundId, volume);
  }

  /**
   * Stops a created sound.
   *
   * @param sourceId Sound source id.
   */
  public void stopSound(int sourceId) {
    nativeStopSound(vrAudioSystemRef, sourceId);
  }

  /**
   * Native initialization of the system.
   *
   * @return A reference to the native object.
   */
  private native long nativeInitialize(int renderingQuality);

  private native int nativeCreateSoundfield(long nativeVrAudioSystem, String ambisonicFilename);

  private native int nativeCreateSoundObject(long nativeVrAudioSystem, String monoOrStereoFilename);

  private native boolean nativeIsSoundPlaying(long nativeVrAudioSystem, int sourceId);

  private native void nativePause(long nativeVrAudioSystem);

  private native void nativePlaySound(long nativeVrAudioSystem, int sourceId, boolean loopingEnabled);

  private native boolean nativePreloadSoundFile(long nativeVrAudioSystem, AssetManager assetManager,
      String filename);

  /**
   * Releases native resources allocated to the audio engine.
   */
  private native void nativeRelease(long nativeVrAudioSystem);

  private native void nativeResume(long nativeVrAudioSystem);

  private native void nativeSetHeadPosition(long nativeVrAudioSystem, float tx, float ty, float tz);

  private native void nativeSetHeadRotation(long nativeVrAudioSystem, float x, float y, float z, float w);

  private native void nativeSetSoundObjectPosition(long nativeVrAudioSystem, int sourceId, float x,
      float y, float z);

  private native void nativeSetSoundVolume(long nativeVrAudioSystem, int soundId, float volume);

  private native void nativeStopSound(long nativeVrAudioSystem, int sourceId);
}
