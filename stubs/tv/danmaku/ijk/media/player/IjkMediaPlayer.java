// Stand-in for ijkplayer's IjkMediaPlayer (not served here). No native decoder: it keeps the
// options, data source, surface and play state the caller sets and reports them back; it never
// prepares, so its listeners are not called.
package tv.danmaku.ijk.media.player;

import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Records the options, data source, surface and play flag the caller sets and reports them back,
 * with no native decoder behind them.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Map<String, Object> options = new HashMap<>();
    private OnPreparedListener onPreparedListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private String dataSource;
    private Surface surface;
    private boolean playing;
    private boolean released;

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public Object getOption(int category, String name) {
        return options.get(category + ":" + name);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Empty here, so neither listener is ever called, unlike ijkplayer, which prepares the stream
     * natively and then calls onPrepared.
     */
    public void prepareAsync() {
    }

    public void start() {
        playing = !released;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        released = true;
        playing = false;
        surface = null;
        onPreparedListener = null;
        onBufferingUpdateListener = null;
    }
}
