/*
 * Menu entry for one record slot. refresh reads the driver name and speed for its index, and the
 * entry also supplies per-index setting names and wrapped help text.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class OptionItem extends MenuItem {
    private Image[] icons;

    public OptionItem(Screen parent, byte index, Image icon, Image[] icons) {
        super(parent, icon, icons[Game.getIconIndex(index)], index);
        this.icons = icons;
    }

    public final void refresh() {
        // A negative speed marks an empty slot, which is shown as dashes.
        if (Game.speeds[this.index] < 0.0F) {
            this.label = "---";
            this.value = "---.--%";
        } else {
            this.label = Game.driverNames[this.index];
            this.value = Effects.formatPercent(Game.speeds[this.index]);
        }

        // The icon is picked again from the array on each refresh, so it follows the current
        // Game.getIconIndex result.
        this.icon = this.icons[Game.getIconIndex(this.index)];
    }

    public final boolean isEnabled() {
        return Game.isUnlocked(this.index);
    }

    public final String getSettingName() {
        switch (this.index) {
            case 0:
                return StringTable.getString(169);
            case 1:
                return StringTable.getString(170);
            // Any index above 1 falls through to string 171.
            default:
                return StringTable.getString(171);
        }
    }

    public final String[] getHelpLines() {
        String rallyName = null;
        switch (this.index) {
            case 0:
                rallyName = StringTable.getString(55);
                break;
            case 1:
                rallyName = StringTable.getString(56);
                break;
            case 2:
                rallyName = StringTable.getString(57);
                break;
            default:
                rallyName = "|error|";
        }

        // Fills %RALLY% in template 164, then wraps to the screen width less a margin on each
        // side, e.g. 240 - 2 * 8 = 224.
        return TextRenderer.wrapText(Game.format(StringTable.getString(164), "%RALLY%", rallyName), Game.screenWidth - (this.margin << 1), (byte) 0);
    }

    public final void drawHint(int x, int y) {
        TextRenderer.drawString(StringTable.getString(0), x, y);
    }
}
