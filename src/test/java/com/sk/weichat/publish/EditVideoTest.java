/*
 * Runs the editing screen end to end on a generated clip picked from the recorder. The test speeds
 * the clip up, makes it louder and mixes in a background track. It checks each step by the file
 * the video view plays and by measuring that file with ffmpeg. Last, the next button must compress
 * the result and open the release screen with a new file. setUp registers a user before each test.
 */
package com.sk.weichat.publish;

import static com.sk.weichat.StandIn.click;
import static com.sk.weichat.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ServerCase;
import com.sk.weichat.StandIn;
import com.sk.weichat.ui.trill.ReleasexActivity;
import com.sk.weichat.ui.xrce.PreviewxActivity;
import com.sk.weichat.util.RecorderUtils;
import com.sk.weichat.video.VideoRecordActivity;

import Jni.VideoUitls;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditVideoTest extends ServerCase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        StandIn.register(server, "13900000001", "secret1", "123456");
    }

    @Test
    public void speedVolumeAndMusicThenCompressGoOnToRelease() throws Exception {
        File clip = Clips.make(folder.getRoot());
        VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class).setup().get();
        PreviewxActivity preview = Clips.pick(recorder, clip);
        // The editing screen receives the picked copy's path as file_path, and the expected names
        // of later files are derived from it.
        String picked = preview.getIntent().getStringExtra("file_path");
        assertTrue(recorder.isFinishing());
        assertEquals(picked, Clips.playing(preview));
        assertEquals("原生音效", ((TextView) preview.findViewById(R.id.tv_bgname)).getText().toString());

        click(preview, R.id.ll_effect);
        // Sliding the speed bar to its end must produce the file that changeFileNameBySpeed names
        // for 1.5.
        Clips.slide(preview.findViewById(R.id.bar_change), 1f);
        String fast = RecorderUtils.changeFileNameBySpeed(picked, 1.5f);
        waitFor(() -> fast.equals(Clips.playing(preview)));
        // The duration is divided by 1000 before comparing: the one-second clip at 1.5 times lasts
        // about 667, inside 700 ± 100.
        assertEquals(700, VideoUitls.getDuration(fast) / 1000, 100);

        click(preview, R.id.ll_volume);
        Clips.slide(preview.findViewById(R.id.bar_volume), 1f);
        String loud = RecorderUtils.changeFileName(picked, "vol");
        waitFor(() -> loud.equals(Clips.playing(preview)));
        // A full volume slide must raise the mean loudness by 15 dB, within 1 dB.
        assertEquals(meanVolume(picked) + 15, meanVolume(loud), 1);

        click(preview, R.id.ll_music);
        Dialog music = ShadowDialog.getLatestDialog();
        ListView list = (ListView) ((ViewGroup) music.findViewById(android.R.id.content)).getChildAt(0);
        // The track list fills in later, so the test waits for its three entries before choosing
        // the first.
        waitFor(() -> list.getCount() == 3);
        list.performItemClick(null, 0, 0);
        // The mixed file's name is not derived here, so the wait is only for the played path to
        // change.
        waitFor(() -> !loud.equals(Clips.playing(preview)));
        assertTrue(((TextView) preview.findViewById(R.id.tv_bgname)).getText().toString().startsWith("晨光"));
        assertTrue(!music.isShowing());
        String mixed = Clips.playing(preview);
        assertNotEquals(-91, meanVolume(mixed), 1);

        click(preview, R.id.ll_next);
        // Compression runs before the release screen starts, so the test waits until some activity
        // has been started.
        waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent release = shadowOf(preview).getNextStartedActivity();
        assertEquals(ReleasexActivity.class.getName(), release.getComponent().getClassName());
        String compressed = release.getStringExtra("video_path");
        // The release screen must get a newly written file, not the mixed one, and it must last
        // about one second.
        assertNotEquals(mixed, compressed);
        assertEquals(1000, VideoUitls.getDuration(compressed) / 1000, 100);
    }

    /** The mean loudness of a file's sound in dB, by ffmpeg's volumedetect. */
    private static double meanVolume(String path) throws Exception {
        // volumedetect prints its figures on standard error, which is merged into the read stream.
        // The decoded output goes to the null muxer.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-i", path, "-af", "volumedetect", "-f", "null", "-")
                .redirectErrorStream(true).start();
        Matcher mean = null;
        try (BufferedReader out = new BufferedReader(new InputStreamReader(ffmpeg.getInputStream()))) {
            // Drains all output before waitFor so ffmpeg cannot stall on a full pipe. The last
            // mean_volume line found wins.
            for (String line; (line = out.readLine()) != null; ) {
                Matcher m = Pattern.compile("mean_volume: (-?[\\d.]+) dB").matcher(line);
                if (m.find()) {
                    mean = m;
                }
            }
        }
        ffmpeg.waitFor();
        // With no matching line, mean stays null and this throws.
        return Double.parseDouble(mean.group(1));
    }
}
