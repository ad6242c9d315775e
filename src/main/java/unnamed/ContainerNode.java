/*
 * Holds a singly linked list of child scene nodes and passes culling, transform, animation and
 * debug-listing calls down to each child. Children are chained through their sibling field from
 * firstChild. addChild pushes onto the head, so loops visit the newest child first.
 * updateTransforms builds this node's world matrix from its owner's, recurses into the children,
 * then grows this node's extent around every child's extent. A parent's bounds are therefore only
 * right after its children have been updated in the same pass.
 */
package unnamed;

public class ContainerNode extends SceneNode {

    public SceneNode firstChild;


    public ContainerNode() {
        firstChild = null;
    }

    /**
     * Copies each child with copy(), giving a deep copy of the subtree. Because addChild prepends,
     * the copied children end up in the reverse order of the source list.
     */
    public ContainerNode(ContainerNode cont) {
        super(cont);
        for (SceneNode n = cont.firstChild; n != null; n = n.sibling) {
            addChild(n.copy());
        }
    }

    public final SceneNode copy() {
        return new ContainerNode(this);
    }

    /**
     * Null is ignored. The new child becomes the head: adding A and then B leaves firstChild B
     * with B.sibling A. The child's old sibling link is overwritten, not unlinked from any
     * previous container.
     */
    public final void addChild(SceneNode obj) {
        if (obj != null) {
            obj.owner = this;
            obj.sibling = firstChild;
            firstChild = obj;
        }
    }

    public final void update(BoundingBody frustum, LayerManager mgr) {
        if (visible) {
            byte visResult;
            // A result of 1 sends each child through update, so each child is tested against the
            // frustum again. A result of 2 uses lateUpdate, which skips testing. Any other result
            // visits no child of this subtree.
            switch (visResult = frustum.classifyVisibility(super.extent)) {
                case 1:
                    for (SceneNode s = firstChild; s != null; s = s.sibling) {
                        s.update(frustum, mgr);
                    }

                    break;

                case 2:
                    // fully contained: children need no further culling
                    for (SceneNode s = firstChild; s != null; s = s.sibling) {
                        s.lateUpdate(frustum, mgr);
                    }

                    break;
            }
        }
    }

    /**
     * Forwards to the children without any frustum test, because the caller reaches this only once
     * containment is already settled.
     */
    public final void lateUpdate(BoundingBody frustum, LayerManager mgr) {
        if (visible) {
            for (SceneNode s = firstChild; s != null; s = s.sibling) {
                s.lateUpdate(frustum, mgr);
            }
        }
    }

    /**
     * needsUpdate gates the whole subtree walk unless force is set, and dirty decides whether this
     * node's world matrix is rebuilt. Children receive dirty || force, so a moved parent makes
     * every descendant recompute even when their own flags are clear.
     */
    public void updateTransforms(boolean force) {
        if (needsUpdate || force) {
            if (dirty || force) {
                if (owner != null) {
                    // World is the owner's world times local, written back into this node's
                    // existing worldTransform object. A root node just copies local.
                    worldTransform = owner.worldTransform.multiplyTo(localTransform, worldTransform);
                } else {
                    worldTransform.copyFrom(localTransform);
                }
            }
            for (SceneNode s = firstChild; s != null; s = s.sibling) {
                s.updateTransforms(dirty || force);
            }
            // rebuild the bounds from this node's position and all child bounds
            super.extent.set(super.worldTransform.transX, super.worldTransform.transY, super.worldTransform.transZ, 0);
            for (SceneNode s = firstChild; s != null; s = s.sibling) {
                super.extent.include(s.extent);
            }

            // The flags are cleared only after the children and bounds are done, so a node that is
            // skipped keeps its pending work.
            needsUpdate = false;
            dirty = false;
        }
    }

    /**
     * Appends one line per node to s: two spaces per depth level i, then the extent center and
     * radius. Depth 2 gives four spaces before " |". Children recurse with i + 1, so the whole
     * string reads as an indented tree.
     */
    public final String describe(String s, int i) {
        for (int i1 = 0; i1 < i; i1++) {
            s = new StringBuffer().append(s).append("  ").toString();
        }

        s = new StringBuffer().append(s).append(" |\t").append(super.extent.center.x).append("\t\t").append(super.extent.center.y).append("\t\t").append(super.extent.center.z).append("\t\t").append(super.extent.radius).append("\n").toString();
        for (SceneNode n = firstChild; n != null; n = n.sibling) {
            s = n.describe(s, i + 1);
        }

        return s;
    }

    /**
     * The container has no animation of its own. This method, stopAnimation and showFrame only
     * forward the call to each direct child, which may forward it further.
     */
    public final void setLoopMode(byte loopMode) {
        for (SceneNode s = firstChild; s != null; s = s.sibling) {
            s.setLoopMode(loopMode);
        }
    }

    public final void stopAnimation() {
        for (SceneNode s = firstChild; s != null; s = s.sibling) {
            s.stopAnimation();
        }
    }

    public final void showFrame(int frame) {
        for (SceneNode s = firstChild; s != null; s = s.sibling) {
            s.showFrame(frame);
        }
    }


}
