/*
 * Places and orients one scene node (to) relative to another (from). The constructor keeps from's
 * topmost owner only when it differs from to's topmost owner, so update can refresh that other
 * tree's world transforms before reading from's position. When active, update builds three
 * perpendicular axes in to's parent space and passes them to to.setTransform. followTarget and
 * applyMode instead move to toward a point offset from from along from's third rotation column.
 * The three static vectors are scratch space shared by every rig and overwritten on each update.
 */
package unnamed;

public final class CameraRig implements Updatable {

    /** the node that is followed */
    public SceneNode from;

    /**
     * Non-null only when from is set and its topmost owner differs from to's; update then
     * refreshes this tree first.
     */
    public SceneNode fromRoot;
    public SceneNode to;
    public static Vector3D axisX;
    public static Vector3D axisZ;
    public static Vector3D axisY;
    /**
     * Up direction used by update, normalized once in the constructor; null selects the fixed up
     * vector (0, 4096, 0).
     */
    public Vector3D offset;
    public boolean active;
    /**
     * Selects the case in applyMode; it starts at 0, and any value other than 0, 1 or 2 makes
     * applyMode do nothing.
     */
    public int mode;

    public CameraRig(SceneNode from, SceneNode to) {
        this(from, to, null);
    }

    private CameraRig(SceneNode from, SceneNode to, Vector3D offset) {
        this.from = from;
        this.to = to;
        this.active = true;
        this.offset = offset;
        if (this.offset != null) {
            this.offset.normalize();
        }
        if (CameraRig.axisX == null) {
            CameraRig.axisX = new Vector3D();
        }
        if (CameraRig.axisZ == null) {
            CameraRig.axisZ = new Vector3D();
        }
        if (CameraRig.axisY == null) {
            CameraRig.axisY = new Vector3D();
        }
        if (from != null) {
            fromRoot = from;
            while (fromRoot.owner != null) {
                fromRoot = fromRoot.owner;
            }
        }
        SceneNode root;
        // The empty loop leaves root at the topmost owner of to, so to must not be null.
        for (root = to; root.owner != null; root = root.owner) {
        }
        if (root == fromRoot) {
            this.fromRoot = null;
        }
        this.mode = 0;
    }

    public final void followTarget() {
        int x, y, z;
        // The target is from's position minus its rot02/rot12/rot22 column times 10/57, raised 20
        // on Y; for rot02 = 4096 the X offset is 40960 / 57 = 718. The gap to to's position is
        // what goes to translate.
        x = this.from.worldTransform.transX - this.from.worldTransform.rot02 * 10 / 57 - this.to.worldTransform.transX;
        y = this.from.worldTransform.transY - this.from.worldTransform.rot12 * 10 / 57 + 20 - this.to.worldTransform.transY;
        z = this.from.worldTransform.transZ - this.from.worldTransform.rot22 * 10 / 57 - this.to.worldTransform.transZ;
        this.to.translate(x, y, z);
    }

    public final void applyMode() {
        int dx, dy, dz;
        switch (this.mode) {
            default :
                break;
            case 0 :

            {
                int x = this.from.worldTransform.transX - this.from.worldTransform.rot02 * 10 / 57 - this.to.worldTransform.transX;

                int y = this.from.worldTransform.transY - this.from.worldTransform.rot12 * 10 / 57 + 20 - this.to.worldTransform.transY;
                int z = this.from.worldTransform.transZ - this.from.worldTransform.rot22 * 10 / 57 - this.to.worldTransform.transZ;
                // Only 10/25 of the gap is passed on each call, so repeated calls ease toward the
                // target: a gap of 100 gives 40.
                this.to.translate(x * 10 / 25, y * 10 / 25, z * 10 / 25);
                return;
            }

            case 1 :
                dx = this.from.worldTransform.transX - this.from.worldTransform.rot02 / 12 - this.to.worldTransform.transX;
                dy = this.from.worldTransform.transY - this.from.worldTransform.rot12 / 12 + 180 - this.to.worldTransform.transY;
                dz = this.from.worldTransform.transZ - this.from.worldTransform.rot22 / 12 - this.to.worldTransform.transZ;
                this.to.translate(dx, dy, dz);
                break;
            case 2 :

                dx = this.from.worldTransform.transX - this.from.worldTransform.rot02 / 12 - this.to.worldTransform.transX;
                dy = this.from.worldTransform.transY - this.from.worldTransform.rot12 / 12 + 1000 - this.to.worldTransform.transY;
                dz = this.from.worldTransform.transZ - this.from.worldTransform.rot22 / 12 - this.to.worldTransform.transZ;

                // A third of the gap per call, with a target 1000 higher on Y and the column
                // divided by 12.
                this.to.translate(dx / 3, dy / 3, dz / 3);
                return;
        }
    }

    public final void update() {

        if (this.active && this.from != null) {
            if (this.fromRoot != null) {
                this.fromRoot.updateTransforms(false);
            }
            // axisX first holds from's position, taken into the space of to's owner (or of to
            // itself when it has no owner) so it can be compared with to's local translation.
            axisX = this.from.worldTransform.getTranslationInto(axisX);

            if (this.to.owner != null) {
                axisX = this.to.owner.worldTransform.inverseTransform(axisX);
            } else {
                axisX = this.to.worldTransform.inverseTransform(axisX);
            }
            axisZ = this.to.localTransform.getTranslationInto(axisZ);
            axisZ.subtract(axisX);
            axisZ.normalize();

            if (this.offset != null) {
                axisY.copyFrom(this.offset);
            } else {
                axisY.set(0, 4096, 0);
            }

            // axisX is overwritten only after its position went into axisZ; X = Y × Z, then
            // normalized.
            axisX = axisY.cross(axisZ, axisX);
            axisX.normalize();

            // With an offset, Y stays the offset and Z is rebuilt; without one, Z keeps the
            // direction and Y is rebuilt.
            if (this.offset != null) {
                axisZ = axisX.cross(axisY, axisZ);
            } else {
                axisY = axisZ.cross(axisX, axisY);
            }

            this.to.setTransform(axisX, axisY, axisZ);
        }
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

}
