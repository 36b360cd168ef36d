/*
 * Holds shared lookup tables of lowercase media file extensions (without leading dots) for movies,
 * music and photos, and a formatter that renders a millisecond duration as an HH:MM:SS string.
 */
package kr.e777.vugera.util;

import java.util.concurrent.TimeUnit;

public class Util {

    public static final String MovieFileExtension[] = new String[]{"mp4", "avi", "mpg", "mpeg", "wmv", "mpeg", "mpe", "mkv"};
    public static final String MusicFileExtension[] = new String[]{"mp3", "flac", "wav", "ogg", "wma", "mid", "rm"};
    public static final String PhotoFileExtension[] = new String[]{"bmp", "jpeg", "gif", "jpg", "png", "apng", "svg", "pcx", "pdf"};

    /**
     * Each unit is the whole-unit total minus what the larger unit already took, e.g. 3725000 ms
     * gives 1 h, 62−60 = 2 min and 3725−3720 = 5 s, so "01:02:05"; hours never wrap, so 90000000
     * ms gives "25:00:00".
     */
    public static String getTime(long milliSec) {
        long hours = TimeUnit.MILLISECONDS.toHours(milliSec);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliSec) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSec));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliSec) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSec));
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
}
