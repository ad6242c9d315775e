/*
 * Leaf node of the scene graph whose world transform is its owner's world transform times its
 * local one, or the local one alone when it has no owner. Its bounding sphere sits on the world
 * translation with radius boundRadius. updateTransforms does this work only when flagged or
 * forced; describe prints the sphere indented by depth; the animation hooks do nothing.
 */
package unnamed;

/**
 * A leaf of the scene graph: its bounds are a sphere of boundRadius around its origin.
 */
public abstract class AbstractBody extends SceneNode {

    public int boundRadius;

    public AbstractBody() {
    }

    public AbstractBody(AbstractBody other) {
        super(other);
        boundRadius = other.boundRadius;
    }

    public void updateTransforms(boolean force) {
        if (needsUpdate || force) {
            if (owner != null) {
                worldTransform = owner.worldTransform.multiplyTo(localTransform, worldTransform);
            } else {
                worldTransform.copyFrom(localTransform);
            }
            // boundRadius is used unscaled, so a scaling transform does not resize the sphere.
            extent.set(worldTransform.transX, worldTransform.transY, worldTransform.transZ, boundRadius);
            // With both flags cleared, later calls skip the work until the node is marked again or
            // force is passed.
            needsUpdate = false;
            dirty = false;
        }
    }

    public final String describe(String text, int depth) {
        for (int i = 0; i < depth; i++) {
            text = new StringBuffer().append(text).append("  ").toString();
        }
        return new StringBuffer().append(text).append(" |\t").append(extent.center.x).append("\t\t").append(extent.center.y).append("\t\t").append(extent.center.z).append("\t\t").append(extent.radius).append("\n").toString();
    }

    /** A body without animation has no playback to set. */
    public void setLoopMode(byte loopMode) {
    }

    public void stopAnimation() {
    }

    public void showFrame(int frame) {
    }
}
