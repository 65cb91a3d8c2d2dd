// Stand-in for GSYVideoPlayer's GSYVideoPlayer (not served here): remembers the player that last
// started so that releaseAllVideos can release it.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;

public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer {
    private static GSYVideoPlayer current;

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void startPlayLogic() {
        current = this;
        super.startPlayLogic();
    }

    public static void releaseAllVideos() {
        if (current != null) {
            GSYVideoPlayer player = current;
            current = null;
            player.release();
        }
    }
}
