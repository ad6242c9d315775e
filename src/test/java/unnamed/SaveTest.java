/*
 * Checks that settings and records written by the game come back through SaveManager.load. The
 * options test toggles each option row, leaves the page with the right soft key, puts the old
 * values back in memory and loads. The records test stores nine results for rally 0,
 * reinitialises, loads, and then reads the record on the rally page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Options and records kept in the record store FL_RMP_OPT and read back as at the next start. */
public class SaveTest {

    @Test
    public void optionsChangedOnTheirPageAreRestored() {
        GameHarness.start();
        // The old values are kept so the loaded ones can be checked as their negations.
        boolean music = Game.musicOn;
        boolean sfx = Game.sfxOn;
        boolean muted = Game.muted;
        boolean pauseMusicOn = Game.pauseMusicOn;
        boolean vibration = Game.vibrationOn;
        GameHarness.focus(3);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitScene(3);
        // FIRE then DOWN toggles each of the six rows once. UP and FIRE then hit row 5 a second
        // time, stepping the difficulty twice.
        for (int row = 0; row < 6; ++row) {
            GameHarness.press(GameHarness.FIRE);
            GameHarness.press(GameHarness.DOWN);
        }
        GameHarness.press(GameHarness.UP);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        GameHarness.waitPage(19);
        // The old values are restored in memory so that load alone can bring back the toggled
        // ones.
        Game.musicOn = music;
        Game.sfxOn = sfx;
        Game.muted = muted;
        Game.pauseMusicOn = pauseMusicOn;
        Game.vibrationOn = vibration;
        Game.difficulty = 2;
        SaveManager.load();
        assertEquals(!music, Game.musicOn);
        assertEquals(!sfx, Game.sfxOn);
        assertEquals(!muted, Game.muted);
        assertEquals(!pauseMusicOn, Game.pauseMusicOn);
        assertEquals(!vibration, Game.vibrationOn);
        assertEquals("normal, hard, then easy", 1, Game.difficulty);
    }

    @Test
    public void aRallysRecordShowsAfterSaveAndLoad() {
        GameHarness.start();
        Game.difficulty = 2;
        Game.playerName = "REC";
        Game.profileIndex = 0;
        Game.currentPhase = 2;
        Game.startRally();
        for (int stage = 0; stage < 9; ++stage) {
            // Each stage is stored at twice its base time with a load of 10.
            Game.storeResult(stage, StageData.getBase(0, stage) * 2, 10.0F);
        }
        // Reinitialised before load, so what follows is read from the record store.
        Game.initialize();
        SaveManager.load();
        assertEquals(StageData.getBase(0, 8) * 2, Game.getBestLap(8).milliseconds);
        // Nine finished stages open the next rally.
        assertTrue("the next rally is open", Game.isUnlocked(1));
        GameHarness.focus(2);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitPage(6);
        // The rally page's row for rally 0 shows the stored player and the record's percentage.
        OptionItem rally = (OptionItem) GameHarness.menu().controllers[6].scene.getSelectedItem();
        assertEquals("REC", rally.label);
        assertEquals("50.00%", rally.value);
        GameHarness.press(GameHarness.LEFT_SOFT);
        GameHarness.waitPage(19);
    }
}
