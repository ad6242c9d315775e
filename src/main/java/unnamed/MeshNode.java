package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * A strip of textured quads: four corners (x, y, z, relative to the node) and four texture
 * coordinates (u, v) per quad, e.g. a skid mark.
 */
public final class MeshNode extends Action {

    private static AffineTrans viewTransform = new AffineTrans();
    private static int[] matrix = new int[12];

    private int quadCount;
    private byte blendMode;
    private int[] positions;
    private int[] textureCoords;
    private Texture[] textures;
    private FigureLayout layout;

    public MeshNode(int quadCount, byte blendMode) {
        this.quadCount = quadCount;
        this.blendMode = blendMode;
    }

    private MeshNode(MeshNode other) {
        super(other);
        quadCount = other.quadCount;
        blendMode = other.blendMode;
        positions = other.positions;
        textureCoords = other.textureCoords;
        textures = other.textures;
    }

    public final SceneNode copy() {
        return new MeshNode(this);
    }

    /** positions: 12 per quad; textureCoords: 8 per quad */
    public final void setVertexData(int[] positions, int[] textureCoords) {
        this.positions = positions;
        this.textureCoords = textureCoords;
    }

    /** The strip trails away from the node's origin: it is never culled as a whole. */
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
        transform.toArray(matrix);
        viewTransform.set(matrix);
        layout.setAffineTrans(viewTransform);
        Renderer3D.graphics3D.renderPrimitives(textures[0], layout, Graphics3D.QUADS, blendMode,
                quadCount, positions, textureCoords, null, null);
    }

    public final void reset() {
        positions = null;
        textureCoords = null;
        textures = null;
    }
}
