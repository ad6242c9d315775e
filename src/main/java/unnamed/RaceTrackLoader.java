/*
 * Reads a race-track resource and turns it into scene nodes, collision data, camera settings and
 * path data, all kept in static fields, so only one track is held at a time. loadTrack parses the
 * whole file in one call and builds a CellGrid of per-cell module codes plus the path. step
 * instead advances a state machine one block or one item per call, and returns a progress value
 * that falls from 100 to 0. In its last phase it builds a node per map cell and a CollisionSolver.
 * After loading, initRenderers must run once before renderAt, which chooses and positions a camera
 * for the cell the given world point lies in.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public final class RaceTrackLoader {

    /**
     * Reader over the whole track file held in memory; set by loadTrack and step, and read by
     * every block reader below.
     */
    private static DataInputStream stream;
    /**
     * Reader used only inside loadCollision, over one ".w3p" collision file at a time.
     */
    private static DataInputStream collisionStream;
    /**
     * loadCollision reassigns this to each collision file's buffer, while stream keeps its own
     * reference to the track buffer and goes on reading it.
     */
    private static ByteArrayInputStream byteStream;
    /**
     * Collision file names in block-5 order; name index times 4 plus a rotation 0..3 selects a
     * slot in collisionShapes.
     */
    private static String[] collisionNames;
    /**
     * Parallel to meshTextureIndex: block 3 fills both with one entry per mesh name.
     */
    private static String[] meshNames;
    private static byte[] meshTextureIndex;
    /**
     * Flat table, nine ints per placed mesh: [0] mesh name index, [1] cell x, [2] cell y, [3] x
     * offset, [4] z offset, [5] height, [6..8] rotation angles.
     */
    private static int[] meshEntries;
    /**
     * Map size in cells, one more than the largest cell coordinate read; cell index is x + y *
     * mapWidth throughout.
     */
    private static short mapWidth;
    private static short mapHeight;
    /**
     * One node per cell index, or null where no mesh is placed; filled by loadMeshCells.
     */
    private static SceneNode[] cells;
    private static String[] textureNames;
    /**
     * Slot nameIndex * 4 + rotation holds that file's shapes turned by rotation quarter turns; the
     * last slot holds the fallback box used for cells with no placement.
     */
    private static Collider[][] collisionShapes;
    /**
     * Per cell, the collisionShapes slot to use; cells without a placement point at the last slot.
     */
    private static short[] cellShapeIndex;
    private static int[] cellHeights;
    /**
     * Built at the end of step from cells, cellShapeIndex, collisionShapes and cellHeights.
     */
    public static CollisionSolver level;
    private static Vector3D startPosition;
    private static Vector3D endPosition;
    /**
     * Flat list of unsigned-short pairs from block 8, two ints per pair.
     */
    private static int[] pathPairs;
    private static BoundingBody renderer;
    private static GroupNode renderManager;
    /**
     * Per cell camera mode 0..3, defaulting to 0; it indexes cameraRenderers and selects the
     * branch in renderAt.
     */
    private static byte[] cameraTypes;
    /**
     * One renderer per camera mode, created by initRenderers only for modes that occur in
     * cameraTypes.
     */
    private static Updatable[] cameraRenderers;
    /**
     * Per-cell camera vectors from block 9; entries stay null for cells whose mode does not set
     * them.
     */
    private static Vector3D[] cameraPositions;
    private static Vector3D[] cameraTargets;
    /**
     * Shared parent for the mode-3 renderer; renderAt moves it to the current cell's camera
     * position.
     */
    private static ContainerNode cameraPath;
    /**
     * Scratch vectors for renderAt, allocated by initTempVectors at the start of each step load.
     */
    private static Vector3D tmpVecA;
    private static Vector3D tmpVecB;
    private static Vector3D tmpVecC;
    private static SplinePath pathPoints;
    /**
     * Three shorts per entry: an unsigned byte followed by two unsigned shorts.
     */
    private static short[] triangleData;
    public static SceneNode mesh;
    /**
     * Result of loadTrack; released and replaced on each loadTrack call.
     */
    private static CellGrid trackData;
    // Loading progress: counts down from 100 to 0 while the track is read step by step
    private static int loadState = 100;
    /**
     * Number of collision names; set on the first readCollisionTable call and used as its progress
     * denominator.
     */
    private static int entryCount;
    /**
     * entryCount * 4 rotated slots plus one fallback slot; e.g. 5 names give 21 slots.
     */
    private static int collisionSlots;
    /**
     * Number of cell placements in block 6, the progress denominator for readCellGrid.
     */
    private static int cellCount;
    /**
     * Item counter for readCollisionTable and readCellGrid; readCellGrid resets it to 0, and
     * unload zeroes it before the collision table is read.
     */
    private static int loadIndex;
    /**
     * Next cell index that loadMeshCells will fill.
     */
    private static int meshIndex;
    /**
     * True while a multi-call block is in progress, so step skips reading a new block-type byte
     * and re-enters the same reader with the stored blockType.
     */
    private static boolean readPending;
    /**
     * Set once loadMeshCells has handled every cell; step then builds level on its next call.
     */
    private static boolean meshesDone;
    /**
     * Block type read last, kept across calls so a pending block resumes in the right reader.
     */
    private static int blockType;

    /**
     * Drops the parse-time data (streams, mesh tables, name lists) while keeping built results
     * such as cells, collisionShapes, level, cameras and path; step calls it after level is built.
     */
    private static void releaseBuffers() {
        byteStream = null;
        stream = null;
        collisionStream = null;
        meshEntries = null;
        if (meshNames != null) {
            for (int i = 0; i < meshNames.length; i++) {
                meshNames[i] = null;
            }
        }
        meshNames = null;
        if (meshTextureIndex != null) {
            meshTextureIndex = null;
        }
        if (collisionNames != null) {
            for (int i = 0; i < collisionNames.length; i++) {
                collisionNames[i] = null;
            }
        }
        collisionNames = null;
        // textureNames entries are cleared here, but the array itself stays referenced.
        if (textureNames != null) {
            for (int i = 0; i < textureNames.length; i++) {
                textureNames[i] = null;
            }
        }
        System.gc();
    }


    /**
     * Resets every field to its initial state, including loadState = 100, so the next step call
     * begins a fresh load; initTempVectors calls it first for that reason.
     */
    public static void unload() {
        releaseBuffers();
        if (trackData != null) {
            trackData.release();
        }
        trackData = null;
        if (collisionShapes != null) {
            for (int i = 0; i < collisionShapes.length; i++) {
                if (collisionShapes[i] != null) {
                    for (int j = 0; j < collisionShapes[i].length; j++) {
                        collisionShapes[i][j] = null;
                    }
                    collisionShapes[i] = null;
                }
            }
        }
        collisionShapes = (Collider[][]) null;
        cellShapeIndex = null;
        cellHeights = null;
        if (cells != null) {
            for (int i = 0; i < cells.length; i++) {
                cells[i] = null;
            }
        }
        cells = null;
        mapWidth = 0;
        mapHeight = 0;
        startPosition = null;
        endPosition = null;
        pathPairs = null;
        if (pathPoints != null) {
            pathPoints.clear();
        }
        pathPoints = null;
        triangleData = null;
        if (cameraRenderers != null) {
            for (int i = 0; i < cameraRenderers.length; i++) {
                cameraRenderers[i] = null;
            }
        }
        if (cameraPositions != null) {
            for (int i = 0; i < cameraPositions.length; i++) {
                cameraPositions[i] = null;
            }
        }
        if (cameraTargets != null) {
            for (int i = 0; i < cameraTargets.length; i++) {
                cameraTargets[i] = null;
            }
        }
        tmpVecA = null;
        tmpVecB = null;
        tmpVecC = null;
        renderer = null;
        renderManager = null;
        cameraTypes = null;
        cameraPath = null;
        level = null;
        mesh = null;
        // 100 is the value step tests to start reading a new file.
        loadState = 100;
        meshIndex = 0;
        loadIndex = 0;
        meshesDone = false;
        readPending = false;
        System.gc();
    }


    /**
     * Null until block 7 has been read.
     */
    public static Vector3D getStartPosition() {
        return startPosition;
    }


    public static Vector3D getEndPosition() {
        return endPosition;
    }


    public static int[] getPathPairs() {
        return pathPairs;
    }


    public static SplinePath getPathPoints() {
        return pathPoints;
    }


    public static short[] getTriangleData() {
        return triangleData;
    }

    /**
     * Clears any previous track through unload and then allocates the scratch vectors used by
     * renderAt.
     */
    private static void initTempVectors() {
        unload();
        tmpVecA = new Vector3D();
        tmpVecB = new Vector3D();
        tmpVecC = new Vector3D();
    }


    /**
     * Block 2: a count, then one UTF name per texture, each stored with the textures folder
     * prefixed. A read error leaves the array partly filled.
     */
    private static void readTextureNames() {
        try {
            int count = stream.readUnsignedShort();
            textureNames = new String[count];
            for (int i = 0; i < count; i++) {
                textureNames[i] = new StringBuffer().append("/data/v3/textures/").append(stream.readUTF()).toString();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Block 1: a UTF mesh name, extended with "_s" when winter and then "_b" when overcast, so
     * name "x" with both flags becomes "/data/v3/meshes/x_s_b". The two bytes after the name are
     * skipped.
     */
    private static void loadMesh(boolean overcast, boolean winter) {
        try {
            mesh = Debug.createNode(Debug.findId(new StringBuffer().append("/data/v3/meshes/").append(stream.readUTF()).append(winter ? "_s" : "").append(overcast ? "_b" : "").toString()));
            stream.skipBytes(2);
        } catch (Exception e) {
        }
    }


    /**
     * Block 3: each record is a UTF name, a boolean that is read and discarded, and a short kept
     * only as its low byte for the texture index.
     */
    private static void readMeshNames() {
        try {
            int count = stream.readUnsignedShort();
            meshNames = new String[count];
            meshTextureIndex = new byte[count];
            for (int i = 0; i < count; i++) {
                meshNames[i] = stream.readUTF();
                stream.readBoolean();
                meshTextureIndex[i] = (byte) stream.readShort();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Block 4: each record is 20 bytes (three unsigned shorts, short, int, four shorts). In the
     * file the int height comes before the z offset, which is why slot 5 is filled before slot 4.
     */
    private static void readMeshEntries() {
        try {
            int count = stream.readUnsignedShort();
            meshEntries = new int[count * 9];
            for (int i = 0; i < count; i++) {
                meshEntries[i * 9 + 0] = stream.readUnsignedShort();
                meshEntries[i * 9 + 1] = stream.readUnsignedShort();
                meshEntries[i * 9 + 2] = stream.readUnsignedShort();
                meshEntries[i * 9 + 3] = (int) stream.readShort();
                meshEntries[i * 9 + 5] = stream.readInt();
                meshEntries[i * 9 + 4] = (int) stream.readShort();
                meshEntries[i * 9 + 6] = (int) stream.readShort();
                meshEntries[i * 9 + 7] = (int) stream.readShort();
                meshEntries[i * 9 + 8] = (int) stream.readShort();
                // Unlike loadTrack, no reset to 0 happens here; step relies on unload having
                // zeroed the size. A largest x of 7 gives mapWidth 8 after the increment below.
                mapWidth = (short) Math.max(meshEntries[i * 9 + 1], (int) mapWidth);
                mapHeight = (short) Math.max(meshEntries[i * 9 + 2], (int) mapHeight);
            }
            mapWidth = (short) (mapWidth + 1);
            mapHeight = (short) (mapHeight + 1);
        } catch (Exception e) {
        }
    }


    /**
     * Block 5 over several calls. When loadState equals state (90, set after block 4), it reads
     * the count and allocates the tables. Each later call loads one collision file at rotation 0
     * into slot index * 4. When all are read, it fills the fallback slot and clears readPending.
     * Progress is interpolated, e.g. state 90, next 82, 4 names: after the second name 90 - 8 * 2
     * / 4 - 1 = 85.
     */
    private static int readCollisionTable(int state, int next) {
        try {
            readPending = true;
            if (loadState != state) {
                if (loadIndex < entryCount) {
                    collisionNames[loadIndex] = stream.readUTF();
                    collisionShapes[loadIndex * 4] = loadCollision(collisionNames[loadIndex], (byte) 0);
                    loadIndex++;
                    return state - (state - next) * loadIndex / entryCount - 1;
                }
                // The fallback for unplaced cells is a single flat box spanning -2048..2048 on
                // both axes at height 0.
                collisionShapes[collisionSlots - 1] = new Collider[1];
                collisionShapes[collisionSlots - 1][0] = new BoxShape(-2048.0F, 2048.0F, -2048.0F, 2048.0F, 0.0F, (byte) 100);
                readPending = false;
                return next;
            }
            entryCount = stream.readUnsignedShort();
            collisionSlots = entryCount * 4 + 1;
            collisionNames = new String[entryCount];
            collisionShapes = new Collider[collisionSlots][];
            for (int i = 0; i < collisionSlots; i++) {
                collisionShapes[i] = null;
            }
            return state - 1;
        } catch (Exception e) {
            // A read error ends the block at once, reporting next as the progress.
            return next;
        }
    }


    /**
     * Block 6 over several calls. The first call (loadState equal to state, i.e. 82 after block 5)
     * sizes the per-cell arrays from mapWidth * mapHeight and points every cell at the fallback
     * slot. Each later call reads one 12-byte placement: name index, x, y, int height, rotation
     * byte and one skipped byte.
     */
    private static int readCellGrid(int state, int next) {
        try {
            readPending = true;
            if (loadState == state) {
                cellShapeIndex = new short[mapWidth * mapHeight];
                cellHeights = new int[mapWidth * mapHeight];
                for (int i = 0; i < cellShapeIndex.length; i++) {
                    cellShapeIndex[i] = (short) (collisionShapes.length - 1);
                    cellHeights[i] = 0;
                }
                cellCount = stream.readUnsignedShort();
                loadIndex = 0;
                return state - 1;
            }
            if (loadIndex < cellCount) {
                int nameIndex = stream.readUnsignedShort();
                int x = stream.readUnsignedShort();
                int y = stream.readUnsignedShort();
                int height = stream.readInt();
                int rotation = stream.readUnsignedByte();
                stream.skipBytes(1);
                // Rotations other than 0 are loaded only when first used, e.g. name index 3 with
                // rotation 2 fills slot 14 from the same file.
                if (collisionShapes[nameIndex * 4 + rotation] == null) {
                    collisionShapes[nameIndex * 4 + rotation] = loadCollision(collisionNames[nameIndex], (byte) rotation);
                }
                cellShapeIndex[x + y * mapWidth] = (short) (nameIndex * 4 + rotation);
                cellHeights[x + y * mapWidth] = height;
                loadIndex++;
                // E.g. state 82, next 65, 17 placements: after the first one 82 - 17 * 1 / 17 - 1
                // = 80.
                return state - (state - next) * loadIndex / cellCount - 1;
            }
        } catch (Exception e) {
        }
        // Reached when all placements are read or a read fails; either way the block ends and step
        // reads a new block type next call.
        readPending = false;
        return next;
    }


    /**
     * Block 7: the start is three ints with x and z shifted by -2048; the end is three shorts with
     * y shifted by +2048.
     */
    private static void readPositions() {
        try {
            startPosition = new Vector3D(stream.readInt() - 2048, stream.readInt(), stream.readInt() - 2048);
            endPosition = new Vector3D((int) stream.readShort(), (int) stream.readShort() + 2048, (int) stream.readShort());
        } catch (Exception e) {
        }
    }


    /**
     * Block 8: a pair count, then two unsigned shorts per pair.
     */
    private static void readPathPairs() {
        try {
            int count = stream.readUnsignedShort();
            pathPairs = new int[count * 2];
            for (int i = 0; i < pathPairs.length; i = i + 2) {
                pathPairs[i + 0] = stream.readUnsignedShort();
                pathPairs[i + 1] = stream.readUnsignedShort();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Block 9. It creates the rendering body sized to the screen and the per-cell camera tables,
     * then reads 21-byte records: mode byte, cell x and y, then two points whose x and z are short
     * offsets plus cell * 4096.
     */
    private static void readCameras() {
        try {
            int count = stream.readUnsignedShort();
            renderer = BoundingBody.createBody(Game.screenWidth, Game.screenHeight, 512, Level.nearClip, Level.farClip);
            renderManager = new GroupNode();
            renderManager.addChild(renderer);
            cameraRenderers = new Updatable[4];
            cameraPositions = new Vector3D[mapWidth * mapHeight];
            cameraTargets = new Vector3D[mapWidth * mapHeight];
            cameraTypes = new byte[mapWidth * mapHeight];
            for (int i = 0; i < cameraTypes.length; i++) {
                cameraTypes[i] = 0;
            }
            for (int i = 0; i < count; i++) {
                int type = stream.readUnsignedByte();
                int cellX = stream.readUnsignedShort();
                int cellY = stream.readUnsignedShort();
                // cellX << 12 is cellX * 4096, so cellX 3 with offset 100 gives 12388.
                int x1 = (int) stream.readShort() + (cellX << 12);
                int y1 = stream.readInt();
                int z1 = (int) stream.readShort() + (cellY << 12);
                int x2 = (int) stream.readShort() + (cellX << 12);
                int y2 = stream.readInt();
                int z2 = (int) stream.readShort() + (cellY << 12);
                int cell = cellX + cellY * mapWidth;
                switch (type) {
                    case 0:
                        cameraTypes[cell] = 0;
                        break;
                    case 1:
                        // Mode 1 keeps the direction from point 1 to point 2 twice: normalized as
                        // the position and unnormalized as the target.
                        cameraPositions[cell] = new Vector3D(x2 - x1, y2 - y1, z2 - z1);
                        cameraPositions[cell].normalize();
                        cameraTargets[cell] = new Vector3D(x2 - x1, y2 - y1, z2 - z1);
                        cameraTypes[cell] = 1;
                        break;
                    case 2:
                        cameraTargets[cell] = new Vector3D(x2, y2, z2);
                        cameraTypes[cell] = 2;
                        break;
                    case 3:
                        cameraPositions[cell] = new Vector3D(x1, y1, z1);
                        cameraTargets[cell] = new Vector3D(x2, y2, z2);
                        if (cameraPath == null) {
                            cameraPath = new ContainerNode();
                        }
                        // A single cameraPath is shared by all mode-3 cells, so after loading it
                        // sits at the last mode-3 position read; renderAt moves it per cell.
                        cameraPath.setTranslation(cameraPositions[cell]);
                        cameraTypes[cell] = 3;
                        break;
                    default:
                        // An unknown mode ends the block; cameras after it are not read and their
                        // cells keep mode 0.
                        throw new Exception("+++ ERROR -> Unknown Cam-Type! +++");
                }
            }
        } catch (Exception e) {
            System.out.println("+++ ERROR Reading CAMERAS !!! +++");
            e.printStackTrace();
        }
    }


    /**
     * Block 10: a point count, then three ints per point with x and z shifted by -2048. recompute
     * runs once after all points are added.
     */
    private static void readPathPoints() {
        try {
            int count = stream.readUnsignedShort();
            pathPoints = new SplinePath();
            pathPoints.reset();
            for (int i = 0; i < count; i++) {
                pathPoints.addPoint((float) stream.readInt() - 2048.0F, (float) stream.readInt(), (float) stream.readInt() - 2048.0F);
            }
            pathPoints.recompute();
        } catch (Exception e) {
        }
    }


    /**
     * Block 11: a count, then a 5-byte record per entry (unsigned byte plus two unsigned shorts)
     * stored as three shorts.
     */
    private static void readTriangles() {
        try {
            int count = stream.readUnsignedShort();
            triangleData = new short[count * 3];
            for (int i = 0; i < triangleData.length; i = i + 3) {
                triangleData[i] = (short) stream.readUnsignedByte();
                triangleData[i + 1] = (short) stream.readUnsignedShort();
                triangleData[i + 2] = (short) stream.readUnsignedShort();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Resolves the named texture and checks which group it belongs to. A name matching either
     * track texture yields track2Texture when track2 is set, otherwise track1Texture; a car
     * texture yields carTexture when smallCars is set, otherwise carTexture2. Any other name
     * prints a message and returns -1.
     */
    private static int pickTextureId(boolean track2, boolean smallCars, int textureIndex) {
        int trackTexture = track2 ? TrackLoader.track2Texture : TrackLoader.track1Texture;
        if (Debug.findId(textureNames[textureIndex]) != TrackLoader.track1Texture && Debug.findId(textureNames[textureIndex]) != TrackLoader.track2Texture) {
            int carTexture = smallCars ? TrackLoader.carTexture : TrackLoader.carTexture2;
            if (Debug.findId(textureNames[textureIndex]) != TrackLoader.carTexture && Debug.findId(textureNames[textureIndex]) != TrackLoader.carTexture2) {
                System.out.println("+++ ERROR: UNKNOWN TEXTURE ID REQUESTED! +++");
                return -1;
            }
            return carTexture;
        }
        return trackTexture;
    }


    /**
     * Final phase of step. The first call (loadState 60) allocates one slot per cell. Each later
     * call fills one cell by scanning every mesh entry, so the total work is cells times entries.
     * After the last cell it sets meshesDone and returns next.
     */
    private static int loadMeshCells(boolean winter, boolean smallCars, int state, int next) {
        if (loadState == state) {
            cells = new SceneNode[mapWidth * mapHeight];
            for (int i = 0; i < cells.length; i++) {
                cells[i] = null;
            }
            return state - 1;
        }
        if (meshIndex < cells.length) {
            for (int i = 0; i < meshEntries.length; i = i + 9) {
                int meshId;
                // The mesh id lookup runs before the cell test, so it happens for every entry on
                // every call. Entries whose lookup gives -1 are skipped.
                if ((meshId = Debug.findId(new StringBuffer().append("/data/v3/meshes/").append(meshNames[meshEntries[i]]).toString(), pickTextureId(winter, smallCars, meshTextureIndex[meshEntries[i]]))) != -1 && meshIndex == meshEntries[i + 1] + meshEntries[i + 2] * mapWidth) {
                    if (cells[meshIndex] == null) {
                        cells[meshIndex] = Debug.createNode(meshId);
                        ((Action) cells[meshIndex]).setRotationOrder((short) 0);
                        ((Action) cells[meshIndex]).setRotation(meshEntries[i + 6], meshEntries[i + 7], meshEntries[i + 8]);
                        ((Action) cells[meshIndex]).setPosition(4096 * meshEntries[i + 1] + meshEntries[i + 3], meshEntries[i + 5], 4096 * meshEntries[i + 2] + meshEntries[i + 4]);
                        // Each position is cell * 4096 plus the entry's offset, e.g. cell x 2 with
                        // offset 100 gives x = 8292.
                        continue;
                    }
                    // Several meshes in one cell are grouped under a container
                    SceneNode existing = cells[meshIndex];
                    // Each further match wraps whatever the cell already holds, so a third mesh
                    // nests the earlier container inside a new one.
                    cells[meshIndex] = new ContainerNode();
                    ((ContainerNode) cells[meshIndex]).addChild(existing);
                    Action action;
                    (action = Debug.createNode(meshId)).setRotationOrder((short) 0);
                    action.setRotation(meshEntries[i + 6], meshEntries[i + 7], meshEntries[i + 8]);
                    action.setPosition(4096 * meshEntries[i + 1] + meshEntries[i + 3], meshEntries[i + 5], 4096 * meshEntries[i + 2] + meshEntries[i + 4]);
                    ((ContainerNode) cells[meshIndex]).addChild(action);
                }
            }
            meshIndex++;
            // E.g. state 60, next 2 and 100 cells: after cell 50 the progress is 60 - 58 * 50 /
            // 100 - 1 = 30.
            return state - (state - next) * meshIndex / cells.length - 1;
        }
        meshesDone = true;
        return next;
    }

    public static CellGrid getTrackData() {
        return trackData;
    }


    /**
     * Parses the whole track in one call and builds trackData from per-cell module codes, the path
     * points and the path pairs. Blocks it does not need are skipped by their record sizes. It
     * returns 0 in every case; a read error leaves trackData null.
     */
    public static int loadTrack(int trackNumber) {
        if (trackData != null) {
            trackData.release();
        }
        trackData = null;
        byte[] cellData = null;
        // Track numbers above 18 reuse files 9 lower, e.g. track 20 reads
        // "/data/v3/tracks/t11.w3t".
        if (trackNumber > 18) {
            trackNumber -= 9;
        }
        String path = new StringBuffer().append("/data/v3/tracks/t").append(trackNumber).append(".w3t").toString();
        try {
            InputStream resourceAsStream;
            // The buffer is sized from available(), which is taken to be the whole resource
            // length; referenceClass is filled on first use.
            byte[] data = new byte[(resourceAsStream = (referenceClass == null ? (referenceClass = loadClass("java.lang.Class")) : referenceClass).getResourceAsStream(path)).available()];
            new DataInputStream(resourceAsStream).readFully(data);
            resourceAsStream.close();
            byteStream = new ByteArrayInputStream(data);
            stream = new DataInputStream(byteStream);
            int blockCount = stream.readUnsignedShort();
            for (int j = 0; j < blockCount; j++) {
                switch (stream.readUnsignedByte()) {
                    case 1: {
                        stream.readUTF();
                        // Same layout as in loadMesh: a UTF name plus two bytes.
                        stream.skipBytes(2);
                        break;
                    }
                    case 2:
                        readTextureNames();
                        break;
                    case 3: {
                        int count = stream.readUnsignedShort();
                        for (int k = 0; k < count; k++) {
                            stream.readUTF();
                            // Skips the boolean and short that follow each name, as in
                            // readMeshNames.
                            stream.skipBytes(3);
                        }
                        break;
                    }
                    case 4: {
                        int count = stream.readUnsignedShort();
                        mapWidth = mapHeight = 0;
                        for (int k = 0; k < count; k++) {
                            stream.skipBytes(2);
                            int x = stream.readUnsignedShort();
                            int y = stream.readUnsignedShort();
                            // Skips the remaining 14 bytes of the 20-byte placement record,
                            // keeping only the cell coordinates for the map size.
                            stream.skipBytes(14);
                            mapWidth = (short) Math.max(x, (int) mapWidth);
                            mapHeight = (short) Math.max(y, (int) mapHeight);
                        }
                        mapWidth = (short) (mapWidth + 1);
                        mapHeight = (short) (mapHeight + 1);
                        break;
                    }
                    case 5: {
                        int count = stream.readUnsignedShort();
                        for (int k = 0; k < count; k++) {
                            stream.readUTF();
                        }
                        break;
                    }
                    case 6: {
                        int count;
                        // Cells without a placement keep module code 0.
                        cellData = new byte[mapWidth * mapHeight];
                        for (int k = 0; k < cellData.length; k++) {
                            cellData[k] = 0;
                        }
                        count = stream.readUnsignedShort();
                        for (int k = 0; k < count; k++) {
                            stream.readUnsignedShort();
                            int x = stream.readUnsignedShort();
                            int y = stream.readUnsignedShort();
                            stream.skipBytes(4);
                            int rotation = stream.readUnsignedByte();
                            int moduleType;
                            if ((moduleType = stream.readUnsignedByte()) < 0 || moduleType > 36) {
                                throw new Exception("--- ERROR: UNKNOWN MODUL-TYPE!!! ---");
                            }
                            // E.g. module type 5 with rotation 1: group base (4 / 4) * 4 + 1 = 5,
                            // offset (4 + 3) % 4 = 3, giving 8; rotation 0 keeps the type
                            // unchanged.
                            if (moduleType != 0) {
                                // Module types come in groups of four; shift within the group by the cell's rotation
                                cellData[x + y * mapWidth] = (byte) ((moduleType - 1) / 4 * 4 + 1 + (moduleType - 1 + (4 - rotation) % 4) % 4);
                            }
                        }
                        break;
                    }
                    case 7:
                        readPositions();
                        break;
                    case 8:
                        readPathPairs();
                        break;
                    case 9: {
                        // Camera records are 21 bytes each, the layout readCameras reads.
                        stream.skipBytes(stream.readUnsignedShort() * 21);
                        break;
                    }
                    case 10:
                        readPathPoints();
                        break;
                    case 11: {
                        // Triangle records are 5 bytes each, the layout readTriangles reads.
                        stream.skipBytes(stream.readUnsignedShort() * 5);
                        break;
                    }
                    default:
                        throw new Exception("!-!-! UNKNOWN BLOCK TYPE !-!-!");
                }
            }
            trackData = new CellGrid(cellData, pathPoints, pathPairs, mapWidth, mapHeight);
            stream.close();
            byteStream.close();
        } catch (Exception e) {
        }
        return 0;
    }


    /**
     * Incremental loader; call it repeatedly until it returns 0. The value 100 opens the file, and
     * each later call handles one block or one item of a multi-call block, setting a fixed
     * progress value per block. A value of 60 or less switches to building cell meshes and then
     * the collision solver. Because the multi-call readers compare loadState with their start
     * values, blocks 4, 5 and 6 must come in that order.
     */
    public static int step(int trackNumber, boolean overcast, boolean winter, boolean smallCars) {
        try {
            if (loadState == 100) {
                // unload inside this call keeps loadState at 100, so an error before 95 is set
                // makes the next call start over.
                initTempVectors();
                if (trackNumber > 18) {
                    trackNumber -= 9;
                }
                String path = new StringBuffer().append("/data/v3/tracks/t").append(trackNumber).append(".w3t").toString();
                InputStream resourceAsStream;
                byte[] data = new byte[(resourceAsStream = (referenceClass == null ? (referenceClass = loadClass("java.lang.Class")) : referenceClass).getResourceAsStream(path)).available()];
                new DataInputStream(resourceAsStream).readFully(data);
                resourceAsStream.close();
                byteStream = new ByteArrayInputStream(data);
                stream = new DataInputStream(byteStream);
                // The block count is read and ignored; reading instead stops once a block drops
                // progress to 60, which only block 11 does, so blocks after it are never read.
                stream.readUnsignedShort();
                loadState = 95;
            } else {
                if (loadState <= 60) {
                    if (!meshesDone) {
                        return loadState = loadMeshCells(winter, smallCars, 60, 2);
                    } else {
                        // At this point every cell node, shape slot and height is in place.
                        level = new CollisionSolver(cells, cellShapeIndex, collisionShapes, cellHeights, mapWidth, mapHeight);
                        loadState = 0;
                        stream.close();
                        byteStream.close();
                        // Only parse-time data is dropped; the built results stay for level and
                        // renderAt.
                        releaseBuffers();
                    }
                    return loadState;
                }
                // While a multi-call block is pending, no new type byte is read and the stored
                // blockType resumes it.
                if (!readPending) {
                    blockType = stream.readUnsignedByte();
                }
                switch (blockType) {
                    case 1:
                        loadMesh(overcast, winter);
                        loadState = 94;
                        break;
                    case 2:
                        readTextureNames();
                        loadState = 93;
                        break;
                    case 3:
                        readMeshNames();
                        loadState = 92;
                        break;
                    case 4:
                        readMeshEntries();
                        loadState = 90;
                        break;
                    case 5:
                        loadState = readCollisionTable(90, 82);
                        break;
                    case 6:
                        loadState = readCellGrid(82, 65);
                        break;
                    case 7:
                        readPositions();
                        loadState = 64;
                        break;
                    case 8:
                        readPathPairs();
                        loadState = 63;
                        break;
                    case 9:
                        readCameras();
                        loadState = 62;
                        break;
                    case 10:
                        readPathPoints();
                        loadState = 61;
                        break;
                    case 11:
                        readTriangles();
                        loadState = 60;
                        break;
                    default:
                        throw new Exception("!-!-! UNKNOWN BLOCK TYPE !-!-!");
                }
            }
        } catch (Exception e) {
        }
        return loadState;
    }


    /**
     * Needs block 9 to have been read. It walks the cells and creates one renderer per camera mode
     * at the first cell of that mode. Each renderer is added inactive under renderManager, and the
     * walk stops once all four modes have one. Modes that never occur keep a null renderer.
     */
    public static void initRenderers(SceneNode root) {
        boolean[] initialized = {false, false, false, false};
        for (int i = 0; i < cameraTypes.length; i++) {
            if (!initialized[cameraTypes[i]]) {
                switch (cameraTypes[i]) {
                    case 0:
                        cameraRenderers[0] = new ModelPart(root, renderer, new Vector3D(850, 250, 88));
                        break;
                    case 1:
                        // The mode-1 renderer is built from the first mode-1 cell's direction;
                        // renderAt supplies each cell's own basis later.
                        cameraRenderers[1] = new ModelPart(root, renderer, cameraPositions[i]);
                        break;
                    case 2:
                        cameraRenderers[2] = new CameraRig(root, renderer);
                        break;
                    case 3:
                        // Mode 3 hangs under cameraPath rather than root, so moving cameraPath
                        // moves this camera.
                        cameraRenderers[3] = new CameraRig(cameraPath, renderer);
                        break;
                    default:
                        break;
                }
                cameraRenderers[cameraTypes[i]].setActive(false);
                renderManager.addChild(cameraRenderers[cameraTypes[i]]);
                initialized[cameraTypes[i]] = true;
                if (initialized[2] && initialized[1] && initialized[3] && initialized[0]) {
                    return;
                }
            }
        }
    }


    /**
     * Maps a world point to a cell, deactivates every renderer, configures the one for that cell's
     * mode, activates it and updates renderManager. The renderer for that mode must exist from
     * initRenderers.
     */
    public static BoundingBody renderAt(int worldX, int worldZ) {
        // Adding 2048 before the shift puts cell borders halfway between multiples of 4096, e.g. x
        // 5000 and z 9000 with mapWidth 8 give cell 1 + 2 * 8 = 17. The index is then combined
        // with the last cell index by FixedMath.min.
        int cellIndex = FixedMath.min((worldX + 2048 >> 12) + (worldZ + 2048 >> 12) * mapWidth, cameraTypes.length - 1);
        for (int i = 0; i < cameraRenderers.length; i++) {
            if (cameraRenderers[i] != null) {
                cameraRenderers[i].setActive(false);
            }
        }
        switch (cameraTypes[cellIndex]) {
            case 0:
                tmpVecA.set(-1160, 3758, -127);
                tmpVecB.set(3900, 1218, 429);
                tmpVecC.set(429, 0, -3900);
                ((ModelPart) cameraRenderers[0]).applyTransform(tmpVecC, tmpVecA, tmpVecB);
                break;
            case 1:
                // The second cross call uses the tmpVecC produced by the first, so the two calls
                // must keep this order. Both results are stored back into the scratch fields.
                tmpVecA.set(0, 4096, 0);
                tmpVecB.copyFrom(cameraPositions[cellIndex]);
                tmpVecC.set(0, 0, 0);
                tmpVecC = tmpVecA.cross(tmpVecB, tmpVecC);
                tmpVecA = tmpVecB.cross(tmpVecC, tmpVecA);
                ((ModelPart) cameraRenderers[1]).applyTransform(tmpVecC, tmpVecA, tmpVecB, cameraTargets[cellIndex]);
                break;
            case 2:
                // Mode 2 only moves the rendering body to the cell's target before refreshing its
                // transforms.
                renderer.setTranslation(cameraTargets[cellIndex]);
                renderer.translate(0, 0, 0);
                renderer.updateTransforms(false);
                break;
            case 3:
                renderer.setTranslation(cameraTargets[cellIndex]);
                // Mode 3 moves the body to the target and its parent cameraPath to the camera
                // position.
                cameraPath.setTranslation(cameraPositions[cellIndex]);
                break;
            default:
                break;
        }
        cameraRenderers[cameraTypes[cellIndex]].setActive(true);
        renderManager.updateTransforms(false);
        return renderer;
    }


    /**
     * Turns the rectangle (x0, y0, x1, y1) by rotation quarter turns. Rotations 1 to 3 use the
     * same coordinate remaps as makeFlatShape and makeSlopedShape, and any other value is treated
     * as 0.
     */
    private static Collider makeBoxShape(short x0, short y0, short x1, short y1, byte type, short height, byte rotation) {
        switch (rotation) {
            case 1:
                return new QuadShape(x1, y1, -y0, -x0, type, height);
            case 2:
                return new QuadShape(-y0, -x0, -y1, -x1, type, height);
            case 3:
                return new QuadShape(-y1, -x1, x0, y0, type, height);
        }
        return new QuadShape(x0, y0, x1, y1, type, height);
    }


    /**
     * Coordinates are remapped by orientation alone, while the shape receives the combined
     * rotation (baseRotation + orientation) % 4, e.g. base 2 with orientation 3 gives 1.
     */
    private static Collider makeRotatedShape(short x0, short y0, short x1, short y1, byte type, short height, byte baseRotation, byte orientation) {
        short rotation = (short) ((baseRotation + orientation) % 4);
        switch (orientation) {
            case 1:
                return new BounceWall(x1, y1, -y0, -x0, rotation, type, height);
            case 2:
                return new BounceWall(-y0, -x0, -y1, -x1, rotation, type, height);
            case 3:
                return new BounceWall(-y1, -x1, x0, y0, rotation, type, height);
        }
        return new BounceWall(x0, y0, x1, y1, rotation, type, height);
    }


    /**
     * Same remaps as makeBoxShape, but BoxShape takes the height before the type.
     */
    private static Collider makeFlatShape(short x0, short y0, short x1, short y1, short height, byte rotation, byte type) {
        switch (rotation) {
            case 1:
                return new BoxShape(x1, y1, -y0, -x0, height, type);
            case 2:
                return new BoxShape(-y0, -x0, -y1, -x1, height, type);
            case 3:
                return new BoxShape(-y1, -x1, x0, y0, height, type);
        }
        return new BoxShape(x0, y0, x1, y1, height, type);
    }


    /**
     * The outer switch on the combined rotation sets which of z0 and z1 fill the three height
     * slots: 0 gives (z0, z1, z1), 1 gives (z1, z1, z0), 2 gives (z1, z0, z0), 3 gives (z0, z0,
     * z1). The inner switch on orientation remaps the coordinates as in makeBoxShape.
     */
    private static Collider makeCornerShape(short x0, short y0, short x1, short y1, short z0, short z1, short baseRotation, byte orientation, byte type) {
        byte rotation;
        switch (rotation = (byte) ((baseRotation + orientation) % 4)) {
            case 0:
                switch (orientation) {
                    case 1:
                        return new CornerShape(x1, y1, -y0, -x0, x1, z0, -x0, x1, z1, -y0, y1, z1, -y0, type);
                    case 2:
                        return new CornerShape(-y0, -x0, -y1, -x1, -y0, z0, -x1, -y0, z1, -y1, -x0, z1, -y1, type);
                    case 3:
                        return new CornerShape(-y1, -x1, x0, y0, -y1, z0, y0, -y1, z1, x0, -x1, z1, x0, type);
                }
                return new CornerShape(x0, y0, x1, y1, x0, z0, y1, x0, z1, x1, y0, z1, x1, type);
            case 1:
                switch (orientation) {
                    case 1:
                        return new CornerShape(x1, y1, -y0, -x0, x1, z1, -x0, x1, z1, -y0, y1, z0, -y0, type);
                    case 2:
                        return new CornerShape(-y0, -x0, -y1, -x1, -y0, z1, -x1, -y0, z1, -y1, -x0, z0, -y1, type);
                    case 3:
                        return new CornerShape(-y1, -x1, x0, y0, -y1, z1, y0, -y1, z1, x0, -x1, z0, x0, type);
                }
                return new CornerShape(x0, y0, x1, y1, x0, z1, y1, x0, z1, x1, y0, z0, x1, type);
            case 2:
                switch (orientation) {
                    case 1:
                        return new CornerShape(x1, y1, -y0, -x0, x1, z1, -x0, x1, z0, -y0, y1, z0, -y0, type);
                    case 2:
                        return new CornerShape(-y0, -x0, -y1, -x1, -y0, z1, -x1, -y0, z0, -y1, -x0, z0, -y1, type);
                    case 3:
                        return new CornerShape(-y1, -x1, x0, y0, -y1, z1, y0, -y1, z0, x0, -x1, z0, x0, type);
                }
                return new CornerShape(x0, y0, x1, y1, x0, z1, y1, x0, z0, x1, y0, z0, x1, type);
            case 3:
                switch (orientation) {
                    case 1:
                        return new CornerShape(x1, y1, -y0, -x0, x1, z0, -x0, x1, z0, -y0, y1, z1, -y0, type);
                    case 2:
                        return new CornerShape(-y0, -x0, -y1, -x1, -y0, z0, -x1, -y0, z0, -y1, -x0, z1, -y1, type);
                    case 3:
                        return new CornerShape(-y1, -x1, x0, y0, -y1, z0, y0, -y1, z0, x0, -x1, z1, x0, type);
                }
                return new CornerShape(x0, y0, x1, y1, x0, z0, y1, x0, z0, x1, y0, z1, x1, type);
        }
        // Reached only if the combined rotation is outside 0..3, which needs a negative sum.
        return null;
    }


    /**
     * Coordinates are remapped as in makeBoxShape. The pair (h0, h1) is turned by the same quarter
     * turns, e.g. rotation 1 passes (h1, -h0), and h2 always goes first unchanged.
     */
    private static Collider makeSlopedShape(short x0, short y0, short x1, short y1, short h0, short h1, short h2, byte type, short height, boolean smooth, byte rotation) {
        switch (rotation) {
            case 1:
                return new ForceField(x1, y1, -y0, -x0, h2, h1, -h0, smooth, type, height);
            case 2:
                return new ForceField(-y0, -x0, -y1, -x1, h2, -h0, -h1, smooth, type, height);
            case 3:
                return new ForceField(-y1, -x1, x0, y0, h2, -h1, h0, smooth, type, height);
        }
        return new ForceField(x0, y0, x1, y1, h2, h0, h1, smooth, type, height);
    }


    /**
     * Reads a ".w3p" file: a shape count byte, then per shape a type byte and its fields, building
     * each shape already turned by rotation. Java evaluates arguments left to right, so each
     * call's readShort calls consume fields in file order. Any error or unknown type returns null
     * for the whole file.
     */
    private static Collider[] loadCollision(String name, byte rotation) {
        String path = new StringBuffer().append("/data/collision/").append(name).append(".w3p").toString();
        try {
            InputStream resourceAsStream;
            byte[] data = new byte[(resourceAsStream = (referenceClass == null ? (referenceClass = loadClass("java.lang.Class")) : referenceClass).getResourceAsStream(path)).available()];
            new DataInputStream(resourceAsStream).readFully(data);
            resourceAsStream.close();
            byteStream = new ByteArrayInputStream(data);
            collisionStream = new DataInputStream(byteStream);
            int count;
            Collider[] shapes = new Collider[count = collisionStream.readUnsignedByte()];
            for (int i = 0; i < count; i++) {
                switch (collisionStream.readUnsignedByte()) {
                    case 1:
                        shapes[i] = makeBoxShape(collisionStream.readShort(), collisionStream.readShort(),
                                collisionStream.readShort(), collisionStream.readShort(),
                                (byte) collisionStream.readUnsignedByte(),
                                collisionStream.readShort(), rotation);
                        break;
                    case 2:
                        // Types 2 to 5 give base rotations 0, 2, 1 and 3; types 13 to 16 follow
                        // the same order for corners.
                        shapes[i] = makeRotatedShape(collisionStream.readShort(), collisionStream.readShort(),
                                collisionStream.readShort(), collisionStream.readShort(),
                                (byte) collisionStream.readUnsignedByte(),
                                collisionStream.readShort(), (byte) 0, rotation);
                        break;
                    case 3:
                        shapes[i] = makeRotatedShape(collisionStream.readShort(), collisionStream.readShort(),
                                collisionStream.readShort(), collisionStream.readShort(),
                                (byte) collisionStream.readUnsignedByte(),
                                collisionStream.readShort(), (byte) 2, rotation);
                        break;
                    case 4:
                        shapes[i] = makeRotatedShape(collisionStream.readShort(), collisionStream.readShort(),
                                collisionStream.readShort(), collisionStream.readShort(),
                                (byte) collisionStream.readUnsignedByte(),
                                collisionStream.readShort(), (byte) 1, rotation);
                        break;
                    case 5:
                        shapes[i] = makeRotatedShape(collisionStream.readShort(), collisionStream.readShort(),
                                collisionStream.readShort(), collisionStream.readShort(),
                                (byte) collisionStream.readUnsignedByte(),
                                collisionStream.readShort(), (byte) 3, rotation);
                        break;
                    case 10:
                        // Types 10 and 11 share one layout and differ only in the smooth flag.
                        shapes[i] = makeSlopedShape(collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(),
                                collisionStream.readShort(), collisionStream.readShort(),
                                (byte) collisionStream.readUnsignedByte(),
                                collisionStream.readShort(), true, rotation);
                        break;
                    case 11:
                        shapes[i] = makeSlopedShape(collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(),
                                collisionStream.readShort(), collisionStream.readShort(),
                                (byte) collisionStream.readUnsignedByte(), 
                                collisionStream.readShort(), false, rotation);
                        break;
                    case 12:
                        shapes[i] = makeFlatShape(collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(),
                                collisionStream.readShort(), rotation, (byte) collisionStream.readUnsignedByte());
                        break;
                    case 13:
                        shapes[i] = makeCornerShape(collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(),
                                collisionStream.readShort(), (short) 0, rotation, (byte) collisionStream.readUnsignedByte());
                        break;
                    case 14:
                        shapes[i] = makeCornerShape(collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(),
                                collisionStream.readShort(), (short) 2, rotation, (byte) collisionStream.readUnsignedByte());
                        break;
                    case 15:
                        shapes[i] = makeCornerShape(collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(),
                                collisionStream.readShort(), (short) 1, rotation, (byte) collisionStream.readUnsignedByte());
                        break;
                    case 16:
                        shapes[i] = makeCornerShape(collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(), collisionStream.readShort(),
                                collisionStream.readShort(), (short) 3, rotation, (byte) collisionStream.readUnsignedByte());
                        break;
                    default:
                        throw new Exception("!-!-! UNKNOWN BLOCK TYPE !-!-!");
                }
            }
            collisionStream.close();
            byteStream.close();
            return shapes;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Wraps Class.forName and turns a ClassNotFoundException into NoClassDefFoundError; used only
     * to fill referenceClass.
     */
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Cached Class object for java.lang.Class, filled on first use; its getResourceAsStream opens
     * the track and collision files.
     */
    public static Class referenceClass;

}
