/*
 * Builds one of three fixed terrain backdrops as a scene graph seen through a camera that either
 * sweeps back and forth or holds a fixed tilt, with snow or rain and an optional car and overlay
 * on top. The no-argument constructor picks the winter look, weather, track and sweep direction at
 * random. The other constructor takes the track, car, activity and starting heading from the
 * caller, and the winter look from the winter-rally check. Both finish in buildTrack, which makes
 * the camera the layer manager's root and loads the meshes. Each frame, update moves the camera
 * and advances the effects, render attaches and draws everything, and release drops the
 * references.
 */
package unnamed;

public final class TrackScene
{
	private ContainerNode scene;

	/**
	 * Clear-sky variant; render attaches it or overcastSkybox each frame depending on
	 * Game.isOvercast(Game.weather).
	 */
	private SceneNode skybox;

	private SceneNode overcastSkybox;

	private BoundingBody view;

	/**
	 * Snow particles in winter and rain otherwise; painted only in overcast weather other than
	 * weather 1.
	 */
	private Effect effects;

	public Action overlay;

	private boolean winter;

	/**
	 * Current sweep direction along heading, flipped by update at each end of the range.
	 */
	private boolean rising;

	/**
	 * When false, the camera stops sweeping and holds a fixed X rotation of -100 at heading.value.
	 */
	private boolean active;



	/**
	 * Texture id passed with each track mesh: track2Texture in winter and track1Texture otherwise.
	 */
	private int materialMode;

	/**
	 * Values 0, 1 and 2 each select a mesh set and a camera position; any other value gives an
	 * empty scene.
	 */
	private int trackId;

	private EasedRange heading;

	/**
	 * Attached each frame when non-null; release only drops this reference.
	 */
	public CarModel car;

	public TrackScene()
	{
		// Seeding from the clock makes the random backdrop differ between runs.
		Game.random.setSeed(System.currentTimeMillis());
		if (Game.hasFlag(2)) // the winter backdrop is only picked at random when flag 2 is set
			winter = (Game.random.nextInt(2) == 0) ? true : false;
		else
			winter = false;

		// Four weather values, 0 to 3; render shows precipitation only for overcast values other
		// than 1.
		Game.weather = (byte) (Game.random.nextInt(4));

		trackId = Game.random.nextInt(3);

		heading = new EasedRange(0, 4096);

		// random initial direction of the camera sweep
		if ((Game.random.nextInt(2) == 0))
		{
			rising = true;
			heading.setFull(false);
		}
		else
		{
			rising = false;
			heading.setFull(true);
		}

		active = true;

		buildTrack();
	}

	public TrackScene(int trackId, CarModel car, boolean active, int firstHeading)
	{
		this.car = car;
		// Unlike the default constructor, this one takes the winter look from the game mode and
		// always starts the sweep rising.
		winter = Game.isWinterRally() ? true : false;
		this.trackId = trackId;
		this.active = active;
		this.heading = new EasedRange(firstHeading, 4096);
		rising = true;
		heading.setFull(false);

		buildTrack();
	}

