/*
 * Keeps the app's settings and last playback state in one private SharedPreferences file through a
 * lazily created singleton. Each setting is a key constant plus a typed setter and getter, and
 * both delegate to the inherited setSharedPreferences/getSharedPreferences overloads. Each getter
 * passes its own default, which is returned for a key that was never saved. getInstance must run
 * before any accessor, because it binds the preferences file and records the Context that
 * getTripCarName reads its default from.
 */
package kr.e777.vugera.util;

import android.content.Context;

import kr.e777.vugera.R;

public class VUGERASharedPrefHelper extends SharedPrefHelper {

    /**
     * This is the name of the preferences file on disk, so changing it reads a different file and
     * leaves every value saved under the old name unreachable.
     */
    public static final String PREFERENCE_NAME = "CARPOOL_PREF";

    /**
     * Each constant's string value is the stored key itself, so renaming a value (not just the
     * field) makes previously saved data for that setting read back as its default.
     */
    public static final String TRIPCARNAME = "TRIPCARNAME";

    public static final String SETUPDMBSCANCHECK = "SETUPDMBSCANCHECK";
    public static final String SETUPDMBSCANTIME = "SETUPDMBSCANTIME";
    public static final String SETUPDMBAUTOSIZE = "SETUPDMBAUTOSIZE";
    public static final String SETUPDMBWARNING = "SETUPDMBWARNING";

    public static final String SETUPMOVIESUBTITLEUSE = "SETUPMOVIESUBTITLEUSE";
    public static final String SETUPMOVIESUBTITLESIZE = "SETUPMOVIESUBTITLESIZE";
    public static final String SETUPMOVIEWARNING = "SETUPMOVIEWARNING";

    public static final String SETUPMUSICPLAYMODE = "SETUPMUSICPLAYMODE";
    public static final String SETUPMUSICEQMODE = "SETUPMUSICEQMODE";

    public static final String SETUPFUNCTIONVOL = "SETUPFUNCTIONVOL";
    public static final String SETUPFUNCTIONTOUCH = "SETUPFUNCTIONTOUCH";
    public static final String SETUPFUNCTIONSPEAKER = "SETUPFUNCTIONSPEAKER";
    public static final String SETUPFUNCTIONSTARTMENU = "SETUPFUNCTIONSTARTMENU";

    public static final String SETUPBRIGHTSET = "SETUPBRIGHTSET";
    public static final String SETUPBRIGHTNIGHT = "SETUPBRIGHTNIGHT";
    public static final String SETUPBRIGHTNIGHTSET = "SETUPBRIGHTNIGHTSET";

    public static final String SETUPSOUNDSIZE = "SETUPSOUNDSIZE";
    public static final String SETUPSOUNDMODE = "SETUPSOUNDMODE";

    public static final String MOVIEPOSITION = "MOVIEPOSITION";
    public static final String MOVIEFILEPATH = "MOVIEFILEPATH";

    public static final String MUSICPOSITION = "MUSICPOSITION";
    public static final String MUSICFILEPATH = "MUSICFILEPATH";

    public static final String PHOTOFILEPATH = "PHOTOFILEPATH";

    /**
     * Stays null until the first getInstance call, then is shared by every caller for the life of
     * the process.
     */
    private static VUGERASharedPrefHelper instance = null;

    /**
     * Replaced on every getInstance call, unlike prefs, and read only by getTripCarName to resolve
     * its default string.
     */
    private static Context mCtx;

    private VUGERASharedPrefHelper() {
    }

    /**
     * The preferences file is opened only on the first call, using that call's context, while
     * later calls just swap mCtx and return the same object.
     */
    public static VUGERASharedPrefHelper getInstance(Context context) {
        mCtx = context;
        if (instance == null) {
            instance = new VUGERASharedPrefHelper();
            // prefs is inherited from SharedPrefHelper and is set here because the private
            // constructor takes no context.
            instance.prefs =  context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
        }
        return instance;
    }

