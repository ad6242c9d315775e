/*
 * Builds one row of a rally lap record table. In best-time mode it shows the holder's name and
 * time, and otherwise the last run's name and a percentage. Locked laps get a play icon, and a
 * focused locked row turns red and shows a message instead of the record columns.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class LapTimeRow extends Widget {
    private Image icon;
    private String nameText;
    private String timeText;
    private int lapNumber;
    private boolean locked;
    private Image playIcon;
    private int badgeWidth;
    private int timeWidth;
    private int textBaseline;

    public LapTimeRow(Screen parent, int rallyIndex, int lapIndex, boolean isBestTime, Image playIcon) {
        super(parent);
        this.lapNumber = lapIndex;
        this.playIcon = playIcon;
        // Records are stored at lapIndex + rallyIndex * 9, so rally 2, lap 3 is slot 21; the first
        // isAvailable argument is 0 for best times and 1 for last laps.
        this.locked = !Game.isAvailable(isBestTime ? 0 : 1, lapIndex + rallyIndex * 9);

        if (isBestTime) {
            BestLap bestLap = Game.getBestLap(lapIndex + rallyIndex * 9);
            if (bestLap.isEmpty()) {
                // For an empty record the row uses placeholder icon 4 and dash text shaped like a
                // real value.
                this.icon = Game.getLapIcon(rallyIndex, (byte) 4);
                this.nameText = "---";
                this.timeText = "-:--:--";
            } else {
                this.icon = Game.getLapIcon(rallyIndex, bestLap.iconId);
                this.nameText = bestLap.name;
                this.timeText = Effects.formatTime(bestLap.time());
            }
        } else {
            LastLap lastLap = Game.getLastLap(lapIndex + rallyIndex * 9);
            if (lastLap.isEmpty()) {
                this.icon = Game.getLapIcon(rallyIndex, (byte) 4);
                this.nameText = "---";
                this.timeText = "---.-- %";
            } else {
                this.icon = Game.getLapIcon(rallyIndex, lastLap.iconId);
                this.nameText = lastLap.name;
                // The row shows 100 minus the stored value, so a stored 12.5 displays as 87.5.
                this.timeText = Effects.formatPercent(100.0F - lastLap.percent);
            }
        }

        // Column widths come from sample strings rather than the row's own text, so the columns
        // line up across all rows.
        this.badgeWidth = TextRenderer.getTextWidth("MMM", (byte) 0) + 8;
        this.timeWidth = TextRenderer.getTextWidth("00:00:00", (byte) 0) + 4;
        this.computeHeight();
        // Minus binds tighter than the shift, so this is (height - fontHeight) / 2; an 18-px row
        // with a 12-px font gives 3.
        this.textBaseline = this.height - TextRenderer.getFontHeight((byte) 0) >> 1;
    }

    public final void reset() {
    }

    private void computeHeight() {
        // Adds one pixel above and below the icon, which matches the icon being drawn at y + 1.
        this.height = this.icon.getHeight() + 2;
    }

    public final void render(int tick) {
        TextRenderer.selectFont((byte) 0);
        if (this.focused) {
            Game.graphics.setColor(0xD64E01);
        } else {
            Game.graphics.setColor(0x1E2B25);
        }

        Game.graphics.fillRect(0, this.y, Game.screenWidth, this.height);

        int textStartX = ImageLoader.scaleX(4);
        int playIconX = textStartX;
        if (this.locked) {
            // On a locked row the label moves right by the play icon width plus the margin on both
            // sides.
            textStartX = (playIconX << 1) + this.playIcon.getWidth();
            if (this.focused) {
                Game.graphics.setColor(0xC30606);
                Game.graphics.fillRect(0, this.y, Game.screenWidth, this.height);
            }

            Game.graphics.drawImage(this.playIcon, playIconX, this.y + (this.height - this.playIcon.getHeight() >> 1) - 1, 20);
        }

        TextRenderer.drawString((new StringBuffer()).append(StringTable.getString(70)).append(" ").append(this.lapNumber + 1).toString(), textStartX, this.y + this.textBaseline);
        if (this.focused && this.locked) {
            // A focused locked row hides the icon, name and time and shows only this message.
            TextRenderer.drawText(StringTable.getString(71), Game.screenWidth - ImageLoader.scaleX(4), this.y + this.textBaseline, 18);
        } else {
            // The icon sits 3 px left of the name badge, which sits left of the time column at the
            // right edge.
            Game.graphics.drawImage(this.icon, Game.screenWidth - this.timeWidth - this.badgeWidth - this.icon.getWidth() - 3, this.y + 1, 20);
            if (this.focused) {
                Game.graphics.setColor(0xCD7B05);
            } else {
                Game.graphics.setColor(0x283931);
            }

            Game.graphics.fillRect(Game.screenWidth - this.timeWidth - this.badgeWidth, this.y, this.badgeWidth, this.height);
            TextRenderer.drawText(this.nameText, Game.screenWidth - this.timeWidth - this.badgeWidth + 3, this.y + this.textBaseline, 17);
            if (this.focused) {
                Game.graphics.setColor(0xFF9500);
            } else {
                Game.graphics.setColor(0x3B4C45);
            }

            Game.graphics.fillRect(Game.screenWidth - this.timeWidth, this.y, this.timeWidth, this.height);
            TextRenderer.drawText(this.timeText, Game.screenWidth - 2, this.y + this.textBaseline, 18);
        }
    }
}
