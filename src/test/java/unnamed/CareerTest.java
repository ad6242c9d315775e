/*
 * Drives the running game by key presses through the harness, from the main menu (page 19) into
 * the career pages, and checks where each press lands. The first test walks the mode, rally and
 * stage pages. It checks that a locked row is skipped and that a stage without an earlier time
 * does not open, then steps back page by page to the main menu. The second enters a three-letter
 * name with the arrow keys and checks that it reaches Game.playerName and profile 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Choosing mode, rally and stage, and the player's name, with the keys on a fresh record store. */
public class CareerTest {

    @Test
    public void lockedChoicesRefuseAndAnOpenStageLeadsToTheRace() {
        GameHarness.start();
        GameHarness.focus(1);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitPage(18);
        // From row 1, two downs would land on row 2 if it could take the focus, so the check after
        // each press shows it is jumped over.
        for (int i = 0; i < 2; ++i) {
            GameHarness.press(GameHarness.DOWN);
            assertTrue("the locked winter rally is passed over", GameHarness.menu().pages.getFocusedIndex() != 2);
        }
        GameHarness.focus(0);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitPage(20);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitPage(7);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        // Half a second is enough for a page change to begin, so page 7 still being current means
        // the FIRE on stage 2 was refused.
        GameHarness.pause(500);
        assertEquals("stage 2 waits for a time on stage 1", 7, GameHarness.menu().pages.getCurrentIndex());
        GameHarness.press(GameHarness.UP);
        // Up returns the focus to stage 1, which has no earlier condition and opens scene 2 with
        // Game.stage 0.
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitScene(2);
        assertEquals(0, Game.stage);
        // Returns to the menu scene by request rather than by a key, which the harness makes under
        // the screen's lock.
        GameHarness.request(Game.scenes[0]);
        GameHarness.waitPage(7);
        // Each left soft key goes back one page: 7 to 20, then 18, then the main menu 19.
        GameHarness.press(GameHarness.LEFT_SOFT);
        GameHarness.waitPage(20);
        GameHarness.press(GameHarness.LEFT_SOFT);
        GameHarness.waitPage(18);
        GameHarness.press(GameHarness.LEFT_SOFT);
        GameHarness.waitPage(19);
    }

    @Test
    public void theNameIsEnteredAndTheRallyStartsUnderIt() {
        GameHarness.start();
        GameHarness.focus(0);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitPage(18);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitPage(20);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitPage(16);
        // The name field is the selected item of page 16's controller scene, held here so its code
        // can be read after the keys.
        CodeEntry name = (CodeEntry) GameHarness.menu().controllers[16].scene.getSelectedItem();
        // Traced from the assertion message: slot 1 goes '-' to 'A' to 'B', right, slot 2 goes up
        // to '9', four rights stop on slot 3, and down makes it 'A', giving "B9A".
        int[] keys = { GameHarness.DOWN, GameHarness.DOWN, GameHarness.RIGHT, GameHarness.UP, GameHarness.RIGHT,
            GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.DOWN };
        for (int i = 0; i < keys.length; ++i) {
            GameHarness.press(keys[i]);
        }
        assertEquals("'-' up is '9', down is 'A'; the last slot is the third", "B9A", name.getCode());
        // Three lefts from slot 3 end on slot 1, so left stops at the first slot; the next down
        // turns 'B' into 'C'.
        for (int i = 0; i < 3; ++i) {
            GameHarness.press(GameHarness.LEFT);
        }
        GameHarness.press(GameHarness.DOWN);
        assertEquals("C9A", name.getCode());
        // The right soft key confirms the name and moves on to page 12.
        GameHarness.press(GameHarness.RIGHT_SOFT);
        GameHarness.waitPage(12);
        assertEquals("C9A", Game.playerName);
        assertSame(Game.profiles[0], Game.profiles[Game.profileIndex]);
        assertEquals("C9A", Game.profiles[0].name);
        assertEquals(0, Game.profiles[0].lockState);
        GameHarness.press(GameHarness.LEFT_SOFT);
        GameHarness.waitPage(19);
    }
}
