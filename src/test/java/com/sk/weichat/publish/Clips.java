/*
 * Supplies the clip and the screen steps the publishing tests share. make renders a one-second
 * clip with ffmpeg. pick feeds that clip through the recorder's content picker into the editing
 * screen, and publish posts it as an ad from the release screen. call reaches the test server
 * through the app's own HTTP helper, playing reads which file the editing screen's video view
 * holds, and slide taps a slider at a share of its track. publish takes no token, so the ad goes
 * out under whatever session the app holds when it is called.
 */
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
import com.sk.weichat.StandIn;
import com.sk.weichat.ui.trill.ReleasexActivity;
import com.sk.weichat.ui.xrce.PreviewxActivity;
import com.sk.weichat.video.VideoRecordActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;

/**
 * The publishing tests' clip: a second of ffmpeg's test picture and tone, as the user picks it on the recorder.
 */
public class Clips {

    /**
     * Renders ffmpeg's generated test picture at 160x120 and 25 frames a second with a 1000 Hz
     * tone into clip.mp4 in dir. -y overwrites a clip left in the same folder, so a test needing
     * two distinct files gives each its own folder.
     */
    static File make(File dir) throws Exception {
        File clip = new File(dir, "clip.mp4");
        // -nostdin keeps ffmpeg from reading the test's standard input, and inheritIO sends its
        // error messages to the test output.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-y",
                "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=25",
                "-f", "lavfi", "-i", "sine=frequency=1000:duration=1",
                "-shortest", "-pix_fmt", "yuv420p", clip.getPath()).inheritIO().start();
        // A non-zero exit fails here rather than later on a missing or broken file.
        assertEquals(0, ffmpeg.waitFor());
        return clip;
    }

    /** Publishes the clip as an ad with the text, on the release screen the editing screen goes on to. */
    static void publish(File clip, String text) throws Exception {
        // The first frame becomes thumb.jpg beside the clip and is handed over as video_thumb.
        File thumb = new File(clip.getParent(), "thumb.jpg");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-y", "-i", clip.getPath(),
                "-frames:v", "1", thumb.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        // video_length 1000 matches the clip's one second.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleasexActivity.class)
                .putExtra("video_path", clip.getPath()).putExtra("video_length", 1000L).putExtra("video_thumb", thumb.getPath());
        ReleasexActivity release = Robolectric.buildActivity(ReleasexActivity.class, intent).setup().get();
        StandIn.type(release, R.id.et_content, text);
        StandIn.click(release, R.id.tv_release);
        // The success toast marks the end, so callers can ask the server for the ad right after
        // this returns.
        StandIn.waitForToast("发布成功");
    }

    /** Picks the clip on the recorder screen; the editing screen it goes on to. */
    static PreviewxActivity pick(VideoRecordActivity recorder, File clip) {
        recorder.findViewById(R.id.tv_pick).performClick();
        // If the pick button started no activity for a result, this returns null and the next line
        // throws.
        Intent picker = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Answers the picker as if the user chose the file, with its file URI as the data.
        shadowOf(recorder).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        Intent preview = shadowOf(recorder).getNextStartedActivity();
        // Clears what the recorder started, so later checks on the recorder begin empty.
        shadowOf(recorder).clearNextStartedActivities();
        // visible() lays the editing screen out, which slide needs because it reads the slider's
        // width and padding.
        return Robolectric.buildActivity(PreviewxActivity.class, preview).setup().visible().get();
    }

    /** Calls the server through the app's HTTP helper as the token's user; the reply's data (resultCode 1 expected). */
    public static String call(String url, String token, String... params) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", token);
        // params are name and value in turn, so an odd count throws on the last index. A later
        // pair with the same name replaces an earlier one, access_token included.
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        // The callback may fill this from another thread, hence the atomic holder that waitFor
        // polls.
        AtomicReference<ObjectResult<String>> reply = new AtomicReference<>();
        HttpUtils.get().url(url).params(map).build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                reply.set(result);
            }

            @Override
            public void onError(Call call, Exception e) {
                throw new AssertionError(e);
            }
        });
        StandIn.waitFor(() -> reply.get() != null);
        // Any resultCode other than 1 fails, with the server's message as the assertion text.
        assertEquals(reply.get().getResultMsg(), 1, reply.get().getResultCode());
        // data is raw JSON text; callers parse it, for example with JSON.parseArray for an ad
        // list.
        return reply.get().getData();
    }

    /** The file the editing screen plays. */
    static String playing(PreviewxActivity preview) {
        // The video view is the first child of the x_video container, and its shadow reports the
        // last path set on it.
        return shadowOf((VideoView) ((ViewGroup) preview.findViewById(R.id.x_video)).getChildAt(0)).getVideoPath();
    }

    /** Drags a slider's thumb to the given share of its length and lets go. */
    static void slide(View bar, float share) {
        // Runs pending main-thread work first, so width and padding are current.
        ShadowLooper.idleMainLooper();
        // Share of the track between the paddings: width 300 with 10 padding on each side and
        // share 1 gives 10 + 1 × 280 = 290, the right end.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, at half the height, 50 ms apart and with no move
        // between them.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }
}