	private void buildTrack()
	{
		scene = new ContainerNode();
		// The camera is created first and made the layer manager's root, so update and render can
		// position and draw it.
		view = BoundingBody.createBody(Game.screenWidth, Game.screenHeight, 768, 100, 16384);
		Game.layerManager.setRoot(view);

		if (winter)
			effects = new ParticleField(Game.screenWidth, Game.screenHeight, ImageLoader.scaleX(50));
		else
			effects = new RainEffect(Game.screenWidth, Game.screenHeight, ImageLoader.scaleX(100));

		materialMode = (winter ? TrackLoader.track2Texture : TrackLoader.track1Texture);

		SceneNode piece1, piece2, piece3, piece4, piece5, piece6, piece7, piece8, piece9, piece10, piece11, piece12;
		// Road pieces along a track are spaced 4096 apart on one axis; the _t, extr_ and house_
		// meshes sit at the same position and yaw as their base piece.
		switch (trackId)
		{
		case 0:
			skybox = Debug.createNode(Debug.findId("/data/v3/meshes/ter01_skybox" + ((winter) ? "_s" : "")));
			overcastSkybox = Debug.createNode(Debug.findId("/data/v3/meshes/ter01_skybox" + ((winter) ? "_s" : "") + "_b"));

			piece1 = Debug.createNode(Debug.findId("/data/v3/meshes/ter01_w_curve_small_left", materialMode));
			piece1.setRotation(0, 0, 0);
			piece1.setPosition(100352, 0, 26624);
			scene.addChild(piece1);

			piece2 = Debug.createNode(Debug.findId("/data/v3/meshes/ter01_straight2wald", materialMode));
			piece2.setRotation(0, 2048, 0);
			piece2.setPosition(96256, 0, 26624);
			scene.addChild(piece2);

			piece3 = Debug.createNode(Debug.findId("/data/v3/meshes/ter01_straight_h", materialMode));
			piece3.setRotation(0, 2048, 0);
			piece3.setPosition(92160, 0, 26624);
			scene.addChild(piece3);

			piece4 = Debug.createNode(Debug.findId("/data/v3/meshes/ter01_straight_h_t", materialMode));
			piece4.setRotation(0, 2048, 0);
			piece4.setPosition(92160, 0, 26624);
			scene.addChild(piece4);

			piece5 = Debug.createNode(Debug.findId("/data/v3/meshes/ter01_curve_large_right", materialMode));
			piece5.setRotation(0, 1024, 0);
			piece5.setPosition(88064, 0, 26624);
			scene.addChild(piece5);

			piece6 = Debug.createNode(Debug.findId("/data/v3/meshes/ter01_curve_large_right_t", materialMode));
			piece6.setRotation(0, 1024, 0);
			piece6.setPosition(88064, 0, 26624);
			scene.addChild(piece6);

			piece7 = Debug.createNode(Debug.findId("/data/v3/meshes/ter01_kornfeld", materialMode));
			piece7.setRotation(0, -1024, 0);
			piece7.setPosition(94678, 110, 22468);
			scene.addChild(piece7);

			piece8 = Debug.createNode(Debug.findId("/data/v3/meshes/ter01_haus_a", materialMode));
			piece8.setRotation(0, -1877, 0);
			piece8.setPosition(88600, 110, 23900);
			scene.addChild(piece8);

			piece9 = Debug.createNode(Debug.findId("/data/v3/meshes/ter01_haus_b", materialMode));
			piece9.setRotation(0, 603, 0);
			piece9.setPosition(85500, 110, 26630);
			scene.addChild(piece9);

			piece10 = Debug.createNode(Debug.findId("/data/v3/meshes/ter01_wald_le", materialMode));
			piece10.setRotation(0, -1024, 0);
			piece10.setPosition(95000, 0, 20400);
			scene.addChild(piece10);

			piece11 = Debug.createNode(Debug.findId("/data/v3/meshes/ter01_wald_ri", materialMode));
			piece11.setRotation(0, -1024, 0);
			piece11.setPosition(96000, 0, 32000);
			scene.addChild(piece11);

			piece12 = Debug.createNode(Debug.findId("/data/v3/meshes/ter01_wald_ri", materialMode));
			piece12.setRotation(0, -1024, 0);
			piece12.setPosition(98300, 0, 39300);
			scene.addChild(piece12);

			break;
		case 2:
			// Only track 2 calls heading.reset, and it runs after the constructor has already
			// built heading.
			heading.reset(1500, 3200);
			skybox = Debug.createNode(Debug.findId("/data/v3/meshes/ter03_skybox" + ((winter) ? "_s" : "")));
			overcastSkybox = Debug.createNode(Debug.findId("/data/v3/meshes/ter03_skybox" + ((winter) ? "_s" : "") + "_b"));

			piece1 = Debug.createNode(Debug.findId("/data/v3/meshes/ter03_curve_02_asphalt_large", materialMode));
			piece1.setRotation(0, -1024, 0);
			piece1.setPosition(-2048, 768, 10240);
			scene.addChild(piece1);

			piece2 = Debug.createNode(Debug.findId("/data/v3/meshes/ter03_straight_up-down_02_asphalt", materialMode));
			piece2.setRotation(0, 1024, 0);
			piece2.setPosition(-2048, 768, 6144);
			scene.addChild(piece2);

			piece3 = Debug.createNode(Debug.findId("/data/v3/meshes/ter03_straight_up-down_04_asphalt", materialMode));
			piece3.setRotation(0, 1024, 0);
			piece3.setPosition(-2048, 256, 2048);
			scene.addChild(piece3);

			piece4 = Debug.createNode(Debug.findId("/data/v3/meshes/ter03_curve_01_asphalt_small", materialMode));
			piece4.setRotation(0, 1024, 0);
			piece4.setPosition(-2048, -256, -2048);
			scene.addChild(piece4);

			piece5 = Debug.createNode(Debug.findId("/data/v3/meshes/ter03_curve_01_asphalt_small", materialMode));
			piece5.setRotation(0, 0, 0);
			piece5.setPosition(2048, -256, -2048);
			scene.addChild(piece5);

			piece6 = Debug.createNode(Debug.findId("/data/v3/meshes/ter03_straight_up-down_02_asphalt", materialMode));
			piece6.setRotation(0, -1024, 0);
			piece6.setPosition(2048, -256, 2048);
			scene.addChild(piece6);

			piece7 = Debug.createNode(Debug.findId("/data/v3/meshes/ter03_straight_up-down_05_asphalt", materialMode));
			piece7.setRotation(0, -1024, 0);
			piece7.setPosition(2048, -768, 6144);
			scene.addChild(piece7);

			piece8 = Debug.createNode(Debug.findId("/data/v3/meshes/ter03_curve_02_asphalt_small", materialMode));
			piece8.setRotation(0, -2048, 0);
			piece8.setPosition(2048, -1280, 10240);
			scene.addChild(piece8);

			piece9 = Debug.createNode(Debug.findId("/data/v3/meshes/ter03_curve_02_asphalt_small", materialMode));
			piece9.setRotation(0, -1024, 0);
			piece9.setPosition(6144, -1280, 10240);
			scene.addChild(piece9);

			break;
		case 1:
			skybox = Debug.createNode(Debug.findId("/data/v3/meshes/ter02_skybox" + ((winter) ? "_s" : "")));
			overcastSkybox = Debug.createNode(Debug.findId("/data/v3/meshes/ter02_skybox" + ((winter) ? "_s" : "") + "_b"));

			piece1 = Debug.createNode(Debug.findId("/data/v3/meshes/ter02_extr_hill_04_serp", materialMode));
			piece1.setRotation(0, 2048, 0);
			piece1.setPosition(92160, -1536, 75776);
			scene.addChild(piece1);

			piece2 = Debug.createNode(Debug.findId("/data/v3/meshes/ter02_hill_04_serp", materialMode));
			piece2.setRotation(0, 2048, 0);
			piece2.setPosition(92160, -1536, 75776);
			scene.addChild(piece2);

			piece3 = Debug.createNode(Debug.findId("/data/v3/meshes/ter02_hill_05_serp", materialMode));
			piece3.setRotation(0, 2048, 0);
			piece3.setPosition(92160, -1536, 79872);
			scene.addChild(piece3);

			piece4 = Debug.createNode(Debug.findId("/data/v3/meshes/ter02_hill_06_serp", materialMode));
			piece4.setRotation(0, 1024, 0);
			piece4.setPosition(96256, -1536, 79872);
			scene.addChild(piece4);

			piece5 = Debug.createNode(Debug.findId("/data/v3/meshes/ter02_hill_07_serp", materialMode));
			piece5.setRotation(0, 2048, 0);
			piece5.setPosition(100352, -2048, 79872);
			scene.addChild(piece5);

			piece6 = Debug.createNode(Debug.findId("/data/v3/meshes/ter02_extr_hill_07_serp", materialMode));
			piece6.setRotation(0, 2048, 0);
			piece6.setPosition(100352, -2048, 79872);
			scene.addChild(piece6);

			piece7 = Debug.createNode(Debug.findId("/data/v3/meshes/ter02_hill_02_serp", materialMode));
			piece7.setRotation(0, 2048, 0);
			piece7.setPosition(100352, -2048, 83968);
			scene.addChild(piece7);

			piece8 = Debug.createNode(Debug.findId("/data/v3/meshes/ter02_house_hill_02_serp", materialMode));
			piece8.setRotation(0, 2048, 0);
			piece8.setPosition(100352, -2048, 83968);
			scene.addChild(piece8);

			piece9 = Debug.createNode(Debug.findId("/data/v3/meshes/ter02_extr_hill_02_serp", materialMode));
			piece9.setRotation(0, 2048, 0);
			piece9.setPosition(100352, -2048, 83968);
			scene.addChild(piece9);

			piece10 = Debug.createNode(Debug.findId("/data/v3/meshes/ter02_hill_03_serp", materialMode));
			piece10.setRotation(0, -1024, 0);
			piece10.setPosition(96256, -2048, 83968);
			scene.addChild(piece10);

			piece11 = Debug.createNode(Debug.findId("/data/v3/meshes/ter02_extr_hill_03_serp", materialMode));
			piece11.setRotation(0, -1024, 0);
			piece11.setPosition(96256, -2048, 83968);
			scene.addChild(piece11);

			piece12 = Debug.createNode(Debug.findId("/data/v3/meshes/ter02_hill_04_serp", materialMode));
			piece12.setRotation(0, 2048, 0);
			piece12.setPosition(92160, -2560, 83968);
			scene.addChild(piece12);

			// piece1 to piece4 are reused for a second row; the earlier nodes remain in the scene
			// because addChild already holds them.
			piece1 = Debug.createNode(Debug.findId("/data/v3/meshes/ter02_extr_hill_04_serp", materialMode));
			piece1.setRotation(0, 2048, 0);
			piece1.setPosition(92160, -2560, 83968);
			scene.addChild(piece1);

			piece2 = Debug.createNode(Debug.findId("/data/v3/meshes/ter02_house_hill_04_serp", materialMode));
			piece2.setRotation(0, 2048, 0);
			piece2.setPosition(92160, -2560, 83968);
			scene.addChild(piece2);

			piece3 = Debug.createNode(Debug.findId("/data/v3/meshes/ter02_hill_05_serp", materialMode));
			piece3.setRotation(0, 2048, 0);
			piece3.setPosition(92160, -2560, 88064);
			scene.addChild(piece3);

			piece4 = Debug.createNode(Debug.findId("/data/v3/meshes/ter02_hill_06_serp", materialMode));
			piece4.setRotation(0, 1024, 0);
			piece4.setPosition(96256, -2560, 88064);
			scene.addChild(piece4);

			break;
		// Any other trackId leaves skybox, overcastSkybox and the scene empty.
		default:
			break;
		}
	}

