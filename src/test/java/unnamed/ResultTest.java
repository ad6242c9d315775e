/*
 * Drives the garage, the stage result, the standings, the service minigame and its verdict in the
 * running game, setting the rally state directly instead of driving stages. rally fills profile 0
 * with base times for the stages before the given one and fixes the wheel loads. finish stores a
 * time as RaceScene does and requests the result scene. page waits for a scene and for the result
 * scene's page index. The minigame test runs a SteeringMinigame alone and reads its private fields
 * by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** The garage, the stage result, the service minigame and its verdict, driven as a player would. */
public class ResultTest {

    private static final int LEFT_KEYS = 16448;

    @BeforeClass
    public static void startGame() {
        // Runs once per class, so all tests share one running game.
        GameHarness.start();
    }

    /** A rally under way in rally 0 with the given stages driven, on stage stage. */
    private static Profile rally(int stage, int difficulty) {
        Game.currentPhase = 2;
        Game.profileIndex = 0;
        Game.difficulty = (byte) difficulty;
        Game.stage = stage;
        Profile profile = Game.profiles[0];
        profile.name = "ABC";
        profile.lockState = 0;
        profile.completedStages = stage;
        for (int i = 0; i < stage; ++i) {
            // Each earlier stage counts as driven in exactly its base time.
            profile.entries[i] = StageData.getBase(0, i);
        }
        // Wheel loads of 20, 0, 20, 0 give the damage that storeResult records through totalLoad.
        CarModel.wheelLoads = new float[] { 20.0F, 0.0F, 20.0F, 0.0F };
        return profile;
    }

    /** Drives the stage in the given time as RaceScene ends it, then shows the result. */
    private static ResultScene finish(int time) {
        Game.stageTime = time;
        // The result is stored before the scene is requested, because the scene shows what has
        // been stored.
        Game.storeResult(Game.stage, time, CarModel.totalLoad());
        GameHarness.request(Game.scenes[4]);
        final ResultScene result = (ResultScene) Game.scenes[4];
        page("the stage result", result, 0);
        return result;
    }

    private static void page(String what, final Scene scene, final int page) {
        GameHarness.waitFor(what, new GameHarness.Condition() {
            public boolean holds() {
                StateMachine pages = ResultScene.getPages((ResultScene) Game.scenes[4]);
                return Game.currentScreen.currentState == scene && pages != null && pages.getCurrentIndex() == page;
            }
        });
        GameHarness.pause(400);
    }

    @Test
    public void stageResultIsStoredRankedAndLeadsToTheNextStage() {
        Profile profile = rally(0, 2);
        // A time 1300 above the base, on difficulty 2, ranks third, which row 7 shows as "3.".
        int time = StageData.getBase(0, 0) + 1300;
        ResultScene result = finish(time);
        assertEquals(1, profile.completedStages);
        assertEquals(time, profile.entries[0]);
        assertEquals(time, Game.getBestLap(0).time());
        assertEquals(Effects.formatTime(time), result.rows[1]);
        assertEquals("3.", result.rows[7]);
        // Three right soft keys go to stage standings, then overall standings, then the garage
        // page 12.
        GameHarness.press(GameHarness.RIGHT_SOFT);
        page("the stage standings", result, 1);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        page("the overall standings", result, 2);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        GameHarness.waitPage(12);
    }

    /** Stage 2 of the rally ends at a service park; the minigame runs out of time, then scores score. */
    private static void service(int difficulty, float score, int verdict) throws Exception {
        rally(1, difficulty);
        ResultScene result = finish(StageData.getBase(0, 1));
        // Visits pages 1, 2 and then 4 (after page 2 the step jumps to 4), and the loop ends at 5.
        for (int page = 1; page <= 4; page = page == 2 ? 4 : page + 1) {
            GameHarness.press(GameHarness.RIGHT_SOFT);
            page("page " + page, result, page);
        }
        // The press after page 4 starts the minigame, which sets bit 0 of the scene's flags.
        GameHarness.press(GameHarness.RIGHT_SOFT);
        final ResultScene scene = result;
        GameHarness.waitFor("the minigame", new GameHarness.Condition() {
            public boolean holds() {
                return (scene.flags & 1) != 0;
            }
        });
        // A single update of 36000 ms runs the minigame out of time, which leads to page 3 with 60
        // remaining.
        ResultScene.getMinigame(result).update(36000, 0);
        page("the service result", result, 3);
        assertEquals(60.0F, Game.remaining, 0.01F);
        Field field = SteeringMinigame.class.getDeclaredField("score");
        field.setAccessible(true);
        // The score is set by reflection before the verdict, so it alone chooses the verdict page.
        field.set(ResultScene.getMinigame(result), new Float(score));
        GameHarness.press(GameHarness.RIGHT_SOFT);
        page("the verdict", Game.scenes[8], verdict);
    }

