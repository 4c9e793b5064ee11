// Stands in for EpMedia's FFmpegCmd (Jni): runs an ffmpeg command line with Debian's ffmpeg, off the calling thread.
package Jni;

import VideoHandle.OnEditorListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegCmd {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):([\\d.]+)");

    /**
     * cmds is an ffmpeg command line (its first word "ffmpeg" may be left out); duration is the
     * input's length in microseconds, from VideoUitls.getDuration, for the progress.
     */
    public static void exec(String[] cmds, long duration, OnEditorListener listener) {
        new Thread(() -> {
            List<String> cmd = new ArrayList<>(Arrays.asList(cmds));
            if (!"ffmpeg".equals(cmd.get(0))) {
                cmd.add(0, "ffmpeg");
            }
            cmd.add(1, "-nostdin");
            try {
                Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                Scanner log = new Scanner(process.getInputStream()).useDelimiter("[\r\n]+");
                while (log.hasNext()) {
                    Matcher m = TIME.matcher(log.next());
                    if (m.find() && duration > 0) {
                        double seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                                + Double.parseDouble(m.group(3));
                        listener.onProgress((float) (seconds * 1000000 / duration));
                    }
                }
                if (process.waitFor() == 0) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            } catch (Exception e) {
                listener.onFailure();
            }
        }).start();
    }
}
