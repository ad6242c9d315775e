/*
 * Draws the loading overlay: a bottom bar with a blinking prompt and, just above it, a strip whose
 * orange fill tracks progress; the shared page controller is reset to offset zero before anything
 * is drawn.
 */
package unnamed;

public final class HudScreen extends LoadingScreen {
    /**
     * Static, so every instance shares one controller; the latest constructor or setListener call
     * wins.
     */
    public static MenuController page;

    public HudScreen(MenuController controller) {
        page = controller;
    }

    public final void setListener(MenuController controller) {
        HudScreen.page = controller;
    }

    public final void drawLoading() {
        if (HudScreen.page != null) {
            HudScreen.page.setOffset(0);
        }

        Game.graphics.setColor(0x3B4C45);
        Game.graphics.fillRect(0, Game.screenHeight - RenderUtil.getBarHeight(), Game.screenWidth, RenderUtil.getBarHeight());
        // The prompt shows only in the last 400 ms of each 800 ms cycle, so it blinks.
        if (System.currentTimeMillis() % 800L > 400L) {
            TextRenderer.selectFont((byte) 0);
            TextRenderer.drawText(StringTable.getString(41), Game.screenWidth - 2, Game.screenHeight - 2, 34);
        }
        int topY = Game.screenHeight - RenderUtil.getBarHeight() - RenderUtil.getLineHeight(); // Getting top Y coords of loading bar container
        int height = RenderUtil.getLineHeight();
        Game.graphics.setColor(0x1E2B25);
        Game.graphics.fillRect(0, topY, Game.screenWidth, height);

        int top = 2;
        int progressMaxWidth = Game.screenWidth - top * 2;
        Game.graphics.setColor(0xFF9500);
        // Fill grows as progress falls: 100 draws nothing, while 50 on a 240-wide screen gives
        // (236 - 1) * 50 / 100 = 117 px.
        Game.graphics.fillRect(top, 2 + topY, (progressMaxWidth - 1) * (100 - this.progress) / 100, height - top * 2);
    }
}
