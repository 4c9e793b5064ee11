// Stands in for the video player fork's JCVideoViewbyXuan (fm.jiecao.jcvideoplayer_lib): a platform VideoView.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

public class JCVideoViewbyXuan extends FrameLayout {
    private final VideoView videoView;
    private final List<OnJcvdListener> listeners = new ArrayList<>();

    public JCVideoViewbyXuan(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(mp -> {
            for (OnJcvdListener l : listeners) {
                l.onPrepared();
            }
        });
        videoView.setOnCompletionListener(mp -> {
            for (OnJcvdListener l : listeners) {
                l.onCompletion();
            }
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            for (OnJcvdListener l : listeners) {
                l.onError();
            }
            return true;
        });
    }

    public void addOnJcvdListener(OnJcvdListener listener) {
        listeners.add(listener);
    }

    public void play(String path) {
        videoView.setVideoPath(path);
        videoView.start();
    }

    public void stop() {
        videoView.stopPlayback();
        for (OnJcvdListener l : listeners) {
            l.onReset();
        }
    }

    /** The playing clip's length in milliseconds, -1 before it is prepared. */
    public long getDuration() {
        return videoView.getDuration();
    }
}
