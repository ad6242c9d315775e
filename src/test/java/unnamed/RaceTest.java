/*
 * Starts stages in the running game's RaceScene and inspects its private state (phase, time,
 * controller, car, recording) by reflection. Changes to the car, and calls to private methods, are
 * made while holding the canvas so no frame runs in between. startRace waits for the main menu
 * only once, then sets stage, profile and phase and waits for phase 1. Each race test ends with
 * leave, which returns to the main menu so the next test can start a race. The last four tests use
 * the engine objects alone: fixed-point vectors and transforms, camera rigs, spline headings and
 * the recording.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Test;

/**
 * A stage as the player drives it (RaceScene, scenes[1], in the running game), and the rules it
 * rests on. Direct changes to the race are made while holding the screen's lock, between frames.
 */
public class RaceTest {

    /**
     * Lets only the first startRace wait for the main menu.
     */
    private static boolean started;

    /** Loads a stage through RaceScene as the garage does; returns when the car stands at the start. */
    private static RaceScene startRace(int stage) {
        if (!started) {
            GameHarness.start();
            started = true;
        }
        Game.stage = stage;
        // Nine stages per profile: stage 2 uses profile 0 and stage 10 uses profile 1.
        Game.profileIndex = stage / 9;
        Game.currentPhase = 1;
        GameHarness.request(Game.scenes[1]);
        final RaceScene race = (RaceScene) Game.scenes[1];
        // The field is read as an Integer and unboxed, so a missing or renamed field fails through
        // field's RuntimeException rather than timing out.
        GameHarness.waitFor("the race", () -> Game.currentScreen.currentState == race && (Integer) field(race, "phase") == 1);
        return race;
    }

    /**
     * getDeclaredField sees only fields declared on the runtime class itself, not inherited ones,
     * and any reflection failure is rethrown unchecked.
     */
    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static int time(RaceScene race) {
        return (Integer) field(race, "time");
    }

    private static CameraController controller(RaceScene race) {
        return (CameraController) field(race, "controller");
    }

    private static void leave() {
        // Set before the request so the menu reopens on its main page, which start then waits for.
        MenuScene.nextPage = 19;
        GameHarness.request(Game.scenes[0]);
        GameHarness.start();
    }

    @Test
    public void upDrivesTheCarThroughTheFirstCheckpointIntoAWallAndTheLooseHoodFliesOff() {
        final RaceScene race = startRace(0); // t1: east along row 0, first checkpoint the curve cell (5, 0)
        GameScreen canvas = (GameScreen) GameHarness.screen();
        synchronized (canvas) {
            // earlier hard hits on the front: the hood is loose
            CarModel.getWheelLoads()[2] = CarModel.getWheelLoads()[3] = 20;
            ((Car) field(race, "car")).computeDamage();
        }
        // Held rather than pressed and released, so the car keeps driving until the release
        // further down.
        canvas.keyPressed(GameHarness.UP);
        GameHarness.waitFor("the hood to fly off", () -> Car.hoodFlying && CarModel.hood.visible, 15000);
        // Progress above 1024 shows that the controller counted distance along the path and not
        // only the hit.
        GameHarness.waitFor("the first checkpoint", () -> controller(race).hitCount == 1, 30000);
        assertTrue(controller(race).getProgress() > 1024);
        // applyPosition fills the new vector with the wheel's position; a y between -30 and 100
        // means the car is still on the ground after the checkpoint.
        Vector3D wheel = Car.applyPosition(new Vector3D());
        assertTrue("on the ground: " + wheel.y, wheel.y > -30 && wheel.y < 100);
        // held on, the car runs into the curve's outer wall (x = 5 * 4096 + 1024), is stopped and damaged
        GameHarness.waitFor("a hard hit", () -> CarModel.totalLoad() > 40, 10000);
        GameHarness.pause(1500);
        canvas.keyReleased(GameHarness.UP);
        // 21504 is 5 * 4096 + 1024, the wall's x from the comment above, with 30 units of slack.
        assertTrue(Car.getWheelX() < 21504 + 30);
        assertTrue(Math.abs(Car.getCurrentSpeed()) < 10);
        // Still one hit: the wall stopped the car before it reached the next checkpoint.
        assertEquals(1, controller(race).hitCount);
        leave();
    }

