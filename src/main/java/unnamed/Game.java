package unnamed;

import Main.MainMIDlet;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The game's shared state: screen, scenes, options, records and the rally in progress. */
public final class Game {

    /** The folder of the interface icons. */
    static final String ICONS = "/data/interface/interface176/icons/";

    // shell
    public static Display display;
    public static MainMIDlet midlet;
    public static Random random;
    public static StringTable strings;
    /** Language of the texts: 1 is English (/data/gb.lang). */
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
    public static RaceTrackLoader trackLoader;
    /** Frames drawn by the race since it started. */
    public static int frame;

    // options, kept by SaveManager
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
    /** 1 easy (targets 20 % longer), 2 normal, 3 hard (a failed service ends the rally). */
    public static byte difficulty = 2;
    public static byte cameraMode;
    public static boolean controlsInverted;
    public static boolean vibrationOn = true;
    public static boolean muted;
    public static boolean locked;
    public static boolean silenced;
    /** Option: the music pauses while the game waits to resume. */
    public static boolean pauseMusicOn;
    public static boolean menuOpen;
    public static boolean pauseMusic;
    public static boolean assist;
    /** The player's three-letter name. */
    public static String playerName = "---";
    public static boolean[] starred;

    // records and rallies, kept by SaveManager
    public static int[][] carSetups;
    public static int[] bestPositions;
    public static String[] playerNames;
    public static long[] bestLapTimes;
    public static long totalTime;
    public static int[][] trackRecords;
    /** The player's rally in progress, one per rally. */
    public static Profile[] profiles;
    /** The best time of each stage, [rally][stage]. */
    public static BestLap[][] bestLaps;
    /** The last result of each stage, [rally][stage]. */
    public static LastLap[][] lastLaps;
    /** Who holds each rally's record, and the record in percent of the reference pace (negative: none). */
    public static String[] driverNames;
    public static float[] speeds;

    // the rally in progress
    /** The rally chosen, 0..2. */
    public static int profileIndex;
    /** The stage to drive and just driven: rally * 9 + stage in the rally (0..26). */
    public static int stage;
    /** The time in ms of the stage just driven (RaceScene sets it when it stores the result). */
    public static int stageTime;
    /** The last step of the choice: 0 rally, 1 time attack, 2 rally chosen to drive, 3 rally chosen. */
    public static int currentPhase;
    public static int phaseTimer;
    /** Which unlock hint a locked rally shows: 1 once the first rally has been driven to its end. */
    public static int hintMode;
    public static int iconSet;
    /** Service score needed to pass the evaluation, per difficulty. */
    public static float[] thresholds = { 40.0F, 55.0F, 70.0F };
    public static int thresholdIndex;
    public static float lastScore;
    public static float remaining;
    public static float progress;
    public static float markerOffset;
    public static float bonusOffset;
    /** Weather of the backdrop: 0 clear, 1 overcast, 2 and 3 rain or snow. */
    public static byte weather;
    public static boolean highDetail;

    private static Image[] lapIcons;
    private static Image[] trendImages;
    private static Image[] carIcons;

    public static void initialize() {
        // Must run before any lookup. Every rally and stage slot gets an object (3 rallies of 9
        // stages), so the isEmpty checks never meet null.
        starred = new boolean[3];
        carSetups = new int[3][3];
        bestPositions = new int[3];
        playerNames = new String[] { "---", "---", "---" };
        bestLapTimes = new long[3];
        trackRecords = new int[3][9];
        profiles = new Profile[3];
        bestLaps = new BestLap[3][9];
        lastLaps = new LastLap[3][9];
        driverNames = new String[] { "---", "---", "---" };
        // -1 means no record yet. isUnlocked and getIconIndex test for >= 0.
        speeds = new float[] { -1.0F, -1.0F, -1.0F };
        for (int rally = 0; rally < 3; ++rally) {
            profiles[rally] = new Profile();
            for (int stage = 0; stage < 9; ++stage) {
                bestLaps[rally][stage] = new BestLap();
                lastLaps[rally][stage] = new LastLap();
            }
        }
    }

    public static void loadResources() {
        lapIcons = loadIcons("lap", 5);
        trendImages = loadIcons("trend", 3);
        carIcons = loadIcons("car", 4);
    }

    private static Image[] loadIcons(String name, int count) {
        Image[] icons = new Image[count];
        for (int i = 0; i < count; ++i) {
            // Files are named name + index, such as lap0.png to lap4.png, in ICONS.
            icons[i] = ImageLoader.loadImage(ICONS + name + i + ".png");
        }
        return icons;
    }

    /** The car of a stage, 0..3: the second rally drives the large cars, the others the small ones. */
    public static byte getCar(int stage) {
        // Rally 1 gives 2 or 3, the others 0 or 1, alternating by stage. For example, stage 10
        // gives 2 + 0 = 2, and stage 19 gives 0 + 1 = 1.
        return (byte) ((stage / 9 == 1 ? 2 : 0) + stage % 2);
    }

    /** A rally can be chosen once the one before it has been driven to its end. */
    public static boolean isUnlocked(int rally) {
        // Rally 0 is always open. A record is set only when a rally's ninth stage is stored, so
        // finishing the rally opens the next one.
        return rally == 0 || speeds[rally - 1] >= 0.0F;
    }

