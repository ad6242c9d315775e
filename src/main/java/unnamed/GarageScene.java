package unnamed;

/**
 * Before a stage: the car of the coming stage stands on the stage's terrain, seen by a still camera,
 * under a page with its name, Start (the race music, then the race) and Back (to the menu).
 */
public final class GarageScene extends Scene {

    /** How far in front of the camera the car stands. */
    private static final int CAR_DISTANCE = 1000;

    TrackScene scene;
    private StateMachine pages;
    private long lastTime;
    private long frameTime;

    public final void start() {
        // in a rally the car keeps its damage from stage to stage; a new CarModel clears it
        float[] damage = CarModel.getWheelLoads();
        scene = new TrackScene(Game.stage % 9 / 3, new CarModel(Game.getCar(Game.stage)), false, 0);
        scene.car.update(Game.currentPhase == 2 && damage != null ? damage : new float[4]);
        scene.update(0L);
        Transform view = Game.layerManager.root.localTransform;
        Vector3D at = view.getTranslation();
        Vector3D back = view.getAxisZ();
        Vector3D size = scene.car.bounds;
        scene.car.group.setPosition(at.x - (back.x * CAR_DISTANCE >> 12) - (size.x >> 1),
                at.y - (back.y * CAR_DISTANCE >> 12) - (size.y >> 1), at.z - (back.z * CAR_DISTANCE >> 12) - (size.z >> 1));

        pages = new StateMachine();
        Screen drive = new NavigationStep(Game.musicVolume, true);
        Game.hud.setListener(ResultScene.addPage(pages, StringTable.getString(70) + " " + (Game.stage % 9 + 1), new Widget[] {
            new IconTextItem(null, Game.getCar(Game.stage)), new TextRow(drive, 9)
        }, new OpenMenu(), 9, drive));
        pages.setState(0);
        lastTime = System.currentTimeMillis();
    }

    public final void update() {
        long now = System.currentTimeMillis();
        frameTime = now - lastTime;
        lastTime = now;
        scene.update(frameTime);
    }

    public final void draw() {
        scene.render(frameTime);
        pages.update(frameTime);
    }

    public final void exit() {
        scene.release();
    }

    public final void keyPressed(int key) {
        MenuScene.press(pages, key);
    }

    /** Back: to the coming stage's page of the rally, or to the time attack's stage list. */
    private static final class OpenMenu extends Screen {
        public final void run() {
            ResultScene.openMenu(Game.currentPhase == 2 ? 12 : 7 + Game.stage / 9);
        }
    }
}