    @Test
    public void checkpointsCountOnceAndInOrder() {
        // Stage 1 is started so RaceTrackLoader holds its path, and a separate controller is built
        // from it so the race's own count stays untouched.
        RaceScene race = startRace(1);
        int[] cells = RaceTrackLoader.getPathPairs();
        CameraController checkpoints = new CameraController(cells, RaceTrackLoader.getTriangleData(), RaceTrackLoader.getPathPoints(), null);
        visit(checkpoints, cells, 1);
        assertEquals("the second before the first does not count", 0, checkpoints.hitCount);
        visit(checkpoints, cells, 0);
        visit(checkpoints, cells, 0);
        assertEquals(1, checkpoints.hitCount);
        for (int i = 1; i < cells.length / 2; i++) {
            assertFalse(checkpoints.finished);
            visit(checkpoints, cells, i);
        }
        assertTrue(checkpoints.finished);
        leave();
    }

    private static void visit(CameraController checkpoints, int[] cells, int i) {
        // A cell is 4096 units, so << 12 turns cell indices into world coordinates; cell (5, 0)
        // becomes x 20480.
        int x = cells[2 * i] << 12;
        int z = cells[2 * i + 1] << 12;
        // Passes the same point for every position argument, so only the cell decides which
        // checkpoint is hit.
        checkpoints.update(x, z, 0, x, z, x, z, 50);
    }

    @Test
    public void aCarOnItsRoofIsPutBackOnTheRoad() {
        RaceScene race = startRace(0);
        Transform upsideDown = new Transform();
        upsideDown.reset();
        // Places the car over the third cell of row 0, 300 up, turned by the given angles so that
        // it lands on its roof.
        upsideDown.setAngles(2048, 1024, 0);
        upsideDown.setTranslation(2 * 4096, 300, 0);
        synchronized (GameHarness.screen()) {
            ((Car) field(race, "car")).applyTransform(upsideDown);
        }
        GameHarness.waitFor("the car on its roof", () -> Car.isOverturned());
        // The reset is detected by the car being upright again with its first input nonzero.
        GameHarness.waitFor("the reset", () -> !Car.isOverturned() && Car.getInputs()[0] != 0, 5000);
        // After the reset the body lies within a cell's quarter of z = 0 and short of x = 8192,
        // where it was dropped.
        assertTrue(Math.abs(Car.getBodyZ()) < 1024 && Car.getBodyX() < 2 * 4096);
        leave();
    }

    @Test
    public void theLastCheckpointEndsTheStageAndTheReplayShowsItFromTheTvCameras() {
        final RaceScene race = startRace(0);
        GameHarness.pause(500);
        int[] cells = RaceTrackLoader.getPathPairs();
        synchronized (GameHarness.screen()) {
            // All checkpoints are visited in one locked block, so the race sees the whole lap
            // finished between two frames.
            for (int i = 0; i < cells.length / 2; i++) {
                visit(controller(race), cells, i);
            }
        }
        GameHarness.waitFor("the finish", () -> (Integer) field(race, "phase") == 2);
        // At the finish the stage time and the best lap both take the race's time field, and the
        // lap's percent takes the total wheel load.
        assertEquals(time(race), Game.stageTime);
        assertEquals(time(race), Game.getBestLap(0).milliseconds);
        assertEquals(CarModel.totalLoad(), Game.getLastLap(0).percent, 0.0F);
        GameHarness.waitFor("the replay", () -> (Integer) field(race, "phase") == 3);
        synchronized (GameHarness.screen()) {
            // the start cell (0, 0) has a TV camera 900 up at its dead end; a straight cell follows the car
            BoundingBody tv = RaceTrackLoader.renderAt(0, 0);
            // The world transform is refreshed before it is read, since renderAt moves the
            // camera's node.
            tv.updateTransforms(true);
            assertEquals(900, tv.worldTransform.transY);
            assertEquals(-1280, tv.worldTransform.transX);
            // The straight cell at x = 8192 returns the same camera object, which is then placed
            // lower to follow the car.
            assertSame(tv, RaceTrackLoader.renderAt(2 * 4096, 0));
            tv.updateTransforms(true);
            assertTrue(tv.worldTransform.transY < 900);
        }
        // The view has switched to a TV camera once the layer root is no longer the car's active
        // part.
        GameHarness.waitFor("the TV camera", () -> Game.layerManager.root != Car.getActivePart());
        // FIRE ends the replay and moves on to the stage result, scene 4.
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor("the stage result", () -> Game.currentScreen.currentState == Game.scenes[4]);
        leave();
    }

