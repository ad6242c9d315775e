/*
 * Renders one row of a rank table: the row number, the rank's name and its threshold value,
 * highlighted when the profile's current rank equals this row. One constructor compares a profile
 * with an optional second profile and shows a trend image between them. The other looks up the
 * rank for one slot of the profile's entries. reset builds the three strings that render draws, so
 * it must run before the first render.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class RankRow extends Widget {
    private Profile first;
    private Profile second;
    private int rowIndex;
    private int valueWidth;
    private int rowHeight;
    private int margin;
    private int labelWidth;
    private String title;
    private String prefix;
    private String valueText;
    /**
     * Chooses profile-pair lookups in reset and render instead of slot lookups.
     */
    private boolean hasSecond;
    private int slot;

    public RankRow(int rowIndex, Profile first, Profile second) {
        super(null);
        this.first = first;
        this.second = second;
        this.rowIndex = rowIndex;
        this.hasSecond = true;
        this.slot = 0;
        this.margin = ImageLoader.scaleX(7);
        // The label column is wide enough for a two-character prefix such as "9." plus padding;
        // the title starts where it ends.
        this.labelWidth = this.margin + TextRenderer.getStringWidth("9.") + ImageLoader.scaleX(10);
        // The value column fits a formatted zero with a margin on each side and is right-aligned
        // to the screen.
        this.valueWidth = TextRenderer.getStringWidth(Effects.formatValue(0L)) + (this.margin << 1);
        this.rowHeight = TextRenderer.getFontHeight((byte) 0);
        this.layout();
    }

    public RankRow(int rowIndex, int slot, Profile first) {
        super(null);
        this.first = first;
        this.second = null;
        this.rowIndex = rowIndex;
        this.hasSecond = false;
        this.slot = slot;
        this.margin = ImageLoader.scaleX(7);
        this.labelWidth = this.margin + TextRenderer.getStringWidth("9.") + ImageLoader.scaleX(10);
        this.valueWidth = TextRenderer.getStringWidth(Effects.formatValue(0L)) + (this.margin << 1);
        this.rowHeight = TextRenderer.getFontHeight((byte) 0);
        this.layout();
    }

    public final void reset() {
        this.prefix = new StringBuffer().append(this.rowIndex).append(".").toString();
        if (this.hasSecond) {
            this.title = StageData.getRankName(this.rowIndex, this.first);
            this.valueText = Effects.formatValue(StageData.getThreshold(this.rowIndex, this.first));
        } else {
            // slot % 9 picks the entry, so slots of 9 and above wrap round.
            this.title = StageData.getRankNameAt(this.rowIndex, this.first.entries[this.slot % 9], this.slot);
            this.valueText = Effects.formatValue(StageData.getThresholdAt(this.rowIndex, this.first.entries[this.slot % 9], this.slot));
        }
    }

    private void layout() {
        // Row height is the font height plus two scaled pixels of gap.
        this.height = this.rowHeight + ImageLoader.scaleY(2);
    }

    public final void render(int index) {
        int spare = 0;
        // -1 means no comparison; it stays -1 without a second profile and in slot mode.
        byte otherRank = -1;
        byte rank;
        if (this.hasSecond) {
            rank = StageData.getRank(this.first);
            if (this.second != null) {
                otherRank = StageData.getRank(this.second);
            }
        } else {
            rank = StageData.getRankAt(this.first.entries[this.slot % 9], this.slot);
        }
        TextRenderer.selectFont(((byte) 0));
        if (rank == this.rowIndex) {
            Game.graphics.setColor(16749824);
            Game.graphics.fillRect(0, this.y, Game.screenWidth, this.rowHeight);
            Game.graphics.setColor(13466373);
            Game.graphics.fillRect(Game.screenWidth - this.valueWidth, this.y, this.valueWidth, this.rowHeight);
            Game.graphics.setColor(14044673);
            Game.graphics.fillRect(0, this.y, this.labelWidth - ImageLoader.scaleX(5), this.rowHeight);
            if (otherRank != -1) {
                Image trendImage = Game.getTrendImage(((byte) 1));
                // A lower rank number than the second profile's selects image 0, a higher one
                // selects image 2, and equal ranks keep image 1.
                if (rank < otherRank) {
                    trendImage = Game.getTrendImage(((byte) 0));
                } else {
                    if (rank > otherRank) {
                        trendImage = Game.getTrendImage(((byte) 2));
                    }
                }
                // Placed just left of the value column and centred vertically in the row; anchor
                // 20 is TOP | LEFT.
                Game.graphics.drawImage(trendImage, Game.screenWidth - this.valueWidth - trendImage.getWidth(), this.y + (this.rowHeight - trendImage.getHeight() >> 1), 20);
            }
        } else {
            // Rows other than the current rank get only the plain background and the value column.
            Game.graphics.setColor(1977125);
            Game.graphics.fillRect(0, this.y, Game.screenWidth, this.rowHeight);
            Game.graphics.setColor(3886149);
            Game.graphics.fillRect(Game.screenWidth - this.valueWidth, this.y, this.valueWidth, this.rowHeight);
        }
        TextRenderer.drawString(this.prefix, this.margin, this.y);
        TextRenderer.drawString(this.title, this.labelWidth, this.y);
        // The value text starts one margin inside the right-aligned value column.
        TextRenderer.drawString(this.valueText, (Game.screenWidth - this.valueWidth) + this.margin, this.y);
    }
}
