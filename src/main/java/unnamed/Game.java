package unnamed;

import Main.MainMIDlet;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The game's shared state: screen, scenes, options, records and the career in progress. */
public final class Game {

    // shell
    public static Display display;
    public static MainMIDlet midlet;
    public static Random random;
    public static StringTable strings;
    public static int language = 1;
    public static Graphics graphics;
    public static int screenWidth;
    public static int screenHeight;
    public static ScreenManager currentScreen;
    public static Scene[] scenes;
    public static HudScreen hud;
    public static SoundPlayer soundPlayer;
    public static Layer rootLayer;
    public static LayerManager layerManager;
    public static Image loadingBackground;
    public static boolean running;
    public static boolean exiting;
    public static boolean active;
    public static int pendingTrack = -1;
    public static TrackLoader2 trackLoader;
    public static int frame;

    // options, saved by SaveManager
    public static boolean sfxOn;
    public static boolean musicOn;
    public static boolean soundOn;
    public static int musicVolume = 70;
    public static boolean hintsEnabled;
    public static boolean tutorialDone;
    public static boolean showFps;
    public static boolean hardMode;
    public static int highScore;
    public static boolean unlocked;
    public static byte difficulty = 1;
    public static byte cameraMode;
    public static boolean controlsInverted;
    public static boolean vibrationOn = true;
    public static boolean muted;
    public static boolean locked;
    public static boolean silenced;
    public static boolean paused;
    public static boolean menuOpen;
    public static boolean pauseOverlay;
    public static boolean assist;
    public static String savedCode = "AAA";
    public static boolean[] starred;

    // records and career, saved by SaveManager
    public static int[][] carSetups;
    public static int[] bestPositions;
    public static String[] playerNames;
    public static long[] bestLapTimes;
    public static long totalTime;
    public static int[][] trackRecords;
    public static Profile[] profiles;
    public static BestLap[][] tyreStates;
    public static LastLap[][] skidStates;
    public static String[] driverNames;
    public static float[] speeds;

    // the career in progress
    public static int profileIndex;
    public static Profile[] levels;
    public static SelectionState[] selectionStates;
    public static int currentStage;
    public static int currentPhase;
    public static int phaseTimer;
    public static byte selectedMode;
    public static int selectedLevel;
    public static int hintMode;
    public static int iconSet;
    public static float[] thresholds;
    public static int thresholdIndex;
    public static float lastScore;
    public static float remaining;
    public static float progress;
    public static float markerOffset;
    public static float bonusOffset;
    public static byte detailLevel;
    public static boolean highDetail;
    public static int currentScreenId;

    public static void initialize() {
    }

    public static void loadResources() {
    }

    public static boolean isUnlocked(int rally) {
        return true;
    }

    public static boolean isEnabled(int rally) {
        return isUnlocked(rally);
    }

    public static boolean isAvailable(int table, int stage) {
        return true;
    }

    public static BestLap getBestLap(int stage) {
        return tyreStates[stage / 9][stage % 9];
    }

    public static LastLap getLastLap(int stage) {
        return skidStates[stage / 9][stage % 9];
    }

    public static Image getLapIcon(int rally, byte icon) {
        return null;
    }

    public static int getIconIndex(byte rally) {
        return 0;
    }

    public static Image getIcon(int set, byte index) {
        return null;
    }

    public static String getIconName(int set, byte index) {
        return null;
    }

    public static Image getTrendImage(byte trend) {
        return null;
    }

    public static String format(String template, String key, String value) {
        int at = template.indexOf(key);
        return at < 0 ? template : template.substring(0, at) + value + template.substring(at + key.length());
    }

    public static void commitSettings() {
    }

    public static void refreshScreen() {
    }

    public static void addCrashPenalty(int milliseconds) {
    }

    public static boolean hasFlag(int flag) {
        return false;
    }

    public static boolean usesDayPalette(byte weather) {
        return weather != 0;
    }

    public static boolean isLowDetailMode() {
        return false;
    }

    public static boolean isHighQuality() {
        return false;
    }

    public static void openMenu(int context) {
    }

    public static void setMode(int sound) {
    }

    public static void switchScreen(int sound) {
    }

    public static boolean canToggle() {
        return true;
    }
}