    @Test
    public void theRecordedDrivePlaysBackThroughItsKeys() throws Exception {
        RaceScene race = startRace(0);
        GameScreen canvas = (GameScreen) GameHarness.screen();
        // Up and left held for three seconds give a recording with many keys, including steering.
        canvas.keyPressed(GameHarness.UP);
        canvas.keyPressed(GameHarness.LEFT);
        GameHarness.pause(3000);
        canvas.keyReleased(GameHarness.LEFT);
        canvas.keyReleased(GameHarness.UP);
        synchronized (canvas) {
            AnimatedTransform recording = (AnimatedTransform) field(race, "recording");
            Vector keys = (Vector) field(recording, "keys");
            assertTrue(keys.size() > 10);
            Method startReplay = RaceScene.class.getDeclaredMethod("startReplay");
            Method replay = RaceScene.class.getDeclaredMethod("replay");
            startReplay.setAccessible(true);
            replay.setAccessible(true);
            Field delta = RaceScene.class.getDeclaredField("delta");
            delta.setAccessible(true);
            startReplay.invoke(race);
            float[] pose = new float[12];
            long previous = 0;
            // The last key is left out, and each step sets delta to the gap since the previous key
            // so that replay advances exactly onto that key. Entries 9 to 11 of the pose are its
            // translation, and they must match the key within 3 units.
            for (int i = 0; i < keys.size() - 1; i++) {
                Keyframe key = (Keyframe) keys.elementAt(i);
                assertTrue(key.time - previous >= 100);
                delta.setLong(race, key.time - previous);
                previous = key.time;
                replay.invoke(race);
                Car.transformVertices(pose);
                assertEquals(key.tx, pose[9], 3.0F);
                assertEquals(key.ty, pose[10], 3.0F);
                assertEquals(key.tz, pose[11], 3.0F);
                // The wheel turn replayed is five times the key's stored prevFrame.
                assertEquals(key.prevFrame * 5, ((Car) field(race, "car")).wheelTurn);
            }
            Keyframe first = (Keyframe) keys.firstElement();
            // Element size - 2 is the last key the loop checked.
            Keyframe last = (Keyframe) keys.elementAt(keys.size() - 2);
            assertTrue("the car moved", Math.abs(last.tx - first.tx) + Math.abs(last.tz - first.tz) > 500);
        }
        // After the manual replay the test still waits for the stage result scene before leaving.
        GameHarness.waitFor("the stage result", () -> Game.currentScreen.currentState == Game.scenes[4]);
        leave();
    }

    @Test
    public void pauseStopsTheRaceUntilContinueOrResume() {
        RaceScene race = startRace(2);
        GameHarness.pause(300);
        // The right soft key opens the pause menu, and the race time stops.
        GameHarness.press(GameHarness.RIGHT_SOFT);
        int stopped = time(race);
        GameHarness.pause(300);
        assertEquals(stopped, time(race));
        // the pause page's footer ("Select") has no action of its own
        ((StateMachine) field(race, "pauseMenu")).show();
        // FIRE acts on the focused row, which is Continue, and the time runs again.
        GameHarness.press(GameHarness.FIRE); // Continue
        GameHarness.pause(500);
        assertTrue(time(race) > stopped);
        // the app paused and shown again: ScreenManager's RESUME screen, 5 continues
        race.resume();
        // Set directly after resume, standing in for the RESUME screen the manager shows; the time
        // stays frozen until 5 is pressed.
        Game.currentScreen.paused = true;
        stopped = time(race);
        GameHarness.pause(300);
        assertEquals(stopped, time(race));
        GameHarness.press(GameHarness.KEY_5);
        GameHarness.pause(300);
        assertTrue(time(race) > stopped);
        // Quit race
        MenuScene.nextPage = 19;
        GameHarness.press(GameHarness.RIGHT_SOFT);
        // Four downs from the top of the pause menu reach Quit race.
        for (int row = 0; row < 4; row++) {
            GameHarness.press(GameHarness.DOWN);
        }
        GameHarness.press(GameHarness.FIRE);
        GameHarness.start();
    }

