/*
 * Startup builds the layer setup, loads saved settings, creates the nine scenes and the fonts, and
 * then registers resources with Debug. Textures and meshes take numbers from the shared counter
 * nextId, in order: four fixed textures, the contents of 18 track files, then the car meshes. The
 * static reader and textureIds pass state from loadTrack to the block parsers, so a mesh block
 * needs a texture block earlier in the same file. A failure inside one track file is swallowed
 * there, while other exceptions make load return false.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public final class TrackLoader {

    public static int carTexture;
    public static int carTexture2;
    private static DataInputStream reader;
    private static String path = "";
    private static int[] textureIds;
    private static int nextId;
    public static int track1Texture;
    public static int track2Texture;
    public static Class loaderClass;

    public static boolean load(final ScreenManager screenManager) {
        try {
            Debug.enabled = false;
            Game.rootLayer = Layer.createDefault();
            Game.layerManager = new LayerManager(Game.rootLayer);
            Game.layerManager.addList(true);
            Game.layerManager.addList(true);
            Game.layerManager.addList(true);
            Game.layerManager.addList(true);
            Game.initialize();
            Game.loadingBackground = ImageLoader.loadImage("/data/interface/interface176/pattern_loading5.png");
            Game.loadResources();
            // Saved values are loaded before commitSettings, so the settings that get applied are
            // the stored ones.
            SaveManager.load();
            Game.commitSettings();

            Game.scenes = new Scene[9];
            Game.scenes[0] = new MenuScene();
            Game.scenes[1] = new RaceScene();
            Game.scenes[2] = new GarageScene();
            Game.scenes[3] = new OptionsScene();
            Game.scenes[4] = new ResultScene();
            Game.scenes[5] = new LoadingScene();
            Game.scenes[6] = new IntroScene();
            Game.scenes[7] = new Menu();
            Game.scenes[8] = new CreditsScene();

            TextRenderer.setGraphics(Game.graphics);
            TextRenderer.addFont("/data/interface/interface176/font_small_ru.png", (byte) 2, 9, 16);
            TextRenderer.setFontColor(-2, 0);
            TextRenderer.setFontSpacing(12, 0);
            TextRenderer.setFontColor(-4, 0);
            Game.hud = new HudScreen(null);
            screenManager.setScreen(Game.hud);
            screenManager.requestState(Game.scenes[0]);

            // Ids start at 1: registerTextures gives track1Texture 1, track2Texture 2, carTexture
            // 3 and carTexture2 4, and track resources start at 5.
            nextId = 1;
            registerTextures();
            int trackIndex = 0;
            // Loads track files t1.w3t through t18.w3t in order.
            while (trackIndex < 18) {
                loadTrack(trackIndex++);
            }
            registerCars();
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    private static void loadTextures() {
        try {
        	
            // A texture block holds an unsigned-short count followed by that many UTF names; the
            // array is replaced for each block, so mesh indices refer to the most recent list.
            textureIds = new int[reader.readUnsignedShort()];

            for (int i = 0; i < textureIds.length; i++) {
            	
                path = reader.readUTF();
                path = "/data/v3/textures/" + path;
                // findId returns -1 for an unregistered path; a texture shared between tracks
                // keeps its first id and uses no new one.
                if ((textureIds[i] = Debug.findId(path)) == -1) {
                    Debug.register(nextId, path);
                    textureIds[i] = nextId++;
                }
            }
        } catch (final Exception e) {
        }
    }

    private static void loadMesh() {
        try {
            path = reader.readUTF();
            path = "/data/v3/meshes/" + path;
            final int textureIndex = reader.readUnsignedShort();

            // If the path and texture are new, four variants (plain, _b, _s, _s_b) take
            // consecutive ids; with nextId at 10 they get 10 to 13.
            if (Debug.findId(path, textureIds[textureIndex]) == -1) {
                Debug.register(nextId++, path, textureIds[textureIndex]);
                Debug.register(nextId++, path + "_b", textureIds[textureIndex]);
                Debug.register(nextId++, path + "_s", textureIds[textureIndex]);
                Debug.register(nextId++, path + "_s_b", textureIds[textureIndex]);
            }
        } catch (final Exception e) {
        }
    }

    private static void loadMeshes() {
        try {
            final int count = reader.readUnsignedShort();

            for (int i = 0; i < count; i++) {
                path = reader.readUTF();
                // Only the mesh named etc_start, ignoring case, gets blend mode 3; all others pass
                // -1.
                final int blendMode = path.equalsIgnoreCase("etc_start") ? 3 : -1;
                path = "/data/v3/meshes/" + path;
                // This flag is read only to keep the stream in step and is not used.
                reader.readBoolean();
                final int textureIndex = reader.readUnsignedShort();

                if (Debug.findId(path, textureIds[textureIndex]) == -1) {
                    Debug.registerMesh(nextId++, path, 8000, textureIds[textureIndex], blendMode);
                    // Each new mesh is registered twice with the same path: the second copy uses
                    // track2Texture when the first uses track1Texture, and carTexture2 for any
                    // other texture.
                    Debug.registerMesh(nextId++, path, 8000, textureIds[textureIndex] == track1Texture ? track2Texture : carTexture2, blendMode);
                }
            }
        } catch (final Exception ignored) {
        }
    }

    private static void loadTrack(final int trackIndex) {
        final String trackPath = "/data/v3/tracks/t" + (trackIndex + 1) + ".w3t";
        byte[] buffer = null;

        try {
            // The Class object for java.lang.Class is cached in loaderClass and used to open the
            // resource by its absolute path.
            InputStream stream = (loaderClass == null ? (loaderClass = classForName("java.lang.Class")) : loaderClass)
                .getResourceAsStream(trackPath);
            // The buffer is sized from available(), and readFully then needs that many bytes from
            // the stream.
            buffer = new byte[stream.available()];
            new DataInputStream(stream).readFully(buffer);
            stream.close();
            stream = new ByteArrayInputStream(buffer);
            reader = new DataInputStream(stream);
            // The first two bytes of a track file are skipped, so every file holds exactly three
            // tagged blocks after them.
            reader.skipBytes(2);
            
            for (int i = 0; i < 3; i++) {
            	
                switch (reader.readUnsignedByte()) {
                    case 1: loadMesh(); break;
                    case 2: loadTextures(); break;
                    case 3: loadMeshes(); break;
                    // An unknown block tag ends parsing of this file; the exception is caught
                    // below and loading moves on to the next track.
                    default: throw new Exception("!-!-! UNKNOWN BLOCK TYPE !-!-!");
                }
            }
            reader.close();
            stream.close();
            
        } catch (final Exception ignored) {
        }
        // Clearing the shared reader and calling the garbage collector drops this file's buffer
        // before the next track is read.
        reader = null;
        System.gc();
    }

    private static void registerCars() {
        for (int i = 1; i <= 4; i++) {
        	
            // Cars 1 and 2 use carTexture and cars 3 and 4 use carTexture2.
            final int texture = i <= 2 ? carTexture : carTexture2;
            Debug.registerMesh(nextId++, "/data/v3/meshes/car0" + i + "_back_left", 2000, texture, 3);
            Debug.registerMesh(nextId++, "/data/v3/meshes/car0" + i + "_back_right", 2000, texture, 3);
            Debug.registerMesh(nextId++, "/data/v3/meshes/car0" + i + "_base_left", 2000, texture, 3);
            Debug.registerMesh(nextId++, "/data/v3/meshes/car0" + i + "_base_right", 2000, texture, 3);
            Debug.registerMesh(nextId++, "/data/v3/meshes/car0" + i + "_front_left", 2000, texture, 3);
            Debug.registerMesh(nextId++, "/data/v3/meshes/car0" + i + "_front_right", 2000, texture, 3);
            Debug.registerMesh(nextId++, "/data/v3/meshes/car0" + i + "_hood", 2000, texture, 3);
            // (i - 1) % 2 + 1 maps cars 1–4 to tires 1, 2, 1, 2, so car03 and car04 reuse
            // car01_tire and car02_tire.
            Debug.registerMesh(nextId++, "/data/v3/meshes/car0" + ((i - 1) % 2 + 1) + "_tire", 2000, texture, 3);
        }
        // Shadow and exhaust are registered once per car texture; the backlights use a separate
        // mesh for carTexture2.
        Debug.registerMesh(nextId++, "/data/v3/meshes/car_shadow", 2000, carTexture, 2);
        Debug.registerMesh(nextId++, "/data/v3/meshes/car_shadow", 2000, carTexture2, 2);
        Debug.registerMesh(nextId++, "/data/v3/meshes/car_exhaust", 2000, carTexture, 3);
        Debug.registerMesh(nextId++, "/data/v3/meshes/car_exhaust", 2000, carTexture2, 3);
        Debug.registerMesh(nextId++, "/data/v3/meshes/car_backlights", 2000, carTexture, 3);
        Debug.registerMesh(nextId++, "/data/v3/meshes/car_backlights2", 2000, carTexture2, 3);
    }

    private static void registerTextures() {
        track1Texture = nextId++;
        track2Texture = nextId++;
        Debug.register(track1Texture, "/data/v3/textures/textur01");
        Debug.register(track2Texture, "/data/v3/textures/textur02");
        carTexture = nextId++;
        carTexture2 = nextId++;
        Debug.register(carTexture, "/data/v3/textures/cars");
        Debug.register(carTexture2, "/data/v3/textures/cars2");
    }

    /**
     * Turns the checked ClassNotFoundException into an error so callers need no catch.
     */
    private static Class classForName(final String className) {
        try {
            return Class.forName(className);
        } catch (final ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
