package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A stage. progress() loads the track (100 down to 0), then the car stands at the start and the
 * player drives it through the checkpoints against the clock. The world, the car and the clock move
 * in steps of STEP ms. Passing the last checkpoint stores the time; after a short roll-out the
 * recorded run is played back with the track's TV cameras, and a key leads to the stage result.
 */
public final class RaceScene extends Scene {

    /** Length of one physics step in ms. */
    private static final int STEP = 50;
    /** A key of the recording at most this often (ms), for at most RECORD_TIME ms. */
    private static final int KEY_INTERVAL = 100;
    /**
     * 15 minutes; with KEY_INTERVAL that is at most 9000 keys.
     */
    private static final int RECORD_TIME = 900000;
    /** The car is put back on the road after lying on its side or roof, or flying, this long (ms). */
    private static final int RESET_TIME = 1500;
    /** The car rolls on this long (ms) after the finish before the replay. */
    private static final int ROLLOUT_TIME = 2000;
    /** How long (ms) the arrow of a coming turn is shown. */
    private static final int HINT_TIME = 2000;
    /** Flag bit: the race stands still (the app was paused, or the pause menu is open). */
    private static final long PAUSED = 2;

    private static final int LOADING = 0;
    private static final int RACING = 1;
    private static final int FINISHED = 2;
    private static final int REPLAY = 3;

    private int phase;
    private int stage;
    private Car car;
    private ParticleWorld world;
    private CameraController controller;
    private Racer racer;
    private LensFlare flare;
    private AnimatedTransform recording;
    private StateMachine pauseMenu;
    private boolean menuShown;

    /**
     * A 3x3 rotation by columns at 0-8, the translation at 9-11.
     */
    private float[] pose = new float[12];
    private Transform placement = new Transform();
    private Vector3D point = new Vector3D();

    private long lastTick;
    private long delta;
    /** Real time not yet simulated (ms). */
    private long pending;
    /** The stage time (ms): it stops at the finish. */
    private int time;
    /** Time of the recording (ms): it runs on through the roll-out. */
    private int clock;
    private int phaseTime;
    private int troubleTime;
    private int hintTime;
    private short turn;
    private float lastX;
    private float lastZ;

    private boolean accelerating;
    private boolean braking;
    private boolean steeringLeft;
    private boolean steeringRight;
    private int key;

    public final void start() {
        stage = Game.stage;
        phase = LOADING;
        Car.applyTuning(false, false, false);
    }

    public final int progress() {
        // Tracks are numbered from 1. 0 means loaded, and build runs on that call only.
        int state = RaceTrackLoader.step(stage + 1, Game.isOvercast(Game.weather), Game.isWinterRally(), Game.getCar(stage) < 2);
        if (state == 0) {
            build();
        }
        return state;
    }

    /** Puts the car at the start, in the world of the loaded track, with its camera and recorder. */
    private void build() {
        // in a rally the car keeps its damage from stage to stage
        float[] loads = Game.currentPhase == 2 && CarModel.getWheelLoads() != null ? CarModel.getWheelLoads() : new float[4];
        car = new Car(Game.getCar(stage));
        car.update(loads);
        world = new ParticleWorld();
        world.collider = RaceTrackLoader.level;
        Car.renderScene(world);
        world.resetAll();
        controller = new CameraController(RaceTrackLoader.getPathPairs(), RaceTrackLoader.getTriangleData(), RaceTrackLoader.getPathPoints(), car);
        racer = new Racer(true, stage, car);
        flare = new LensFlare();
        recording = new AnimatedTransform(KEY_INTERVAL, RECORD_TIME);
        // The first key is the start pose, so the replay starts where the race did.
        recording.setFromMatrix(Car.transformVertices(pose));
        // Seeds the last position, so the first controller update sees no jump.
        lastX = Car.getBodyX();
        lastZ = Car.getBodyZ();

        MenuController page = new MenuController(StringTable.getString(31));
        page.add(new TextRow(new DelayedAction(this), 10));
        page.add(new CycleLabel(new ToggleMusic(), 16, 7, 8, Game.musicOn));
        page.add(new CycleLabel(new ToggleSfx(), 17, 7, 8, Game.sfxOn));
        page.add(new CycleLabel(new TogglePauseMusic(), 45, 7, 8, Game.pauseMusicOn));
        page.add(new TextRow(new OpenScene(Game.scenes[0]), 34));
        page.header = new TextLabel(1, new DelayedAction(this), true);
        page.footer = new TextLabel(2, null, false);
        TransitionController transition = new TransitionController();
        transition.scene = page;
        pauseMenu = new StateMachine();
        pauseMenu.addState(transition);
    }

