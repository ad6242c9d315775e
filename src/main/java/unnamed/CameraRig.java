package unnamed;

public final class CameraRig implements Updatable {

    /** the node that is followed */
    public SceneNode from;

    public SceneNode fromRoot;
    public SceneNode to;
    public static Vector3D matA;
    public static Vector3D matB;
    public static Vector3D matC;
    public Vector3D offset;
    public boolean active;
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
        if (CameraRig.matA == null) {
            CameraRig.matA = new Vector3D();
        }
        if (CameraRig.matB == null) {
            CameraRig.matB = new Vector3D();
        }
        if (CameraRig.matC == null) {
            CameraRig.matC = new Vector3D();
        }
        if (from != null) {
            fromRoot = from;
            while (fromRoot.owner != null) {
                fromRoot = fromRoot.owner;
            }
        }
        SceneNode root;
        for (root = to; root.owner != null; root = root.owner) {
        }
        if (root == fromRoot) {
            this.fromRoot = null;
        }
        this.mode = 0;
    }

    public final void followTarget() {
        int x, y, z;
        x = this.from.worldTransform.transX - this.from.worldTransform.rot02 * 10 / 57 - this.to.worldTransform.transX;
        y = this.from.worldTransform.transY - this.from.worldTransform.rot12 * 10 / 57 + 20 - this.to.worldTransform.transY;
        z = this.from.worldTransform.transZ - this.from.worldTransform.rot22 * 10 / 57 - this.to.worldTransform.transZ;
        this.to.translate(x, y, z);
    }

    public final void applyMode() {
        int flag2, flag3, flag9;
        switch (this.mode) {
            default :
                break;
            case 0 :

            {
                int x = this.from.worldTransform.transX - this.from.worldTransform.rot02 * 10 / 57 - this.to.worldTransform.transX;

                int y = this.from.worldTransform.transY - this.from.worldTransform.rot12 * 10 / 57 + 20 - this.to.worldTransform.transY;
                int z = this.from.worldTransform.transZ - this.from.worldTransform.rot22 * 10 / 57 - this.to.worldTransform.transZ;
                this.to.translate(x * 10 / 25, y * 10 / 25, z * 10 / 25);
                return;
            }

            case 1 :
                flag2 = this.from.worldTransform.transX - this.from.worldTransform.rot02 / 12 - this.to.worldTransform.transX;
                flag3 = this.from.worldTransform.transY - this.from.worldTransform.rot12 / 12 + 180 - this.to.worldTransform.transY;
                flag9 = this.from.worldTransform.transZ - this.from.worldTransform.rot22 / 12 - this.to.worldTransform.transZ;
                this.to.translate(flag2, flag3, flag9);
                break;
            case 2 :

                flag2 = this.from.worldTransform.transX - this.from.worldTransform.rot02 / 12 - this.to.worldTransform.transX;
                flag3 = this.from.worldTransform.transY - this.from.worldTransform.rot12 / 12 + 1000 - this.to.worldTransform.transY;
                flag9 = this.from.worldTransform.transZ - this.from.worldTransform.rot22 / 12 - this.to.worldTransform.transZ;

                this.to.translate(flag2 / 3, flag3 / 3, flag9 / 3);
                return;
        }
    }

    public final void update() {

        if (this.active && this.from != null) {
            if (this.fromRoot != null) {
                this.fromRoot.setEnabled(false);
            }
            matA = this.from.worldTransform.getTranslationInto(matA);

            if (this.to.owner != null) {
                matA = this.to.owner.worldTransform.inverseTransform(matA);
            } else {
                matA = this.to.worldTransform.inverseTransform(matA);
            }
            matB = this.to.localTransform.getTranslationInto(matB);
            matB.subtract(matA);
            matB.normalize();

            if (this.offset != null) {
                matC.copyFrom(this.offset);
            } else {
                matC.set(0, 4096, 0);
            }

            matA = matC.cross(matB, matA);
            matA.normalize();

            if (this.offset != null) {
                matB = matA.cross(matC, matB);
            } else {
                matC = matB.cross(matA, matC);
            }

            this.to.setTransform(matA, matC, matB);
        }
    }

    public final boolean isFinished() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

}
