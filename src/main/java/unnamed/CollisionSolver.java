package unnamed;

/**
 * The loaded track: the mesh and the collision shapes of every cell. Cell (x, z) covers the
 * square of 4096 around (x * 4096, z * 4096); its shapes are stored around the origin and
 * moved there, and up by the cell's height, when they are handed out.
 */
public final class CollisionSolver {

    /** Mesh of each cell (x + z * mapWidth), null where the cell is empty. */
    public SceneNode[] cells;
    private short[] cellShapeIndex;
    private Collider[][] shapes;
    private int[] cellHeights;
    public short mapWidth;
    public short mapHeight;
    // cells in range of the last begin, and the next one to hand out
    private int firstX;
    private int lastX;
    private int lastZ;
    private int cellX;
    private int cellZ;

    public CollisionSolver(SceneNode[] cells, short[] cellShapeIndex, Collider[][] shapes, int[] cellHeights, short mapWidth, short mapHeight) {
        this.cells = cells;
        this.cellShapeIndex = cellShapeIndex;
        this.shapes = shapes;
        this.cellHeights = cellHeights;
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
    }

    /** Starts handing out the shapes of the cells within radius of (x, z). */
    public final void begin(int x, int z, int radius) {
        firstX = Math.max(0, x - radius + 2048 >> 12);
        lastX = Math.min(mapWidth - 1, x + radius + 2048 >> 12);
        lastZ = Math.min(mapHeight - 1, z + radius + 2048 >> 12);
        cellX = firstX;
        cellZ = Math.max(0, z - radius + 2048 >> 12);
        skipEmptyCells();
    }

    public final boolean isDone() {
        return cellX > lastX || cellZ > lastZ;
    }

    /** The shapes of the next cell in range, placed on that cell. */
    public final Collider[] getColliders() {
        int cell = cellX + cellZ * mapWidth;
        Collider[] cellShapes = shapes[cellShapeIndex[cell]];
        for (int i = 0; i < cellShapes.length; i++) {
            cellShapes[i].setOffset(cellX << 12, cellZ << 12, cellHeights[cell]);
        }
        advance();
        skipEmptyCells();
        return cellShapes;
    }

    private void advance() {
        if (++cellX > lastX) {
            cellX = firstX;
            cellZ++;
        }
    }

    // cells whose collision file did not load have no shapes
    private void skipEmptyCells() {
        while (!isDone() && shapes[cellShapeIndex[cellX + cellZ * mapWidth]] == null) {
            advance();
        }
    }
}