    public void setTripCarName(String tripcarname) {
        setSharedPreferences(TRIPCARNAME, tripcarname);
    }

    public String getTripCarName() {
        // The fallback is looked up from resources at read time, so it follows whichever Context
        // was most recently passed to getInstance.
        return getSharedPreferences(TRIPCARNAME, mCtx.getResources().getString(R.string.trip_hidden_txt));
    }

    public void setSetupDmbScanCheck(int setupdmbscancheck) {
        setSharedPreferences(SETUPDMBSCANCHECK, setupdmbscancheck);
    }

    public int getSetupDmbScanCheck() {
        // Like most int settings here, an unset value reads back as 0.
        return getSharedPreferences(SETUPDMBSCANCHECK, 0);
    }

    public void setSetupDmbScanTime(int setupdmbscantime) {
        setSharedPreferences(SETUPDMBSCANTIME, setupdmbscantime);
    }

    public int getSetupDmbScanTime() {
        return getSharedPreferences(SETUPDMBSCANTIME, 0);
    }

    public void setSetupDmbAutoSize(int setupdmbautosize) {
        setSharedPreferences(SETUPDMBAUTOSIZE, setupdmbautosize);
    }

    public int getSetupDmbAutoSize() {
        return getSharedPreferences(SETUPDMBAUTOSIZE, 0);
    }

    public void setSetupDmbWarning(int setupdmbwarning) {
        setSharedPreferences(SETUPDMBWARNING, setupdmbwarning);
    }

    public int getSetupDmbWarning() {
        return getSharedPreferences(SETUPDMBWARNING, 0);
    }

    public void setSetupMovieSubtitleUse(boolean setupmoviesubtitleuse) {
        setSharedPreferences(SETUPMOVIESUBTITLEUSE, setupmoviesubtitleuse);
    }

    public boolean getSetupMovieSubtitleUse() {
        // Subtitles default to on, the only boolean setting and one of the few defaults that is
        // not 0.
        return getSharedPreferences(SETUPMOVIESUBTITLEUSE, true);
    }

    public void setSetupMovieSubtitleSize(int setupmoviesubtitlesize) {
        setSharedPreferences(SETUPMOVIESUBTITLESIZE, setupmoviesubtitlesize);
    }

    public int getSetupMovieSubtitleSize() {
        // The subtitle size defaults to 15 until a size is saved.
        return getSharedPreferences(SETUPMOVIESUBTITLESIZE, 15);
    }

    public void setSetupMovieWarning(int setupmoviewarning) {
        setSharedPreferences(SETUPMOVIEWARNING, setupmoviewarning);
    }

    public int getSetupMovieWarning() {
        return getSharedPreferences(SETUPMOVIEWARNING, 0);
    }

    public void setSetupMusicPlayMode(int setupmusicplaymode) {
        setSharedPreferences(SETUPMUSICPLAYMODE, setupmusicplaymode);
    }

    public int getSetupMusicPlayMode() {
        return getSharedPreferences(SETUPMUSICPLAYMODE, 0);
    }

    public void setSetupMusicEqMode(int setupmusiceqmode) {
        setSharedPreferences(SETUPMUSICEQMODE, setupmusiceqmode);
    }

    public int getSetupMusicEqMode() {
        // The EQ mode defaults to 3 rather than 0, so a fresh install starts with that mode
        // selected.
        return getSharedPreferences(SETUPMUSICEQMODE, 3);
    }

    public void setSetupFunctionVol(int setupfunctionvol) {
        setSharedPreferences(SETUPFUNCTIONVOL, setupfunctionvol);
    }

    public int getSetupFunctionVol() {
        return getSharedPreferences(SETUPFUNCTIONVOL, 0);
    }

    public void setSetupFunctionTouch(int setupfunctiontouch) {
        setSharedPreferences(SETUPFUNCTIONTOUCH, setupfunctiontouch);
    }

    public int getSetupFunctionTouch() {
        return getSharedPreferences(SETUPFUNCTIONTOUCH, 0);
    }