    public final void end() {
        phase = RACING;
        // end runs after loading, so every race starts from a clean clock and released keys.
        time = clock = phaseTime = troubleTime = hintTime = 0;
        pending = 0;
        // This clears PAUSED too.
        flags = 0;
        menuShown = false;
        accelerating = braking = steeringLeft = steeringRight = false;
        key = 0;
        Game.frame = 0;
        // the main loop loads the track's map (RaceTrackLoader.loadTrack), which the HUD draws
        Game.pendingTrack = stage + 1;
        Game.running = true;
        lastTick = System.currentTimeMillis();
    }

    public final void update() {
        long now = System.currentTimeMillis();
        delta = now - lastTick;
        lastTick = now;
        // lastTick advances even while paused, so no paused time piles up for the steps.
        if ((flags & PAUSED) != 0) {
            return;
        }
        // This runs only when not paused, so the menu's flag lasts just as long as the pause.
        menuShown = false;
        Game.frame++;
        if (phase == REPLAY) {
            replay();
            return;
        }
        // At most 4 steps (200 ms) build up. A 130 ms frame with 30 pending runs 3 steps and keeps
        // 10.
        pending = Math.min(pending + delta, 4 * STEP);
        // Stops at once when the replay starts within this frame.
        while (pending >= STEP && phase != REPLAY) {
            pending -= STEP;
            simulate();
        }
        Car.followCamera();
        Car.showCamera();
    }

    /** One step of the race: input, physics, car, checkpoints, reset, recording, finish. */
    private void simulate() {
        boolean racing = phase == RACING;
        if (racing && !accelerating && !braking && Car.getCurrentSpeed() >= 0) {
            // no throttle: the engine does not pull
            Car.resetSteering();
        }
        world.step(STEP);
        // Brakes and steering act only while racing; after the finish the car rolls free.
        if (racing && braking) {
            car.decelerate(STEP);
        }
        if (racing && steeringLeft) {
            car.steerLeft();
        } else if (racing && steeringRight) {
            car.steerRight();
        }
        car.update(STEP);
        if (racing) {
            // time stops at the finish; clock keeps running for the recording.
            car.updateRacing(STEP, time);
            time += STEP;
        }
        clock += STEP;
        racer.updateWithFlag(STEP, Car.getInputs(), Car.hasSpecialSurface());

        float x = Car.getBodyX();
        float z = Car.getBodyZ();
        controller.update((int) x, (int) z, time, lastX, lastZ, x, z, STEP);
        lastX = x;
        lastZ = z;
        short id = controller.lookupId();
        // A new turn shows its arrow for HINT_TIME.
        if (id >= 0) {
            turn = id;
            hintTime = HINT_TIME;
        }
        // This may go below zero; the arrow shows only above zero.
        hintTime -= STEP;

        byte[] wheels = Car.getInputs();
        // No wheel reports any input.
        boolean flying = wheels[0] == 0 && wheels[1] == 0 && wheels[2] == 0 && wheels[3] == 0;
        // Must hold without a break: 30 steps of 50 ms reach RESET_TIME.
        troubleTime = Car.isOverturned() || Car.allOnGround() || flying ? troubleTime + STEP : 0;
        if (troubleTime >= RESET_TIME) {
            controller.submit();
            racer.stopEffects();
            troubleTime = 0;
        }

        // The roll-out is 40 steps. The last pose is stored by recordKeys, and return skips addKey
        // for it.
        if (phase == FINISHED && (phaseTime += STEP) >= ROLLOUT_TIME) {
            recording.recordKeys(Car.transformVertices(pose), clock, Car.getCurrentSpeed(), car.wheelTurn, 0, wheels, car.damage, racer.skidMarked);
            startReplay();
            return;
        }
        recording.addKey(Car.transformVertices(pose), clock, Car.getCurrentSpeed(), car.wheelTurn, 0, wheels, car.damage, racer.skidMarked);
        // The finishing step's key is added first.
        if (racing && controller.finished) {
            phase = FINISHED;
            phaseTime = 0;
            Game.stageTime = time;
            Game.storeResult(stage, time, CarModel.totalLoad());
            Car.finish();
        }
    }

