package unnamed;

/**
 * After a stage: the time against the target (page 0) and, in a rally, the stage standings (1) and the
 * overall standings (2). At a service park of the rally (the flagged stages of StageData) the service
 * follows: its help (4), the repair minigame, then its score (3). CreditsScene goes on with these pages
 * and this backdrop and adds the verdict on the service (pages 5 to 8).
 * Flags: 1 the minigame is being played, 16 the pages are done (leave the scene).
 */
public final class ResultScene extends Scene {

    private static final long SERVICE = 1L;
    static final long LEAVE = 16L;
    /** The minigame's key bits: left (left key, 4), right (right key, 6). */
    private static final int LEFT_KEYS = 16448;
    private static final int RIGHT_KEYS = 8208;

    /** How long the last frame took (ms). */
    private static long frameTime;

    private StateMachine pages;
    private TrackScene backdrop;
    private SteeringMinigame minigame;
    /** The car's damage per wheel: repaired by the service, then handed back to the car. */
    private float[] damage;
    private StatusBar statusBar;
    /** The result rows drawn in the status bar: label, value, label, value... */
    String[] rows;
    private boolean newRecord;
    private TextRow scoreRow;
    private TextRow neededRow;
    private TextRow conditionRow;
    private int[] clip = new int[4];
    private int blinkTime;
    private int keyState;
    private long lastTime;

    /** Hands the damage to the car and saves. */
    static void persist(float[] damage) {
        CarModel.setWheelLoads(damage);
        SaveManager.save();
    }

    static float[] getDamage(ResultScene scene) {
        return scene.damage;
    }

    static TrackScene getRenderer(ResultScene scene) {
        return scene.backdrop;
    }

    static long getFrame() {
        return frameTime;
    }

    static SteeringMinigame getMinigame(ResultScene scene) {
        return scene.minigame;
    }

    /** Repairs the damage by the service score (100 repairs all) and fills in the score page. */
    static void advance(ResultScene scene) {
        float left = 0.0F;
        for (int i = 0; i < scene.damage.length; ++i) {
            // Each wheel keeps the share the score leaves, e.g. score 40 turns damage 0.5 into 0.5
            // × 0.6 = 0.3.
            scene.damage[i] *= 1.0F - scene.minigame.getScore() / 100.0F;
            left += scene.damage[i];
        }
        // Difficulty counts from 1, so difficulty 1 reads thresholds[0].
        Game.thresholdIndex = Game.difficulty - 1;
        Game.progress = scene.minigame.getScoreBeforeBonus();
        Game.bonusOffset = scene.minigame.getTimeBonus();
        // How far the score before bonus stays from the needed score, e.g. 60 needed and 45 scored
        // gives 15.
        Game.markerOffset = Game.thresholds[Game.thresholdIndex] - Game.progress;
        scene.scoreRow.text = StringTable.getString(110) + ": " + Effects.formatPercent(Game.lastScore);
        scene.neededRow.text = StringTable.getString(111) + ": " + Effects.formatPercent(Game.thresholds[Game.thresholdIndex]);
        // The condition goes from before to after the service; the remaining damage is capped at
        // 100 so the new condition never drops below 0%.
        scene.conditionRow.text = StringTable.getString(112) + ": " + Effects.formatPercent(Game.remaining) + " > "
                + Effects.formatPercent(100.0F - Math.min(left, 100.0F));
    }

    static StateMachine getPages(ResultScene scene) {
        return scene.pages;
    }

    /** Adds a page of items with a title, the left soft key back (none when null) and the right soft key next. */
    static MenuController addPage(StateMachine pages, String title, Widget[] items, Screen back, int nextText, Screen next) {
        MenuController page = new MenuController(title);
        for (int i = 0; i < items.length; ++i) {
            page.add(items[i]);
        }
        if (back != null) {
            page.header = new TextLabel(1, back, true);
        }
        page.footer = new TextLabel(nextText, next, false);
        TransitionController controller = new TransitionController();
        controller.scene = page;
        pages.addState(controller);
        return page;
    }

    /** Back to the menu, which opens on the given page. */
    static void openMenu(int page) {
        MenuScene.nextPage = page;
        Game.currentScreen.requestState(Game.scenes[0]);
    }

