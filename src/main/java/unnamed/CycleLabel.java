/*
 * Shows a menu row as "label: value" and steps the value through two or three option strings each
 * time the row is activated. The constructors look up every string by id in StringTable and then
 * call configure, which sets the size and the starting mode. Activation sets a short blink counter
 * and the static highlighted flag. Each render counts the blink down and clears the flag near the
 * end. The flag decides whether a focused row's background is drawn white or orange.
 */
package unnamed;

public final class CycleLabel extends Widget {
  public String label;
  public String firstValue;
  public String secondValue;
  public byte mode;
  public static boolean highlighted;
  private int blinkTicks;
  public boolean hasThirdOption;
  public String thirdValue;

  /**
   * The mode picks the shown value: 0 is firstValue, 1 is secondValue and 2 is thirdValue. Width
   * is measured in font 0 as the "label: " prefix plus the wider of the first two values, so the
   * third value does not affect it.
   */
  private void configure(final byte mode) {
    super.focused    = false;
    TextRenderer.selectFont((byte) 0);
    this.measureHeight();
    this.width       = TextRenderer.getStringWidth(this.label + ": ") +
                            Math.max(TextRenderer.getStringWidth(this.firstValue),
                                     TextRenderer.getStringWidth(this.secondValue));
    this.mode        = mode;
    CycleLabel.highlighted  = false;
  }

  public CycleLabel(
      final Screen parent,
      final int labelId, final int optionA,
      final int optionB, final boolean extra) {
    super(parent);
    this.label         = StringTable.getString(labelId);
    this.firstValue    = StringTable.getString(optionA);
    this.secondValue   = StringTable.getString(optionB);
    this.hasThirdOption = false;
    // When extra is true the row starts on the first value (mode 0), and when it is false it
    // starts on the second (mode 1).
    this.configure(extra ? (byte) 0 : (byte) 1);
  }

  public CycleLabel(
      final Screen parent,
      final int labelId, final int optionA,
      final int optionB, final int optionC, final byte mode) {
    super(parent);
    this.label         = StringTable.getString(labelId);
    this.firstValue    = StringTable.getString(optionA);
    this.secondValue   = StringTable.getString(optionB);
    this.hasThirdOption = true;
    this.thirdValue    = StringTable.getString(optionC);
    this.configure(mode);
  }

  private void measureHeight() {
    this.height = TextRenderer.getLineHeight();
  }

  public final void render(final int frame) {
    if (super.focused) {
      // highlighted is static, so one activated row turns the background of every focused row
      // white until its blink runs out.
      if (CycleLabel.highlighted) {
        Game.graphics.setColor(0x00FFFFFF);
      } else {
        Game.graphics.setColor(0x00FF9500);
      }
      Game.graphics.fillRect(0, super.y, Game.screenWidth, this.height);
    }
    this.tickBlink();
    TextRenderer.selectFont((byte) 0);
    switch (this.mode) {
      case 0:
        TextRenderer.drawString(this.label + ": " + this.firstValue, this.x, super.y);
        break;
      case 1:
        TextRenderer.drawString(this.label + ": " + this.secondValue, this.x, super.y);
        break;
      case 2:
        TextRenderer.drawString(this.label + ": " + this.thirdValue, this.x, super.y);
        break;
    }
  }

  public final void runHandler() {
    // After 10 ticks, tickBlink lowers the count by one on each render and clears the flag when
    // the count reaches 1, which is the ninth render after activation.
    this.blinkTicks = 10;
    CycleLabel.highlighted = true;
    super.runHandler();
    this.mode++;
    // With two options the cycle is 0→1→0. With a third option it is 0→1→2→0.
    if (this.mode > 1 && !this.hasThirdOption) {
      this.mode = 0;
    } else if (this.mode > 2) {
      this.mode = 0;
    }
  }

  public final void reset() {
    CycleLabel.highlighted = false;
  }

  private void tickBlink() {
    if (this.blinkTicks > 0) {
      this.blinkTicks--;
    }
    // The test is on 1, so the clear happens once, on the render that steps the count from 2 to 1.
    if (this.blinkTicks == 1) {
      CycleLabel.highlighted = false;
    }
  }
}