    public void setSetupFunctionSpeaker(int setupfunctionspeaker) {
        setSharedPreferences(SETUPFUNCTIONSPEAKER, setupfunctionspeaker);
    }

    public int getSetupFunctionSpeaker() {
        return getSharedPreferences(SETUPFUNCTIONSPEAKER, 0);
    }

    public void setSetupFunctionStartMenu(int setupfunctionstartmenu) {
        setSharedPreferences(SETUPFUNCTIONSTARTMENU, setupfunctionstartmenu);
    }

    public int getSetupFunctionStartMenu() {
        return getSharedPreferences(SETUPFUNCTIONSTARTMENU, 0);
    }

    public void setSetupBrightSet(int setupbrightset) {
        setSharedPreferences(SETUPBRIGHTSET, setupbrightset);
    }

    public int getSetupBrightSet() {
        // Daytime brightness defaults to 100, matching the night brightness default below.
        return getSharedPreferences(SETUPBRIGHTSET, 100);
    }

    public void setSetupBrightNight(int setupbrightnight) {
        setSharedPreferences(SETUPBRIGHTNIGHT, setupbrightnight);
    }

    public int getSetupBrightNight() {
        return getSharedPreferences(SETUPBRIGHTNIGHT, 0);
    }

    public void setSetupBrightNightSet(int setupbrightnightset) {
        setSharedPreferences(SETUPBRIGHTNIGHTSET, setupbrightnightset);
    }

    public int getSetupBrightNightSet() {
        // The night brightness level defaults to 100 even while the separate night toggle above
        // defaults to 0.
        return getSharedPreferences(SETUPBRIGHTNIGHTSET, 100);
    }

    public void setSetupSoundSize(int setupsoundsize) {
        setSharedPreferences(SETUPSOUNDSIZE, setupsoundsize);
    }

    public int getSetupSoundSize() {
        // The default is -1 rather than 0, so a caller can tell "never saved" apart from a saved 0
        // as long as -1 itself is never stored.
        return getSharedPreferences(SETUPSOUNDSIZE, -1);
    }

    public void setSetupSoundMode(int setupsoundmode) {
        setSharedPreferences(SETUPSOUNDMODE, setupsoundmode);
    }

    public int getSetupSoundMode() {
        return getSharedPreferences(SETUPSOUNDMODE, 0);
    }

    /**
     * Positions are stored as int, so a value saved here must fit in an int when it is written.
     */
    public void setMovieposition(int movieposition) {
        setSharedPreferences(MOVIEPOSITION, movieposition);
    }

    public int getMovieposition() {
        return getSharedPreferences(MOVIEPOSITION, 0);
    }

    public void setMoviefilepath(String moviefilepath) {
        setSharedPreferences(MOVIEFILEPATH, moviefilepath);
    }

    public String getMoviefilepath() {
        // Returns an empty string rather than null when no movie path has been saved.
        return getSharedPreferences(MOVIEFILEPATH, "");
    }

    public void setMusicposition(int musicposition) {
        setSharedPreferences(MUSICPOSITION, musicposition);
    }

    public int getMusicposition() {
        // The music position defaults to 0 like the movie position, paired with the path stored
        // under MUSICFILEPATH.
        return getSharedPreferences(MUSICPOSITION, 0);
    }

    public void setMusicfilepath(String musicfilepath) {
        setSharedPreferences(MUSICFILEPATH, musicfilepath);
    }

    public String getMusicfilepath() {
        // Returns an empty string rather than null when no music path has been saved.
        return getSharedPreferences(MUSICFILEPATH, "");
    }

    public void setPhotoFilePath(String photofilepath) {
        setSharedPreferences(PHOTOFILEPATH, photofilepath);
    }

    public String getPhotoFilePath() {
        // Returns an empty string rather than null when no photo path has been saved.
        return getSharedPreferences(PHOTOFILEPATH, "");
    }

}
