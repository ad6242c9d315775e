package unnamed;

/**
 * A node of the scene graph: a transform relative to its owner, the world transform derived
 * from it, and a bounding sphere (extent) around everything the node draws. Moving a node marks
 * it dirty and its owners as needing an update; updateTransforms brings world transforms and bounds up
 * to date again.
 */
public abstract class SceneNode {

    /** the container this node hangs in, null for a root */
    public ContainerNode owner;

    /** the next child of the same owner */
    public SceneNode sibling;

    /** placement relative to the owner */
    public Transform localTransform;

    /** placement in the world: the owner's world transform times the local one */
    public Transform worldTransform;

    /** bounding sphere in world space */
    public BoundingSphere extent;

    public boolean visible;

    /** something in this subtree moved since the last recompute */
    public boolean needsUpdate;

    /** this node's own local transform changed since the last recompute */
    public boolean dirty;

    /**
     * A new node starts dirty and needing an update, so the first updateTransforms computes its
     * world transform and extent.
     */
    public SceneNode() {
        localTransform = new Transform();
        worldTransform = new Transform();
        extent = new BoundingSphere();
        visible = true;
        needsUpdate = true;
        dirty = true;
    }

    /**
     * Copies only the local transform and visibility: the copy gets fresh world transform and
     * extent, starts dirty, and has no owner or sibling.
     */
    public SceneNode(SceneNode other) {
        this();
        localTransform.copyFrom(other.localTransform);
        visible = other.visible;
    }

    public abstract SceneNode copy();

    /** Queues what is visible from the camera, culling against its view. */
    public abstract void update(BoundingBody camera, LayerManager layers);

    /** Queues everything without culling (the caller found it inside the view). */
    public abstract void lateUpdate(BoundingBody camera, LayerManager layers);

    /** Recomputes world transforms and bounds where needed; force recomputes them all. */
    public abstract void updateTransforms(boolean force);

    /** Appends one line per node (bounding sphere) to text, indented by depth. */
    public abstract String describe(String text, int depth);

    /** Sets the animation loop mode and restarts playback. */
    public abstract void setLoopMode(byte loopMode);

    /** Stops animation playback. */
    public abstract void stopAnimation();

    /** Shows an animation frame. */
    public abstract void showFrame(int frame);

    /**
     * Every setter below changes only the local transform and then marks the node, so world
     * transform and extent stay stale until the next updateTransforms.
     */
    public final void setPosition(int x, int y, int z) {
        localTransform.setTranslation(x, y, z);
        markDirty();
    }

    public final void setTranslation(Vector3D position) {
        localTransform.setTranslation(position);
        markDirty();
    }

    public final void translate(int dx, int dy, int dz) {
        localTransform.translate(dx, dy, dz);
        markDirty();
    }

    /** Sets the Euler angles (4096 per turn). */
    public final void setRotation(int angleX, int angleY, int angleZ) {
        localTransform.setAngles(angleX, angleY, angleZ);
        markDirty();
    }

    /** Adds to the Euler angles (4096 per turn). */
    public final void rotate(int angleX, int angleY, int angleZ) {
        localTransform.addAngles(angleX, angleY, angleZ);
        markDirty();
    }

    /** Sets the order in which the Euler angles are applied (Transform.setMode). */
    public final void setRotationOrder(short order) {
        // Does not mark the node dirty, so a new order alone shows only after another move or a
        // forced update.
        localTransform.setMode(order);
    }

    /** Sets the rotation from the three axes (columns). */
    public final void setTransform(Vector3D axisX, Vector3D axisY, Vector3D axisZ) {
        localTransform.setColumns(axisX, axisY, axisZ);
        markDirty();
    }

    public final void setTransform(Transform transform) {
        localTransform.copyFrom(transform);
        markDirty();
    }

    /**
     * Only this node becomes dirty; every owner up to the root gets needsUpdate, so an update from
     * the root can find the moved node.
     */
    private void markDirty() {
        dirty = true;
        for (SceneNode node = this; node != null; node = node.owner) {
            node.needsUpdate = true;
        }
    }
}
