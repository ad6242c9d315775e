/*
 * Holds a reusable array of actions for one frame: add appends, update ticks each, endFrame
 * executes each, and clear only resets count so slots are overwritten next frame.
 */
package unnamed;

public final class SpriteList {
    public Action[] items = null;
    public int count = 0;

    public final void add(Action action) {
        if (this.items == null) {
            this.items = new Action[1];
            this.items[0] = action;
            this.count = 1;
            return;
        }
        // A full array grows by one slot, copying every entry each time.
        if (this.count == this.items.length) {
            Action[] newActions = new Action[this.items.length + 1];
            System.arraycopy(this.items, 0, newActions, 0, this.items.length);
            newActions[this.items.length] = action;
            this.items = newActions;
            ++this.count;
            return;
        }
        this.items[this.count] = action;
        ++this.count;
    }

    public final void clear() {
        this.count = 0;
    }

    public final void update(long timeDelta) {
        for (int i = 0; i < this.count; i++) {
            this.items[i].tick(timeDelta);
        }
    }

    public final void endFrame() {
        for (int i = 0; i < this.count; i++) {
            this.items[i].execute();
        }
    }
}
