package unnamed;

/**
 * The map of a whole track: the module type of every cell (x + y * mapWidth, 0 = empty),
 * the driving path and the checkpoint cells.
 */
public final class CellGrid {

    public byte[] cellData;
    public SplinePath path;
    public int[] pathPairs;
    public short mapWidth;
    public short mapHeight;

    public CellGrid(byte[] cellData, SplinePath path, int[] pathPairs, short mapWidth, short mapHeight) {
        this.cellData = cellData;
        this.path = path;
        this.pathPairs = pathPairs;
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
    }

    /**
     * Drops the map, path and checkpoint references so they can be collected. The sizes stay, but
     * the grid cannot be used after this.
     */
    public final void release() {
        cellData = null;
        path = null;
        pathPairs = null;
    }
}
