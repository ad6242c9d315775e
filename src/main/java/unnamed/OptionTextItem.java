/*
 * Text row that shows "label: value", where a subclass reports which entry of valueIds is current.
 * reset rebuilds the text and width and remembers that index. render calls reset whenever the
 * index has changed, so the row follows the setting without any outside refresh.
 */
package unnamed;

public abstract class OptionTextItem extends TextRow {

    private int labelId;
    private int[] valueIds;
    private int lastIndex;


    public OptionTextItem(Screen s, int labelId, int[] valueIds) {
        super(s, labelId);
        this.labelId = labelId;
        this.valueIds = valueIds;
    }

    public final void reset() {
        super.text = new StringBuffer().append(StringTable.getString(labelId)).append(": ").append(StringTable.getString(valueIds[currentIndex()])).toString();
        super.width = TextRenderer.getStringWidth(super.text);
        super.reset();
        lastIndex = currentIndex();
    }

    public abstract int currentIndex();

    public final void render(int passedTime) {
        // rebuild the label when the selected value has changed
        if (lastIndex != currentIndex()) {
            reset();
        }
        super.render(passedTime);
    }
}
