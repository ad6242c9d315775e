package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * Point sprites: a square from one texture rectangle at each point, each point with its own
 * size and colour. The points are in world space; a point whose x is HIDDEN is not drawn.
 */
public final class TexturedPolygons extends Action {

    private static final int HIDDEN = 0x7ffffffd;
    private static final int PARAMETERS = 8;

    private static AffineTrans viewTransform = new AffineTrans();
    private static int[] matrix = new int[12];

    private int[] vertices;
    private int[] sizes;
    private int[] colors;
    private byte blendMode;
    private Texture[] textures;
    private FigureLayout layout;

    /** the visible points packed for the renderer */
    private int[] drawnVertices;
    private int[] drawnParameters;
    private int[] drawnColors;

    public TexturedPolygons(int u0, int v0, int u1, int v1, int initialSize, int count, byte blendMode) {
        this.vertices = new int[count * 3];
        this.sizes = new int[count];
        this.colors = new int[count];
        this.blendMode = blendMode;
        this.drawnVertices = new int[count * 3];
        this.drawnParameters = new int[count * PARAMETERS];
        this.drawnColors = new int[count];
        for (int i = 0; i < count; i++) {
            sizes[i] = initialSize;
            colors[i] = 0xffffffff;
            int p = i * PARAMETERS;
            drawnParameters[p + 3] = u0;
            drawnParameters[p + 4] = v0;
            drawnParameters[p + 5] = u1;
            drawnParameters[p + 6] = v1;
            drawnParameters[p + 7] = Graphics3D.POINT_SPRITE_LOCAL_SIZE | Graphics3D.POINT_SPRITE_PERSPECTIVE;
        }
    }

    private TexturedPolygons(TexturedPolygons other) {
        super(other);
        vertices = new int[other.vertices.length];
        sizes = new int[other.sizes.length];
        colors = new int[other.colors.length];
        System.arraycopy(other.vertices, 0, vertices, 0, vertices.length);
        System.arraycopy(other.sizes, 0, sizes, 0, sizes.length);
        System.arraycopy(other.colors, 0, colors, 0, colors.length);
        blendMode = other.blendMode;
        textures = other.textures;
        drawnVertices = new int[vertices.length];
        drawnParameters = new int[other.drawnParameters.length];
        System.arraycopy(other.drawnParameters, 0, drawnParameters, 0, drawnParameters.length);
        drawnColors = new int[colors.length];
    }

    public final SceneNode copy() {
        return new TexturedPolygons(this);
    }

    /** x, y, z of each point (world space) */
    public final int[] getVertices() {
        return vertices;
    }

    /** size of each point */
    public final int[] getSizes() {
        return sizes;
    }

    /** ARGB colour of each point */
    public final int[] getColors() {
        return colors;
    }

    /** The points move every frame and lie anywhere: they are never culled as a whole. */
    public final void update(BoundingBody camera, LayerManager layers) {
        lateUpdate(camera, layers);
    }

    public final void lateUpdate(BoundingBody camera, LayerManager layers) {
        super.lateUpdate(camera, layers);
        layout = camera.layout;
    }

    public final void render(Stage textureSet) {
        textures = ((TextureSet) textureSet).textures;
    }

    public final void execute() {
        int count = 0;
        for (int i = 0; i < sizes.length; i++) {
            if (vertices[i * 3] != HIDDEN) {
                System.arraycopy(vertices, i * 3, drawnVertices, count * 3, 3);
                drawnParameters[count * PARAMETERS] = sizes[i];
                drawnParameters[count * PARAMETERS + 1] = sizes[i];
                drawnColors[count] = colors[i];
                count++;
            }
        }
        if (count > 0) {
            transform.toArray(matrix);
            viewTransform.set(matrix);
            layout.setAffineTrans(viewTransform);
            Renderer3D.graphics3D.renderPrimitives(textures[0], 0, 0, layout, AnimatedMesh.effect,
                    Graphics3D.PRIMITVE_POINT_SPRITES | Graphics3D.PDATA_POINT_SPRITE_PARAMS_PER_VERTEX | Graphics3D.PDATA_COLOR_PER_FACE | blendMode << 5,
                    count, drawnVertices, null, drawnParameters, drawnColors);
        }
    }

    public final void reset() {
        vertices = null;
        sizes = null;
        colors = null;
        textures = null;
    }
}