    @Test
    public void serviceVerdicts() throws Exception {
        // Difficulty 2 with 60 points gives verdict 7 and back to the garage. Difficulty 2 with 50
        // gives 5, then 6, and the rally goes on with lockState 0. Difficulty 3 with 65 gives 5,
        // then 8, the rally ends with lockState -1, and the game returns to the main menu.
        service(2, 60.0F, 7);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        GameHarness.waitPage(12);

        service(2, 50.0F, 5);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        page("going on", Game.scenes[8], 6);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        GameHarness.waitPage(12);
        assertEquals(0, Game.profiles[0].lockState);

        service(3, 65.0F, 5);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        page("the rally over", Game.scenes[8], 8);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        GameHarness.waitPage(19);
        assertEquals(-1, Game.profiles[0].lockState);
    }

    private static float get(SteeringMinigame game, String name) throws Exception {
        Field field = SteeringMinigame.class.getDeclaredField(name);
        field.setAccessible(true);
        return ((Number) field.get(game)).floatValue();
    }

    @Test
    public void minigameScoresEachWheelInTheGreenZoneAndTheTimeLeft() throws Exception {
        SteeringMinigame game = new SteeringMinigame((short) 20, (short) 35, (short) 50, (short) 110);
        game.start();
        for (int wheel = 1; wheel <= 4; ++wheel) {
            float centre = get(game, "targetStart") + get(game, "targetSpan") / 2.0F;
            game.handleKeys(LEFT_KEYS, false);
            // Left is held, adding 0.75 per step, until the base angle plus that power reaches the
            // green zone's centre. It is then released, and updates without keys run until stage
            // moves past this wheel.
            for (float power = 0.0F; get(game, "baseAngle") + power < centre; power += 0.75F) {
                game.update(10, LEFT_KEYS);
            }
            game.handleKeys(LEFT_KEYS, true);
            while (get(game, "stage") == wheel && !game.isOver()) {
                game.update(10, 0);
            }
        }
        assertTrue(game.isOver());
        // The four wheels, each above 0.75 of 24 (at least 72 points), plus a time bonus of 25 for
        // over 17.5 s left, make up the score.
        assertTrue(game.getTimeLeft() > 17500);
        assertEquals(25.0F, game.getTimeBonus(), 0.01F);
        assertTrue(game.getScoreBeforeBonus() > 0.75F * 4 * 24.0F);
        assertEquals(game.getScoreBeforeBonus() + game.getTimeBonus(), game.getScore(), 0.01F);
    }

    @Test
    public void garageShowsTheComingStagesCarInFrontOfTheCamera() {
        Game.currentPhase = 1;
        // Stage 10 in phase 1 sets up the garage for that stage.
        Game.stage = 10;
        final GarageScene garage = (GarageScene) Game.scenes[2];
        GameHarness.request(garage);
        GameHarness.waitFor("the garage", new GameHarness.Condition() {
            public boolean holds() {
                return Game.currentScreen.currentState == garage && garage.scene != null;
            }
        });
        GameHarness.pause(400);
        CarModel car = garage.scene.car;
        assertTrue(car.large);
        assertEquals(0.0F, CarModel.totalLoad(), 0.0F);
        // The centre of the car's bounds is moved into the camera root's local space. It lies in
        // front of the camera when z is below -500 and x and y are within 100.
        Vector3D centre = car.group.localTransform.getTranslation();
        centre.set(centre.x + car.bounds.x / 2, centre.y + car.bounds.y / 2, centre.z + car.bounds.z / 2);
        Game.layerManager.root.localTransform.inverseTransform(centre);
        assertTrue(centre.z < -500 && Math.abs(centre.x) < 100 && Math.abs(centre.y) < 100);
        // The left soft key leaves the garage for menu page 8.
        GameHarness.press(GameHarness.LEFT_SOFT);
        GameHarness.waitPage(8);
    }
}