	public final void update(long delta)
	{
		// sweep the camera back and forth between the range bounds
		if (active)
		{
			// The direction flips on the call that finds the end of the range reached, so heading
			// does not move on that call.
			if (rising)
			{
				// Each step is delta * 0.075, truncated: a delta of 40 moves 3 units, and any
				// delta below 14 moves nothing.
				if (heading.value < heading.getEnd())
					heading.advance((int) (delta * 0.075f));
				else
					rising = false;
			}
			else
			{
				if (heading.value > heading.start)
					heading.retreat((int) (delta * 0.075f));
				else
					rising = true;
			}

			view.setRotation(0, heading.value, 0);
		}
		else
		{
			// The rotation order is set on every inactive frame before the fixed -100 X rotation
			// is applied with the current heading.
			view.setRotationOrder((short) 2);
			view.setRotation(-100, heading.value, 0); 
		}
		// place the camera for the chosen track
		if (trackId == 0)
			view.setPosition(93606, 157, 26273);

		// Each camera position sits among that track's pieces; for example, track 1 is at x 93489,
		// between the pieces at 92160 and 96256.
		if (trackId == 1)
			view.setPosition(93489, -1400, 78530);

		if (trackId == 2)
			view.setPosition(-1523, -157, -590);

		// The local weather effect and the global Effects system advance with the same delta on
		// each update.
		effects.setValue(0);
		effects.update(delta);
		Effects.update(delta, 0L, 0);
	}