    public final void start() {
        int stage = Game.stage;
        int time = Game.stageTime;
        int target = StageData.getTargetTime(stage);
        Profile profile = Game.profiles[Game.profileIndex];
        boolean rally = Game.currentPhase == 2;
        // A service only comes in a rally, at a stage flagged in StageData.
        boolean service = rally && StageData.hasFlag(Game.profileIndex, profile.completedStages);
        flags = 0;
        damage = new float[4];
        // The service repairs its own copy; the car keeps its loads until persist hands them back.
        System.arraycopy(CarModel.getWheelLoads(), 0, damage, 0, 4);
        rows = new String[] {
            StringTable.getString(40), Effects.formatTime(time),
            StringTable.getString(113), Effects.formatTime(target),
            StringTable.getString(114), (time > target ? "+" : "-") + Effects.formatTime(Math.abs(time - target)),
            StringTable.getString(115), StageData.getRankAt(time, stage) + ".",
            StringTable.getString(112), Effects.formatPercent(100.0F - CarModel.totalLoad())
        };
        // Equal to the best lap means this run set or tied it, and the status bar blinks.
        newRecord = Game.getBestLap(stage).time() == time;
        blinkTime = 0;
        backdrop = new TrackScene();
        minigame = service ? new SteeringMinigame((short) 20, (short) 35, (short) 50, (short) 110) : null;

        pages = new StateMachine();
        Screen leave = new LeaveResult(this);
        // Holds the same entries with one completed stage fewer, for the overall rows to compare
        // against.
        Profile before = new Profile();
        before.entries = profile.entries;
        before.completedStages = profile.completedStages - 1;
        Widget[] stageRanks = new Widget[6];
        Widget[] overallRanks = new Widget[6];
        for (int i = 0; i < 6; ++i) {
            stageRanks[i] = new RankRow(i + 1, stage, profile);
            overallRanks[i] = new RankRow(i + 1, profile, before);
        }
        statusBar = new StatusBar(null);
        scoreRow = new TextRow(null, "");
        neededRow = new TextRow(null, "");
        conditionRow = new TextRow(null, "");
        // The title counts the stage within its group of 9, e.g. stage 11 shows 3.
        addPage(pages, StringTable.getString(70) + " " + (stage % 9 + 1), new Widget[] { statusBar }, null, 35,
                rally ? (Screen) new ActionTrigger(pages, 1) : leave);
        addPage(pages, StringTable.getString(125), stageRanks, new ActionTrigger(pages, 0), 35, new ActionTrigger(pages, 2));
        addPage(pages, StringTable.getString(38), overallRanks, new ActionTrigger(pages, 1), 35,
                service ? (Screen) new ActionTrigger(pages, 4) : leave);
        addPage(pages, StringTable.getString(39), new Widget[] {
            new ProgressPanel(ImageLoader.loadImage(Game.ICONS + "progress.png")), scoreRow, neededRow, conditionRow
        }, null, 35, leave);
        // The help page has no back key; its next key starts the minigame instead of going to a
        // page.
        addPage(pages, StringTable.getString(36), new Widget[] { new WrappedTextPanel(null, 37) }, null, 134, new StartService(this));
        pages.setState(0);
        Game.hud.setListener(null);
        lastTime = System.currentTimeMillis();
    }

    /** The evaluation after a service draws this backdrop on; otherwise it is let go. */
    public final void exit() {
        // After a service, scene 8 still draws this backdrop, so it is kept.
        if (minigame == null) {
            backdrop.release();
        }
    }

    public final void update() {
        long now = System.currentTimeMillis();
        // Capped at 200 ms so that one stalled frame cannot jump the backdrop or the minigame
        // ahead.
        frameTime = Math.min(now - lastTime, 200);
        lastTime = now;
        if ((flags & LEAVE) != 0) {
            if (minigame != null) {
                Game.currentScreen.requestState(Game.scenes[8]);
            } else if (Game.currentPhase != 2) {
                // One menu page per group of 9 stages, e.g. stage 11 opens page 8.
                openMenu(7 + Game.stage / 9);
            } else {
                // After all 9 stages the menu opens page 14, otherwise page 12.
                openMenu(Game.profiles[Game.profileIndex].completedStages == 9 ? 14 : 12);
            }
            return;
        }
        backdrop.update(frameTime);
        blinkTime += (int) frameTime;
        statusBar.setBlink(newRecord ? blinkTime : 0, true, 0.5F);
        if ((flags & SERVICE) != 0) {
            minigame.update((int) frameTime, keyState);
            if (minigame.isOver()) {
                // SERVICE is cleared first, so draw and the keys return to the pages and no longer
                // touch the released images.
                dispatch(0L, SERVICE);
                minigame.releaseImages();
                new FinishService(this).run();
            }
        }
    }

    public final void draw() {
        backdrop.render(frameTime);
        if ((flags & SERVICE) != 0) {
            RenderUtil.drawTitle(StringTable.getString(36));
            TextRenderer.drawText(Effects.formatTime(minigame.getTimeLeft()), Game.screenWidth - 2, 2, 2);
            minigame.draw();
            return;
        }
        pages.update(frameTime);
        // A clip height of 0 means the status bar shows nothing yet, so no rows are drawn.
        if (pages.getCurrentIndex() == 0 && statusBar.getClipArea(clip)[3] > 0) {
            Game.graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            TextRenderer.selectFont((byte) 0);
            for (int i = 0; i < rows.length; i += 2) {
                // Pair i >> 1 sets the line, e.g. i = 4 is the third line.
                int y = clip[1] + 2 + (i >> 1) * RenderUtil.getLineHeight();
                TextRenderer.drawString(rows[i], statusBar.x, y);
                // The value ends at the right margin, mirroring the label's left one.
                TextRenderer.drawText(rows[i + 1], Game.screenWidth - statusBar.x, y, 18);
            }
            // Drawing after this point uses the whole screen again.
            Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        }
    }

    public final void keyPressed(int key) {
        if ((flags & SERVICE) != 0) {
            // Bits add up, so left and right can be held at once.
            keyState |= serviceKeys(key);
            minigame.handleKeys(keyState, false);
        } else {
            MenuScene.press(pages, key);
        }
    }

    public final void keyReleased(int key) {
        if ((flags & SERVICE) != 0 && serviceKeys(key) != 0) {
            // The minigame sees the state with the released key still set; only then is it
            // cleared.
            minigame.handleKeys(keyState, true);
            keyState &= ~serviceKeys(key);
        }
    }

    private static int serviceKeys(int key) {
        if (key == -3 || key == 52) {
            return LEFT_KEYS;
        }
        return key == -4 || key == 54 ? RIGHT_KEYS : 0;
    }

    /** Page 4's Start: the minigame begins. */
    private static final class StartService extends Screen {
        private final ResultScene scene;

        StartService(ResultScene scene) {
            this.scene = scene;
        }

        public final void run() {
            scene.minigame.start();
            // Clears bits left over from keys still held when an earlier minigame ended.
            scene.keyState = 0;
            scene.dispatch(SERVICE, 0L);
        }
    }
}
