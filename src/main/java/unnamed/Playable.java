package unnamed;

/**
 * A minigame played between stages (SteeringMinigame).
 */
public interface Playable {

    /** Starts a new game: resets the targets, the score and the 35 s clock. */
    void start();

    /** Draws the game. */
    void draw();

    /** Key input: keyState holds the pressed key bits, released is true when the keys were let go. */
    void handleKeys(int keyState, boolean released);

    /** Advances the game by elapsed ms with the keys in keyState held. */
    void update(int elapsed, int keyState);

    /** Releases the images. */
    void releaseImages();

    /** True once the game is over. */
    boolean isOver();

    /** Time left, in ms. */
    int getTimeLeft();

    /** The final score, 0..100, time bonus included. */
    float getScore();

    /** The time bonus. */
    float getTimeBonus();

    /** The score before the time bonus. */
    float getScoreBeforeBonus();
}
