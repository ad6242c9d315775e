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

    private static AffineTrans viewTransform = new AffineTrans();
    private static int[] matrix = new int[12];

    private int[] vertices;
    private int[] sizes;
    private int[] colors;
    private byte blendMode;
    /** u0, v0, u1, v1 of the texture rectangle every point shows */
    private int[] textureRectangle;
    private Texture[] textures;
    private FigureLayout layout;

    /** the visible points packed for the renderer */
    private int[] drawnVertices;
    private int[] drawnSizes;
    private int[] drawnColors;

    public TexturedPolygons(int u0, int v0, int u1, int v1, int initialSize, int count, byte blendMode) {
        this.vertices = new int[count * 3];
        this.sizes = new int[count];
        this.colors = new int[count];
        this.blendMode = blendMode;
        this.textureRectangle = new int[] { u0, v0, u1, v1 };
        this.drawnVertices = new int[count * 3];
        this.drawnSizes = new int[count];
        this.drawnColors = new int[count];
        for (int i = 0; i < count; i++) {
            sizes[i] = initialSize;
            colors[i] = 0xffffffff;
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
        textureRectangle = other.textureRectangle;
        textures = other.textures;
        drawnVertices = new int[vertices.length];
        drawnSizes = new int[sizes.length];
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
                drawnSizes[count] = sizes[i];
                drawnColors[count] = colors[i];
                count++;
            }
        }
        if (count > 0) {
            transform.toArray(matrix);
            viewTransform.set(matrix);
            layout.setAffineTrans(viewTransform);
            Renderer3D.graphics3D.renderPrimitives(textures[0], layout, Graphics3D.POINT_SPRITES, blendMode,
                    count, drawnVertices, textureRectangle, drawnSizes, drawnColors);
        }
    }

    public final void reset() {
        vertices = null;
        sizes = null;
        colors = null;
        textures = null;
    }
}
