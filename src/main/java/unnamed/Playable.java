package unnamed;

/**
 * A minigame played between stages (SteeringMinigame). The method names are the implementation's;
 * what each does is said beside it.
 */
public interface Playable {

    /** Starts a new game: resets the targets, the score and the 35 s clock. */
    void play();

    /** Draws the game. */
    void stop();

    /** Key input: keyState holds the pressed key bits, released is true when the keys were let go. */
    void setLooping(int keyState, boolean released);

    /** Advances the game by elapsed ms with the keys in keyState held. */
    void setSpeed(int elapsed, int keyState);

    /** Releases the images. */
    void pause();

    /** True once the game is over. */
    boolean isPlaying();

    /** Time left, in ms. */
    int getState();

    /** The final score, 0..100, time bonus included. */
    float getPosition();

    /** The time bonus. */
    float getDuration();

    /** The score before the time bonus. */
    float getProgress();
}
