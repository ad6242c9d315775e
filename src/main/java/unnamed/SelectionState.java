package unnamed;

/** A rally's progress as SliderWidget shows it: a title, the stages done, and their times. */
public final class SelectionState {

    public String title = "";
    /** Stages done, -1 for none to show. */
    public int selected = -1;
    /** True to blink the flag at the stage division `selected`. */
    public boolean flashing;
    /** Time in ms of each of the 9 stages. */
    public int[] segmentSizes = new int[9];
}
