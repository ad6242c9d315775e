/*
 * Checks the state after start-up, focus movement and wrap-round on the main menu, paging in the
 * help scene, and the app pause and resume, all through key presses on the running game. Each test
 * begins with GameHarness.start and returns to the main menu, page 19, so the next test can start
 * from there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Main.MainMIDlet;

import org.junit.Test;

/** Start, menu navigation, the help pager, and the app pause: as a player does them. */
public class MenuTest {

    @Test
    public void startShowsTheMainMenuInTheGamesLanguage() {
        GameHarness.start();
        // The loading overlay's running flag drops once loading ends.
        assertFalse("the loading overlay has stopped", Game.hud.running);
        assertEquals(0, GameHarness.menu().pages.getFocusedIndex());
        // String 24 of the loaded table shows which language was chosen.
        assertEquals("Main menu", StringTable.getString(24));
    }

    @Test
    public void keysMoveTheFocusOpenPagesAndGoBack() {
        GameHarness.start();
        // Row 1 plus one down gives row 2, which opens page 6.
        GameHarness.focus(1);
        GameHarness.press(GameHarness.DOWN);
        assertEquals(2, GameHarness.menu().pages.getFocusedIndex());
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitPage(6);
        GameHarness.press(GameHarness.LEFT_SOFT);
        GameHarness.waitPage(19);
        // From row 2, three ups go 1, 0 and then wrap to 6, so the menu has seven rows.
        GameHarness.press(GameHarness.UP);
        GameHarness.press(GameHarness.UP);
        GameHarness.press(GameHarness.UP);
        assertEquals("up wraps round to Exit", 6, GameHarness.menu().pages.getFocusedIndex());
    }

    @Test
    public void theHelpTurnsItsPagesAndWrapsRound() {
        GameHarness.start();
        // Cleared first, so the flag can only come back from reaching the last help page below.
        Game.tutorialDone = false;
        GameHarness.focus(4);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitScene(7);
        StateMachine pages = Menu.getStateMachine((Menu) Game.scenes[7]);
        assertTrue("up and down scroll its text", pages.hasScrollingText());
        // Each right soft key turns one page, and the fourth wraps to the start: page % 4 gives 1,
        // 2, 3, 0.
        for (int page = 1; page <= 4; ++page) {
            GameHarness.press(GameHarness.RIGHT_SOFT);
            GameHarness.pause(500);
            assertEquals(page % 4, pages.getCurrentIndex());
        }
        assertTrue("the last page was reached", Game.tutorialDone);
        GameHarness.press(GameHarness.LEFT_SOFT);
        GameHarness.waitPage(19);
    }

    @Test
    public void pausePromptAndResume() {
        GameHarness.start();
        // Called directly, as the platform would when it suspends the app.
        Game.midlet.pauseApp();
        GameHarness.pause(200);
        assertEquals(MainMIDlet.STATE_PAUSED, Game.midlet.state);
        // The first 5 brings up the RESUME screen and the second leaves it.
        GameHarness.press(GameHarness.KEY_5);
        GameHarness.pause(200);
        assertTrue("the RESUME screen shows", Game.currentScreen.paused);
        GameHarness.press(GameHarness.KEY_5);
        assertFalse(Game.currentScreen.paused);
        int focused = GameHarness.menu().pages.getFocusedIndex();
        GameHarness.press(GameHarness.DOWN);
        // Down from the last row wraps to row 0, hence modulo 7.
        assertEquals("the menu goes on", (focused + 1) % 7, GameHarness.menu().pages.getFocusedIndex());
    }
}