	public final void render(long delta)
	{
		// The background is filled with a weather-dependent colour before the root layer draws, so
		// it shows wherever nothing covers it.
		Game.graphics.setColor(StageData.pickColor(Game.isOvercast(Game.weather)));
		Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);

		Game.rootLayer.draw(Game.graphics);

		// With Effects disabled, no skybox is attached and the screen is filled white, over what
		// rootLayer drew.
		if (Effects.isEnabled())
			Game.layerManager.attach(Game.isOvercast(Game.weather) ? overcastSkybox : skybox);
		else
		{
			Game.graphics.setColor(0xFFFFFF);
			Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		}

		// The scene, overlay and car are attached anew every frame before layerManager.update
		// runs.
		Game.layerManager.attach(scene);

		if (overlay != null)
			Game.layerManager.attach(overlay);

		if (car != null)
			car.addToScene();

		Game.layerManager.update(delta);
		Game.rootLayer.drawOverlay(Game.graphics);

		// Precipitation is painted last, over the scene and overlay, and only when the weather is
		// overcast and not 1.
		if (Game.isOvercast(Game.weather) && Game.weather != 1)
			effects.paint(Game.graphics);
	}

	public final void release()
	{
		scene = null;
		skybox = null;
		overcastSkybox = null;
		view = null;
		heading = null;
		// The effect is reset before its reference is dropped; the car's own release is not called
		// here.
		if (effects != null)
			effects.reset();

		effects = null;
		car = null;
		overlay = null;
	}
}
