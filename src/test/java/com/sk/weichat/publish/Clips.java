package com.sk.weichat.publish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.sk.weichat.R;
import com.sk.weichat.ui.xrce.PreviewxActivity;
import com.sk.weichat.video.VideoRecordActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * The publishing tests' clip: a second of ffmpeg's test picture and tone, as the user picks it on the recorder.
 */
class Clips {

    static File make(File dir) throws Exception {
        File clip = new File(dir, "clip.mp4");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-y",
                "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=25",
                "-f", "lavfi", "-i", "sine=frequency=1000:duration=1",
                "-shortest", "-pix_fmt", "yuv420p", clip.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        return clip;
    }

    /** Picks the clip on the recorder screen; the editing screen it goes on to. */
    static PreviewxActivity pick(VideoRecordActivity recorder, File clip) {
        recorder.findViewById(R.id.tv_pick).performClick();
        Intent picker = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(recorder).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        Intent preview = shadowOf(recorder).getNextStartedActivity();
        shadowOf(recorder).clearNextStartedActivities();
        return Robolectric.buildActivity(PreviewxActivity.class, preview).setup().visible().get();
    }

    /** The file the editing screen plays. */
    static String playing(PreviewxActivity preview) {
        return shadowOf((VideoView) ((ViewGroup) preview.findViewById(R.id.x_video)).getChildAt(0)).getVideoPath();
    }

    /** Drags a slider's thumb to the given share of its length and lets go. */
    static void slide(View bar, float share) {
        ShadowLooper.idleMainLooper();
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }
}