    /** A stage can be driven in a time attack once the rally has reached it (table 0 best times, 1 last results). */
    public static boolean isAvailable(int table, int stage) {
        if (table == 0) {
            // The first stage of an open rally is always available, and later ones once the stage
            // before has a best time. For example, stage 12 needs bestLaps[1][2].
            return isUnlocked(stage / 9) && (stage % 9 == 0 || !bestLaps[stage / 9][stage % 9 - 1].isEmpty());
        }
        // Table 1 lists only stages that already have a last result.
        return !lastLaps[stage / 9][stage % 9].isEmpty();
    }

    public static BestLap getBestLap(int stage) {
        return bestLaps[stage / 9][stage % 9];
    }

    public static LastLap getLastLap(int stage) {
        return lastLaps[stage / 9][stage % 9];
    }

    public static Image getLapIcon(int rally, byte icon) {
        return lapIcons[icon];
    }

    /** The rally's icon: 0..2 the rally, 3 its record is held, 4 still locked. */
    public static int getIconIndex(byte rally) {
        if (!isUnlocked(rally)) {
            return 4;
        }
        return speeds[rally] >= 0.0F ? 3 : rally;
    }

    public static Image getIcon(int set, byte index) {
        return carIcons[index];
    }

    public static String getIconName(int set, byte index) {
        // Texts 172 to 175 name cars 0 to 3.
        return StringTable.getString(172 + index);
    }

    public static Image getTrendImage(byte trend) {
        return trendImages[trend];
    }

    public static String format(String template, String key, String value) {
        // Replaces the first occurrence only. Without the key the template comes back unchanged.
        int at = template.indexOf(key);
        return at < 0 ? template : template.substring(0, at) + value + template.substring(at + key.length());
    }

    /** Starts the player's rally in the chosen rally under the player's name. */
    public static void startRally() {
        Profile profile = profiles[profileIndex];
        profile.name = playerName;
        // Restarting at stage 0 with lockState 0 lets storeResult count the stages again from the
        // first one.
        profile.completedStages = 0;
        profile.lockState = 0;
        profile.flashing = true;
        // All four wheel loads restart at zero.
        CarModel.wheelLoads = new float[4];
    }

    /**
     * Keeps the time of a stage just driven: the best time, the last result with the car's damage,
     * and in a rally the stage's time; the rally's record when its last stage is done.
     */
    public static void storeResult(int stage, int time, float damage) {
        int rally = stage / 9;
        byte car = getCar(stage);
        BestLap best = bestLaps[rally][stage % 9];
        // Only a strictly faster time replaces the best, so a tie keeps the earlier holder.
        if (best.isEmpty() || time < best.milliseconds) {
            best.name = playerName;
            best.iconId = car;
            best.milliseconds = time;
        }
        LastLap last = lastLaps[rally][stage % 9];
        last.name = playerName;
        last.iconId = car;
        last.percent = damage;
        Profile profile = profiles[rally];
        // Counts only in a rally drive (phase 2), only while the rally is not over, and only for
        // the next stage in order. Replaying an earlier stage adds nothing.
        if (currentPhase == 2 && profile.lockState >= 0 && profile.completedStages == stage % 9) {
            profile.entries[stage % 9] = time;
            profile.completedStages++;
            if (profile.completedStages == 9) {
                long reference = 0;
                for (int i = 0; i < 9; ++i) {
                    reference += StageData.getTargetTime(rally * 9 + i);
                }
                // The percent of the reference pace, where above 100 is faster. For example,
                // targets summing 600000 ms driven in 500000 ms give 120.
                float record = 100.0F * reference / profile.getTotal();
                // Higher is better. The initial -1 is beaten by any finished rally.
                if (record > speeds[rally]) {
                    speeds[rally] = record;
                    driverNames[rally] = profile.name;
                }
                // The rally is over: no further stage is counted until startRally.
                profile.lockState = -1;
                profile.flashing = false;
            }
        }
        // Saved after every stage, even when nothing was bettered.
        SaveManager.save();
    }

    public static void commitSettings() {
        // Derived flags. Call this after changing any of the options they combine.
        soundOn = musicOn || sfxOn;
        silenced = locked || muted;
        pauseMusic = pauseMusicOn || menuOpen;
        soundPlayer.update();
    }

    /** The pause prompt is drawn over the plain background: nothing else to show under it. */
    public static void refreshScreen() {
    }

    /** A hard hit: the phone vibrates for the given time when vibration is on. */
    public static void vibrate(int milliseconds) {
        // display is null until the shell sets it.
        if (vibrationOn && display != null) {
            display.vibrate(milliseconds);
        }
    }

    /** Bit 2: the winter rally (the third) is open, so the backdrop may show its snow tracks. */
    public static boolean hasFlag(int flag) {
        // Only flag 2 is recognised; any other flag gives false.
        return flag == 2 && isUnlocked(2);
    }

    /** Overcast weather: the darker sky, the clouded skybox and rain or snow. */
    public static boolean isOvercast(byte weather) {
        return weather != 0;
    }

    /** The winter rally (the third) drives the snow tracks and textures, and the small cars. */
    public static boolean isWinterRally() {
        return profileIndex == 2;
    }

    /** Picks the music for where the player is: 0 the options screen, 1 elsewhere. */
    public static void selectMusic(int context) {
        soundPlayer.track = context;
    }

    /** The sound of a changed option. */
    public static void playSound(int sound) {
        Effects.playEffect(sound);
    }

    /** The pause option only matters while there is sound to pause. */
    public static boolean canToggle() {
        return soundOn;
    }
}
