/*
 * Wraps a Micro3D Figure loaded from "<name>.mbac" and an optional ActionTable from "<name>.mtra"
 * as a scene Action that plays a keyframe animation. Each frame, update or lateUpdate computes the
 * view-space transform and stores the camera's FigureLayout. tick advances currentFrame from
 * wall-clock time, and execute then poses and draws the figure. execute relies on one of the
 * update calls having set layout first. render binds textures before drawing, reset releases the
 * figure, and copies made through copy share the same Figure and ActionTable objects.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class AnimatedMesh extends Action {
	/**
	 * Effect used for normal drawing; outlineEffect replaces it while the node is active.
	 */
	public static Effect3D effect = new Effect3D(null, 0, true, null);
	public static Effect3D outlineEffect;
	/**
	 * Scratch objects shared by every instance and overwritten on each execute call.
	 */
	private static AffineTrans tempTransform = new AffineTrans();
	private static int[] tempMatrix = new int[12];
	private Figure figure;
	private ActionTable actionTable;
	private boolean playing;
	private byte loopMode;
	private int animLength;
	private int currentFrame;
	private int startFrame;
	private int endFrame;
	private long startTime;
	private FigureLayout layout;
	/** milliseconds per animation frame */
	private int frameDuration = 100;

	/**
	 * A failure loading either file is caught and only logged, leaving that field null. A missing
	 * ActionTable also leaves playing false, so tick does nothing.
	 */
	public AnimatedMesh(final String animName, int boundsRadius) {
		this.boundRadius = boundsRadius;
		try {
			if (Debug.enabled) {
				System.out.println(
						new StringBuffer("loading V3-Mesh start: ").append(animName).append(".mbac  : ").append(Runtime.getRuntime().freeMemory()).toString());
			}
			figure = new Figure(ImageLoader.loadBytes(new StringBuffer().append(animName).append(".mbac").toString()));
			if (Debug.enabled) {
				System.out.println(new StringBuffer("loading V3-mesh: ").append(animName).append(".mbac  : ").append(Runtime.getRuntime().freeMemory()).toString());
			}
		} catch (Exception e) {
			if (Debug.enabled) {
				System.out.println(new StringBuffer("(").append(Runtime.getRuntime().freeMemory()).append(") : could not create V3Mesh (Figure) : ").append(animName).append("  : ").append(e).toString());
			}
			this.figure = null;
		}
		try {
			if (Debug.enabled) {
				System.out.println(
						new StringBuffer("loading V3-Action start: ").append(animName).append(".mtra  : ").append(Runtime.getRuntime().freeMemory()).toString());
			}
			this.actionTable = new ActionTable(ImageLoader.loadBytes(new StringBuffer(String.valueOf(animName)).append(".mtra").toString()));
			if (Debug.enabled) {
				System.out.println(new StringBuffer("loading V3-Action end: ").append(animName).append(".mtra  : ").append(Runtime.getRuntime().freeMemory()).toString());
			}
			this.playing = true;
			this.loopMode = 2;
			// Frame counts from the ActionTable are 16.16 fixed point, so the shift yields whole
			// frames; execute shifts back with << 16. Example: 0x000A0000 gives 10.
			this.animLength = this.actionTable.getNumFrames(0) >> 16;
			this.currentFrame = 0;
			this.startFrame = 0;
			this.endFrame = this.animLength;
			// -1 marks that no start time is set yet; the next tick latches its time argument as
			// the start.
			this.startTime = -1L;
			if (Debug.enabled) {
				System.out.println(new StringBuffer("anim_duration: ").append(this.animLength).toString());
			}
		} catch (Exception e4) {
			if (Debug.enabled) {
				System.out.println(
						new StringBuffer("(").append(Runtime.getRuntime().freeMemory())
						.append(") : could not create V3Mesh (ActionTable) : ")
						.append(animName).append("  : ").append(e4).toString());
			}
			this.actionTable = null;
			this.playing = false;
		}
		this.layout = null;
	}

	/**
	 * Shares the figure and actionTable references with the source. layout starts null, so update
	 * must run before execute. currentFrame is not copied, so the copy starts at frame 0 until
	 * ticked.
	 */
	private AnimatedMesh(final AnimatedMesh follower) {
		super(follower);
		this.boundRadius = follower.boundRadius;
		this.figure = follower.figure;
		this.actionTable = follower.actionTable;
		this.type = follower.type;
		this.visible = follower.visible;
		this.layout = null;
		this.playing = follower.playing;
		this.loopMode = follower.loopMode;
		this.animLength = follower.animLength;
		this.startFrame = follower.startFrame;
		this.endFrame = follower.endFrame;
		this.startTime = follower.startTime;
	}

	@Override
	public final SceneNode copy() {
		return new AnimatedMesh(this);
	}

	@Override
	public final void update(final BoundingBody camera, final LayerManager layers) {
		byte visibility;
		// Only visibility results 1 and 2 queue the mesh for drawing; any other result skips it
		// and keeps the previous transform and layout.
		if (this.visible && ((visibility = camera.classifyVisibility(this.extent)) == 2 || visibility == 1)) {
			// The inverse camera transform times the world transform gives the model-to-view
			// transform that execute hands to the layout.
			this.transform = camera.worldTransform.invertInto(this.transform);
			this.transform.multiply(this.worldTransform);
			layers.addItem(this.type, this);
			this.layout = camera.layout;
		}
	}

	/**
	 * Same as update but without the visibility test, so the mesh is queued whenever visible is
	 * set.
	 */
	@Override
	public final void lateUpdate(final BoundingBody camera, final LayerManager layers) {
		if (this.visible) {
			this.transform = camera.worldTransform.invertInto(this.transform);
			this.transform.multiply(this.worldTransform);
			layers.addItem(this.type, this);
			this.layout = camera.layout;
		}
	}

	public final void execute() {
		// Copies through the int[12] buffer because the renderer takes its own AffineTrans type
		// rather than the engine Transform.
		this.transform.toArray(tempMatrix);
		tempTransform.set(tempMatrix);
		this.layout.setAffineTrans(tempTransform);
		if (this.actionTable != null) {
			// Without an ActionTable the figure is drawn in whatever posture it already has.
			this.figure.setPosture(this.actionTable, 0, this.currentFrame << 16);
		}
		if (this.active) {
			Renderer3D.graphics3D.renderFigure(this.figure, 0, 0, this.layout, outlineEffect);
		} else {
			Renderer3D.graphics3D.renderFigure(this.figure, 0, 0, this.layout, effect);
		}
	}

	@Override
	public final void tick(final long absolute_time) {
		if (this.playing) {
			if (this.startTime == -1L) {
				this.startTime = absolute_time;
			}
			// The frame index is elapsed milliseconds divided by frameDuration. Example:
			// startFrame 0, startTime 1000 and time 1350 give frame 3.
			this.currentFrame = this.startFrame + (int) ((absolute_time - this.startTime) / this.frameDuration);
			if (this.currentFrame > this.endFrame) {
				// Loop mode 2 wraps to startFrame and restarts the clock at the current time,
				// since currentFrame - startFrame is then zero. Any other mode holds the last
				// frame and stops.
				if (this.loopMode == 2) {
					this.currentFrame = this.startFrame;
					this.startTime = absolute_time - (this.currentFrame - this.startFrame) * this.frameDuration;
				} else {
					this.playing = false;
					this.currentFrame = this.endFrame;
					this.startTime = -1L;
				}
			}
		}
	}

	@Override
	public final void setLoopMode(final byte loopMode) {
		this.loopMode = loopMode;
		this.startTime = -1L;
		// Restarts playback from a fresh start time. With no frames, animLength is 0, which is
		// also its value when the ActionTable failed to load, and playback stays off.
		this.playing = (this.animLength > 0);
	}

	@Override
	public final void stopAnimation() {
		this.playing = false;
	}

	@Override
	public final void showFrame(final int frame) {
		// Out-of-range frames fall back to 0, and the chosen frame is held because playback stops.
		this.currentFrame = ((frame >= 0 && frame <= this.animLength) ? frame : 0);
		this.playing = false;
	}

	@Override
	public final void render(final Stage pool) {
		// The stage must be a TextureSet; its texture array is bound to the figure.
		this.figure.setTexture(((TextureSet) pool).textures);
	}

	@Override
	public final void reset() {
		// The null check makes repeated calls dispose only once.
		if (this.figure != null) {
			this.figure.dispose();
			this.figure = null;
		}
	}
}
