package unnamed;

/**
 * The resource registry: textures and meshes by id. A texture entry is a path; a mesh entry is
 * a path with its texture, bounding radius and draw list (-1 keeps the default list). The same
 * mesh path may be registered once per texture. Textures load once, on first use.
 */
public final class Debug {

    /** prints loading messages */
    public static boolean enabled;

    /** radius given to a mesh registered without one (a sky box): it is never culled */
    private static final int UNBOUNDED_RADIUS = 1 << 24;

    /**
     * Parallel arrays indexed by id. They always grow together, so all of them have the same
     * length.
     */
    private static String[] paths = new String[0];
    private static int[] textureIds = new int[0];
    private static int[] radii = new int[0];
    private static int[] modes = new int[0];
    private static Stage[] textures = new Stage[0];

    /** Registers a texture (path without extension). */
    public static void register(int id, String texturePath) {
        // Radius 0 and texture -1 mark a plain texture entry.
        store(id, texturePath, 0, -1, -1);
    }

    /** Registers a mesh drawn with a texture. */
    public static void register(int id, String meshPath, int textureId) {
        store(id, meshPath, UNBOUNDED_RADIUS, textureId, -1);
    }

    public static void registerMesh(int id, String meshPath, int radius, int textureId, int mode) {
        store(id, meshPath, radius, textureId, mode);
    }

    private static void store(int id, String path, int radius, int textureId, int mode) {
        if (id >= paths.length) {
            // Grows to twice the id plus one, so rising ids copy rarely. For example, id 5 in an
            // empty registry gives 11 slots. A negative id throws.
            int size = id * 2 + 1;
            String[] newPaths = new String[size];
            System.arraycopy(paths, 0, newPaths, 0, paths.length);
            paths = newPaths;
            textureIds = grow(textureIds, size);
            radii = grow(radii, size);
            modes = grow(modes, size);
            Stage[] newTextures = new Stage[size];
            System.arraycopy(textures, 0, newTextures, 0, textures.length);
            textures = newTextures;
        }
        // Registering an id again overwrites its entry, but a texture already loaded under that id
        // stays cached.
        paths[id] = path;
        textureIds[id] = textureId;
        radii[id] = radius;
        modes[id] = mode;
    }

    private static int[] grow(int[] values, int size) {
        int[] newValues = new int[size];
        System.arraycopy(values, 0, newValues, 0, values.length);
        return newValues;
    }

    /** The id first registered for a path, -1 if none. */
    public static int findId(String path) {
        for (int id = 0; id < paths.length; id++) {
            // An unused slot holds null, which never matches. The path itself must not be null.
            if (path.equals(paths[id])) {
                return id;
            }
        }
        return -1;
    }

    /** The id of a mesh path registered with a texture, -1 if none. */
    public static int findId(String path, int textureId) {
        for (int id = 0; id < paths.length; id++) {
            if (textureIds[id] == textureId && path.equals(paths[id])) {
                return id;
            }
        }
        return -1;
    }

    /** A new node showing the mesh registered under id, with its texture. */
    public static Action createNode(int id) {
        // The id must name a mesh entry, and its texture id must itself be registered as a
        // texture.
        Action node = Action.createMesh(paths[id], radii[id]);
        node.render(loadTexture(textureIds[id]));
        if (modes[id] != -1) {
            node.type = modes[id];
        }
        return node;
    }

    /** The texture registered under id. */
    public static Stage loadTexture(int id) {
        // Loaded on first use and cached for every later call.
        if (textures[id] == null) {
            textures[id] = Stage.create(new String[] { paths[id] });
        }
        return textures[id];
    }
}
