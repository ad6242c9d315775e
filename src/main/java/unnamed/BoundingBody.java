package unnamed;

import com.mascotcapsule.micro3d.v3.FigureLayout;

/**
 * A camera: a leaf node that looks along its local -Z axis, with +Y up. Its world transform
 * inverted is the view transform; the layout holds the projection the renderer draws with.
 * The field of view is the horizontal angle (4096 per turn); near and far bound the view depth.
 */
public final class BoundingBody extends AbstractBody {

    public FigureLayout layout;

    private int viewWidth;
    private int viewHeight;
    private int fieldOfView;
    private int near;
    private int far;

    /** unit normals (4096 = 1) of the side planes: depth and x parts, and of the top/bottom planes */
    private int sideDepth, sideX, topDepth, topY;

    /** distance of the screen in pixels: screen offset = view offset * focalLength / depth */
    private int focalLength;

    private static Vector3D viewPoint = new Vector3D();

    private BoundingBody(int viewWidth, int viewHeight, int fieldOfView, int near, int far) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.fieldOfView = fieldOfView;
        layout = new FigureLayout();
        layout.setCenter(viewWidth >> 1, viewHeight >> 1);
        double tanSide = Math.tan(fieldOfView * Math.PI / 4096);
        double tanTop = tanSide * viewHeight / viewWidth;
        double side = Math.sqrt(1 + tanSide * tanSide);
        double top = Math.sqrt(1 + tanTop * tanTop);
        sideDepth = (int) (4096 * tanSide / side);
        sideX = (int) (4096 / side);
        topDepth = (int) (4096 * tanTop / top);
        topY = (int) (4096 / top);
        focalLength = (int) ((viewWidth >> 1) / tanSide);
        setBounds(near, far);
    }

    public static BoundingBody createBody(int viewWidth, int viewHeight, int fieldOfView, int near, int far) {
        return new BoundingBody(viewWidth, viewHeight, fieldOfView, near, far);
    }

    public final SceneNode copy() {
        BoundingBody camera = new BoundingBody(viewWidth, viewHeight, fieldOfView, near, far);
        camera.localTransform.copyFrom(localTransform);
        return camera;
    }

    /** Sets the near and far view distances. */
    public final void setBounds(int near, int far) {
        this.near = near;
        this.far = far;
        layout.setPerspective(near, far, fieldOfView);
    }

    /** A camera draws nothing itself. */
    public final void update(BoundingBody camera, LayerManager layers) {
    }

    public final void lateUpdate(BoundingBody camera, LayerManager layers) {
    }

    /** 0: the sphere is outside the view; 1: partly inside; 2: wholly inside. */
    public final byte classifyVisibility(BoundingSphere sphere) {
        viewPoint.copyFrom(sphere.center);
        worldTransform.inverseTransform(viewPoint);
        long depth = -viewPoint.z;
        long x = viewPoint.x;
        long y = viewPoint.y;
        byte result = 2;
        result = classifyPlane(depth - near, sphere.radius, result);
        result = classifyPlane(far - depth, sphere.radius, result);
        result = classifyPlane(depth * sideDepth - x * sideX >> 12, sphere.radius, result);
        result = classifyPlane(depth * sideDepth + x * sideX >> 12, sphere.radius, result);
        result = classifyPlane(depth * topDepth - y * topY >> 12, sphere.radius, result);
        return classifyPlane(depth * topDepth + y * topY >> 12, sphere.radius, result);
    }

    private static byte classifyPlane(long distance, int radius, byte result) {
        if (result == 0 || distance < -radius) {
            return 0;
        }
        if (distance < radius) {
            return 1;
        }
        return result;
    }

    /**
     * Projects a world point in place to screen x, y (pixels) and view z (negative in front).
     * Returns whether it lies in front of the camera and on the screen.
     */
    public final boolean projectPoint(Vector3D point) {
        worldTransform.inverseTransform(point);
        int depth = -point.z;
        if (depth <= 0) {
            return false;
        }
        point.x = (viewWidth >> 1) + (int) ((long) point.x * focalLength / depth);
        point.y = (viewHeight >> 1) - (int) ((long) point.y * focalLength / depth);
        return point.x >= 0 && point.x < viewWidth && point.y >= 0 && point.y < viewHeight;
    }
}
