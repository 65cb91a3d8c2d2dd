/*
 * Plays a stream into a StreamingTexture that renderers sample. The constructor creates the
 * texture with this object as its surface listener and configures an IjkMediaPlayer. setUrl sets
 * the data source, setSurface hands over the texture's surface and begins async preparation, and
 * onPrepared then starts playback. shutdown releases the player and nulls it, after which every
 * control method does nothing. update must be called per frame to move the newest video frame into
 * the texture.
 */
package com.selsaren.player;

import android.view.Surface;

import java.io.IOException;

import org.rajawali3d.materials.textures.StreamingTexture;
import org.rajawali3d.util.RajLog;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * video player.
 */
public class VideoPlayer implements StreamingTexture.ISurfaceListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnPreparedListener {
    private String source;
    private String url;
    private IjkMediaPlayer mediaPlayer;
    private StreamingTexture texture;
    private boolean prepared;
    private boolean sourceSet;

    public interface VideoController{
        void start();
        void pause();
        void shutdown();
        void update();
    }
    public VideoPlayer(String source){
        this.source = source;
        // The source string names the texture, and this object receives the texture's surface
        // through setSurface.
        texture = new StreamingTexture(this.source, this);
        initMediaPlayer();
        prepared = false;
    }
    private void initMediaPlayer(){
        mediaPlayer = new IjkMediaPlayer();
        RajLog.i("--- can --- video player initialize");
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        // Autostart is off, so playback begins only when onPrepared calls start.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 30);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        // Registering this object routes the player's preparation and buffering callbacks to
        // onPrepared and onBufferingUpdate.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    public void enableHardDecode(boolean enableHardDecode){
        if (mediaPlayer != null){
            // Sets the player's mediacodec option to 1 for true or 0 for false; after shutdown it
            // does nothing.
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", enableHardDecode ? 1 : 0);
        }
    }

    public StreamingTexture getTexture() {
        return texture;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
        // The buffered percentage i is ignored, and this callback only logs.
        RajLog.i("--- can --- video buffering update");
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        RajLog.i("--- can --- video Prepared");
        // Setting prepared keeps setSurface from calling prepareAsync again when the surface is
        // replaced.
        prepared = true;
        if (mediaPlayer != null)
            mediaPlayer.start();
    }

    public void pause() {
        if (mediaPlayer != null){
            mediaPlayer.pause();
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (mediaPlayer != null) {
            RajLog.i("--- can --- video setSurface");
            mediaPlayer.setSurface(surface);
            // Preparation starts only once a surface exists, a data source was set and only if not
            // already prepared, so setUrl should run first.
            if (!prepared && sourceSet)
                mediaPlayer.prepareAsync();
        }
    }

    /**
     * url is stored even after shutdown; a data source error is printed and preparation is skipped.
     */
    public void setUrl(String url){
        this.url = url;
        if (mediaPlayer != null) {
            try {
                RajLog.i("--- can --- video setUrl");
                mediaPlayer.setDataSource(url);
                sourceSet = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void shutdown() {
        if (mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
            // prepared is cleared, but with mediaPlayer null a later setSurface skips preparation
            // entirely.
            prepared = false;
        }
    }

    public void start() {
        if (mediaPlayer != null){
            mediaPlayer.start();
        }
    }

    public void update() {
        // StreamingTexture.update latches the newest decoded frame into the texture. Like other
        // SurfaceTexture updates, it must run where the GL context is current.
        if (texture != null)
            texture.update();
    }
}