    private void startReplay() {
        phase = REPLAY;
        // The replay's clock starts again from the recording's start.
        clock = 0;
        recording.resetToInitial();
        racer.stopEffects();
    }

    /** One frame of the replay: the recorded car, seen by the TV camera of the cell it is in. */
    private void replay() {
        // The replay runs in real time, not in steps.
        clock += (int) delta;
        pose = recording.interpolate(pose, clock, true);
        // Past the recording's end the result scene opens.
        if (recording.clamped) {
            Game.currentScreen.requestState(Game.scenes[4]);
            return;
        }
        // the recorded translation is the body's first corner; the body is placed by its centre
        Vector3D half = Car.getBodyPosition();
        float x = pose[9] + pose[0] * half.x + pose[3] * half.y + pose[6] * half.z;
        float y = pose[10] + pose[1] * half.x + pose[4] * half.y + pose[7] * half.z;
        float z = pose[11] + pose[2] * half.x + pose[5] * half.y + pose[8] * half.z;
        // Fixed point, 4096 = 1.0. The y and z rows are negated, flipping those axes from
        // recording to scene.
        placement.setRaw((int) (pose[0] * 4096), (int) (pose[3] * 4096), (int) (pose[6] * 4096), (int) x,
                -(int) (pose[1] * 4096), -(int) (pose[4] * 4096), -(int) (pose[7] * 4096), -(int) y,
                -(int) (pose[2] * 4096), -(int) (pose[5] * 4096), -(int) (pose[8] * 4096), -(int) z);
        car.applyTransform(placement);
        car.group.updateTransforms(true);
        car.restoreDamage(recording.indexB);
        car.wheelTurn = recording.prevFrame;
        car.replayStep(recording.curFrame, recording.prevFrame, (int) delta, clock, car.damage[4] >= CarModel.damageThreshold);
        racer.setSkidding(recording.flags);
        racer.updateWithFlag(delta, recording.indexA, false);
        Game.layerManager.setRoot(RaceTrackLoader.renderAt((int) x, (int) z));
    }

    public final void draw() {
        Graphics graphics = Game.graphics;
        graphics.setColor(StageData.pickColor(Game.isOvercast(Game.weather)));
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);