    @Test
    public void vectorsAndMatricesHoldBeyondElevenUnitsAndAfterARawMatrix() {
        // 20 units is 81920; squaring that overflows an int, since past about 11.3 units (46341)
        // the square exceeds 2^31. The dot product must still return 400 * 4096.
        Vector3D along = new Vector3D(20 * 4096, 0, 0);
        assertEquals(400 * 4096, along.dot(new Vector3D(20 * 4096, 0, 0)));
        // The cross product of x and y, each 20 units long, gives a z of 400 units in the same
        // fixed-point scale.
        assertEquals(400 * 4096, along.cross(new Vector3D(0, 20 * 4096, 0), new Vector3D()).z);
        Transform turned = new Transform();
        turned.reset();
        turned.setAngles(0, 700, 0);
        // The turned transform is written out as twelve raw ints and read back with setRaw, whose
        // angle must come back within 8 of 700.
        int[] raw = turned.toArray(new int[12]);
        Transform loaded = new Transform();
        loaded.reset();
        assertEquals(0, loaded.getAngleY());
        loaded.setRaw(raw[0], raw[1], raw[2], raw[3], raw[4], raw[5], raw[6], raw[7], raw[8], raw[9], raw[10], raw[11]);
        assertEquals(700, loaded.getAngleY(), 8);
    }

    @Test
    public void camerasKeepTheirPlaceAndHeading() {
        // a rig in mode 1 snaps to its place behind the followed node and stays there
        GroupNode followed = new GroupNode();
        // The followed node sits at (1000, 0, 2000), and its world transform is refreshed so the
        // rig reads its heading.
        followed.setPosition(1000, 0, 2000);
        followed.updateTransforms(true);
        GroupNode camera = new GroupNode();
        CameraRig rig = new CameraRig(followed, camera);
        rig.mode = 1;
        // Two passes of applyMode followed by a transform refresh settle the camera. It ends one
        // twelfth of the heading column (rot02, rot22) behind the followed node.
        for (int i = 0; i < 2; i++) {
            rig.applyMode();
            camera.updateTransforms(true);
        }
        assertEquals(1000 - followed.worldTransform.rot02 / 12, camera.worldTransform.transX);
        assertEquals(2000 - followed.worldTransform.rot22 / 12, camera.worldTransform.transZ);
        // a TV camera without nodes stays inactive
        assertFalse(new ModelPart(null, null, new Vector3D(850, 250, 88)).isActive());
        // the path has a heading at its start
        SplinePath path = new SplinePath();
        // Three points 4096 apart along x give a path whose heading at parameter 0 is x at unit
        // scale, so rot02 is 4096.
        path.addPoint(0, 0, 0);
        path.addPoint(4096, 0, 0);
        path.addPoint(8192, 0, 0);
        path.recompute();
        Transform start = path.apply(0.0F, new Transform());
        assertEquals(4096, start.rot02);
    }

    @Test
    public void steppingBackInTheRecordingTakesTheKeysBeforeIt() {
        AnimatedTransform recording = new AnimatedTransform(100, 100000);
        float[] pose = { 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0 };
        recording.setFromMatrix(pose);
        // Eight keys at times 100 to 800, each with x equal to its time and frame 5 * i, so an
        // interpolated x can be checked against the time.
        for (int i = 0; i < 8; i++) {
            pose[9] = 100 * (i + 1);
            recording.addKey(pose, 100 * (i + 1), 5 * i, 0, 0, new byte[4], new byte[4], null);
        }
        recording.interpolate(pose, 550, true);
        assertEquals(550, pose[9], 1.0F);
        // Stepping back to 250 puts x at 250 and sets the frame of the key at 300, which is index
        // 2 and frame 10.
        recording.interpolate(pose, 250, false);
        assertEquals(250, pose[9], 1.0F);
        assertEquals("the frame of the key at 300", 10, recording.curFrame);
        // Stepping back to 50, before the first key, then going forward to 50 still gives x 50.
        recording.interpolate(pose, 50, false);
        recording.interpolate(pose, 50, true);
        assertEquals(50, pose[9], 1.0F);
    }
}
