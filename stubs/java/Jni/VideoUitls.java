// Stands in for EpMedia's VideoUitls (Jni): a media file's duration, read with Debian's ffprobe.
package Jni;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class VideoUitls {

    /** The duration in microseconds, 0 when it cannot be read. */
    public static long getDuration(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", path).start();
            String line;
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                line = out.readLine();
            }
            process.waitFor();
            return line == null ? 0 : (long) (Double.parseDouble(line.trim()) * 1000000);
        } catch (Exception e) {
            return 0;
        }
    }
}