        BoundingBody camera = Game.layerManager.root;
        Game.rootLayer.draw(graphics);
        if (RaceTrackLoader.mesh != null) {
            // Placed at the camera each frame, so it moves with the view.
            RaceTrackLoader.mesh.setPosition(camera.worldTransform.transX, camera.worldTransform.transY, camera.worldTransform.transZ);
            Game.layerManager.attach(RaceTrackLoader.mesh);
        }
        SceneNode[] cells = RaceTrackLoader.level.cells;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] != null) {
                Game.layerManager.attach(cells[i]);
            }
        }
        car.addToScene();
        racer.updateEffects();
        Game.layerManager.update(delta);
        Game.rootLayer.drawOverlay(graphics);

        if (!Game.isOvercast(Game.weather)) {
            // the sun stands far off in the south-west sky
            point.set(camera.worldTransform.transX - 40000, camera.worldTransform.transY + 30000, camera.worldTransform.transZ + 60000);
            Game.layerManager.contains(point);
            flare.drawSun(point);
            flare.drawLensFlares(point);
        }
        drawHud(graphics);
        if (menuShown) {
            graphics.setColor(0x1E2B25);
            // The menu covers all but the top line.
            graphics.fillRect(0, RenderUtil.getLineHeight(), Game.screenWidth, Game.screenHeight - RenderUtil.getLineHeight());
            pauseMenu.update(delta);
        }
    }

    private void drawHud(Graphics graphics) {
        int width = Game.screenWidth;
        int line = TextRenderer.getLineHeight();
        TextRenderer.selectFont((byte) 0);
        if (phase == REPLAY) {
            // Blinks: shown 700 ms of each second.
            if (System.currentTimeMillis() % 1000L > 300L) {
                TextRenderer.drawText(StringTable.getString(91), 2, 2, 0);
            }
            TextRenderer.drawText(StringTable.getString(92), width >> 1, Game.screenHeight - 2, 40);
            drawMap(graphics);
            return;
        }
        graphics.setColor(0x1E2B25);
        // Two text lines plus 6 pixels for the progress bar.
        graphics.fillRect(0, 0, width, 2 * line + 6);
        TextRenderer.drawText(Effects.formatTime(time), 2, 1, 0);
        TextRenderer.drawText(Math.abs(Car.getCurrentSpeed()) + " " + StringTable.getString(93), width - 2, 1, 2);
        // Two entries per checkpoint in pathPairs.
        int checkpoints = RaceTrackLoader.getPathPairs().length >> 1;
        TextRenderer.drawText(Game.format(StringTable.getString(94), "%N%", controller.hitCount + "/" + checkpoints), 2, line + 1, 0);
        TextRenderer.drawText(Game.format(StringTable.getString(95), "%N%", String.valueOf((int) CarModel.totalLoad())), width - 2, line + 1, 2);
        // progress along the path
        graphics.setColor(0x3B4C45);
        graphics.fillRect(2, 2 * line + 2, width - 4, 3);
        graphics.setColor(0xFF9500);
        // Progress is fixed point, 4096 = full, and below 0 counts as 0. Width 132 at 2048 gives
        // 64 pixels.
        graphics.fillRect(2, 2 * line + 2, (width - 4) * Math.max(0, controller.getProgress()) >> 12, 3);

        if (hintTime > 0 && phase == RACING) {
            // the arrow of the coming turn: 1 right, 0 left
            int x = width >> 1;
            int y = 2 * line + 20;
            int side = turn == 1 ? 12 : -12;
            graphics.setColor(0xFFEC7A);
            graphics.fillTriangle(x + side, y, x - side / 2, y - 10, x - side / 2, y + 10);
        }
        if (phase == FINISHED) {
            TextRenderer.drawText(StringTable.getString(117), width >> 1, Game.screenHeight / 2 - line, 8);
            TextRenderer.drawText(Effects.formatTime(time), width >> 1, Game.screenHeight / 2, 8);
        }
        drawMap(graphics);
    }

    /** The track's map in the lower left corner: its cells, the path, the checkpoints and the car. */
    private void drawMap(Graphics graphics) {
        CellGrid map = RaceTrackLoader.getTrackData();
        if (map == null) {
            return;
        }
        // The map fits a third of the width and a quarter of the height, at least 2 pixels a cell.
        // 176x208 with a 16x12 map gives min(3, 4) = 3.
        int cell = Math.max(2, Math.min(Game.screenWidth / 3 / map.mapWidth, Game.screenHeight / 4 / map.mapHeight));
        int left = 2;
        int top = Game.screenHeight - 2 - cell * map.mapHeight;
        graphics.setColor(0x3B4C45);
        for (int i = 0; i < map.cellData.length; i++) {
            if (map.cellData[i] != 0) {
                // cellData is row by row, mapWidth cells per row.
                graphics.fillRect(left + i % map.mapWidth * cell, top + i / map.mapWidth * cell, cell, cell);
            }
        }
        // world (x, z) to the map: cell (x, z) covers 4096 around (4096x, 4096z)
        graphics.setColor(0xFF9500);
        for (int i = 1; i < map.path.count; i++) {
            graphics.drawLine(left + toMap(map.path.get(i - 1, 0), cell), top + toMap(map.path.get(i - 1, 2), cell),
                    left + toMap(map.path.get(i, 0), cell), top + toMap(map.path.get(i, 2), cell));
        }
        for (int i = 0; i < map.pathPairs.length; i += 2) {
            // Checkpoints already passed are green, the rest red.
            graphics.setColor(i >> 1 < controller.hitCount ? 0x00C000 : 0xFF0000);
            graphics.drawRect(left + map.pathPairs[i] * cell, top + map.pathPairs[i + 1] * cell, cell - 1, cell - 1);
        }
        graphics.setColor(0xFFFFFF);
        int carX = left + toMap(Car.getBodyX(), cell);
        int carZ = top + toMap(Car.getBodyZ(), cell);
        graphics.fillRect(carX - 1, carZ - 1, 3, 3);
        // the car's heading: from its rear corner towards its front wheel
        graphics.drawLine(carX, carZ, carX + (int) ((Car.getWheelX() - Car.getBodyX()) * cell / 512), carZ + (int) ((Car.getWheelZ() - Car.getBodyZ()) * cell / 512));
    }

    private static int toMap(float world, int cell) {
        // The half cell makes cell n cover 4096n ± 2048. World 6144 with 3-pixel cells gives (8192
        // * 3) >> 12 = 6.
        return (int) ((world + 2048) * cell) >> 12;
    }

    public final void exit() {
        // the loading overlay shows over the last frame of the race
        Game.hud.setListener(null);
        Game.running = false;
        // No track map is loaded for the HUD once the race has left.
        Game.pendingTrack = -1;
        racer.dispose();
        flare.dispose();
        recording.release();
        RaceTrackLoader.unload();
        car = null;
        world = null;
        controller = null;
        racer = null;
        flare = null;
        recording = null;
        pauseMenu = null;
    }

    /** The app was paused: the race stands still until ScreenManager's RESUME clears the flag. */
    public final void resume() {
        dispatch(PAUSED, 0);
    }

    /** Driving keys act at once; the others wait for poll, between frames. */
    public final void keyPressed(int key) {
        // While racing only -7 reaches poll, where it opens the pause menu. The driving keys act
        // at once.
        if (menuShown || phase == REPLAY || key == -7) {
            this.key = key;
        } else {
            setKey(key, true);
        }
    }

    public final void poll() {
        int pressed = key;
        key = 0;
        if (pressed == 0) {
            return;
        }
        if (menuShown) {
            if (pressed == -1 || pressed == 50) {
                pauseMenu.pressUp();
            } else if (pressed == -2 || pressed == 56) {
                pauseMenu.pressDown();
            } else if (pressed == -5 || pressed == 53 || pressed == -7) {
                pauseMenu.pressFire();
            } else if (pressed == -6) {
                pauseMenu.pressLeftSoftKey();
            }
        } else if (phase == REPLAY) {
            Game.currentScreen.requestState(Game.scenes[4]);
        } else {
            menuShown = true;
            dispatch(PAUSED, 0);
            pauseMenu.setState(0);
        }
    }

    public final void keyReleased(int key) {
        // Release is applied even with the menu open, so no key stays held after it.
        setKey(key, false);
        // Letting go of brake (down) also clears the car's spin accumulator.
        if (key == -2 || key == 56) {
            car.resetSpinAccumulator();
        }
    }

    private void setKey(int key, boolean down) {
        if (key == -1 || key == 50) {
            accelerating = down;
        } else if (key == -2 || key == 56) {
            braking = down;
        } else if (key == -3 || key == 52) {
            steeringLeft = down;
        } else if (key == -4 || key == 54) {
            steeringRight = down;
        }
    }

    /** Leaves the race for a scene. */
    private static final class OpenScene extends Screen {
        private Scene scene;

        OpenScene(Scene scene) {
            this.scene = scene;
        }

        public final void run() {
            Game.currentScreen.requestState(scene);
        }
    }
}
