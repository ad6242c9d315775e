/*
 * Eases a value between start and start + span. position is clamped to 3072–5120, and value =
 * start + ((sin(position) >> 1) + 2048) * span >> 12 is recomputed by advance, retreat and
 * setFull.
 */
package unnamed;

public final class EasedRange {

    public int start;
    private int span;
    private int position;
    public int value;

    public EasedRange(final int start, final int end) {
        this.start = start;
        this.span = end - start;
        // The constructor and reset leave value untouched, so it holds an old result until
        // advance, retreat or setFull runs.
        this.position = 3072;
    }

    public final void advance(final int amount) {
        this.position += amount;
        // Advancing is capped at 5120, the same position that setFull(true) jumps to.
        this.position = this.position > 5120 ? 5120 : this.position;
        this.value = ((FixedMath.sin(this.position) >> 1) + 2048) * this.span >> 12;
        this.value += this.start;
    }

    public final void retreat(final int amount) {
        this.position -= amount;
        // Retreating stops at 3072, the same start position that the constructor and reset use.
        this.position = this.position < 3072 ? 3072 : this.position;
        this.value = ((FixedMath.sin(this.position) >> 1) + 2048) * this.span >> 12;
        this.value += this.start;
    }

    public final void setFull(final boolean full) {
        this.position = full ? 5120 : 3072;
        this.value = ((FixedMath.sin(this.position) >> 1) + 2048) * this.span >> 12;
        this.value += this.start;
    }

    public final void reset(final int start, final int end) {
        this.start = start;
        this.span = end - start;
        this.position = 3072;
    }

    public final int getEnd() {
        return this.start + this.span;
    }
}
