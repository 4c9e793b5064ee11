// Stands in for EpMedia's EpEditor (VideoHandle): speed and music edits as ffmpeg command lines.
package VideoHandle;

import Jni.FFmpegCmd;
import Jni.VideoUitls;

public class EpEditor {

    public enum PTS {
        ALL
    }

    /** Plays the video and its sound times as fast. */
    public static void changePTS(String videoin, String out, float times, PTS pts, OnEditorListener listener) {
        String filter = "[0:v]setpts=" + (1 / times) + "*PTS[v];[0:a]atempo=" + times + "[a]";
        FFmpegCmd.exec(new String[]{"ffmpeg", "-y", "-i", videoin, "-filter_complex", filter,
                "-map", "[v]", "-map", "[a]", out}, VideoUitls.getDuration(videoin), listener);
    }

    /** Lays the music, looped, under the video; volumes are factors, and a video volume of 0 drops its sound. */
    public static void music(String videoin, String audioin, String output, float videoVolume, float audioVolume,
                             OnEditorListener listener) {
        String filter = videoVolume > 0
                ? "[0:a]volume=" + videoVolume + "[a0];[1:a]volume=" + audioVolume + "[a1];"
                        + "[a0][a1]amix=inputs=2:duration=first[a]"
                : "[1:a]volume=" + audioVolume + "[a]";
        FFmpegCmd.exec(new String[]{"ffmpeg", "-y", "-i", videoin, "-stream_loop", "-1", "-i", audioin,
                "-filter_complex", filter, "-map", "0:v", "-map", "[a]", "-c:v", "copy", "-shortest", output},
                VideoUitls.getDuration(videoin), listener);
    }
}
