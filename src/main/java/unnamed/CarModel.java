/*
 * Assembles a car from mesh nodes (seven body parts, four tires, exhaust and backlights) under one
 * container node, and turns per-wheel load values into damage levels that pick each body part's
 * animation frame. Loads go from setWheelLoads into the static wheelLoads array. computeDamage
 * turns them into damage[0..3], deriveDamage fills damage[4..7], and refreshBodyParts shows the
 * matching frames; update runs this chain in that order. updateCrashState compares old and new
 * rear loads to set crashing, and updateHood combines that flag with damage[4] to swing the hood
 * open. wheelLoads and hood are static, so every instance shares them.
 */
package unnamed;

public class CarModel
{
	public ContainerNode group;

	public SceneNode[] tires;

	public SceneNode exhaust;

	public SceneNode backlights;

	public SceneNode[] bodyParts;

	public static final short[] hoodClosedPos = { 29, 108, 309 };

	public static final short[] hoodOpenPos = { 29, 100, 326 };

	private static final short[] smallCarSize =
	{ 226, 
			150, 
			460 };

	private static final short[] largeCarSize =
	{ 230, 
			150, 
			490 };

	public Vector3D bounds;

	/**
	 * Eight levels: 0–3 come from the four wheel loads, and 4–7 are pairwise FixedMath.min values
	 * built by deriveDamage.
	 */
	public byte[] damage;

	/**
	 * Created anew by every constructor call, which replaces the array any earlier car was using.
	 */
	public static float[] wheelLoads;

	/**
	 * Level at which body parts switch to heavy-damage handling; it is not final, so changing it
	 * affects every car and the hood angle formula.
	 */
	public static byte damageThreshold = 6;

	public static SceneNode hood;

	public boolean hasBody;

	public boolean large;

	public boolean crashing;

	static
	{
		new Vector3D();
	}

	public CarModel(byte carId)
	{
		// The id becomes 1-based for mesh names: input 0 loads car01 meshes, and input 2 loads
		// car03 meshes and counts as large.
		carId++;
		hasBody = true;
		large = carId > 2 ? true : false;

		if (!large)
			bounds = new Vector3D(smallCarSize[0], smallCarSize[1], smallCarSize[2]);
		else
			bounds = new Vector3D(largeCarSize[0], largeCarSize[1], largeCarSize[2]);

		// hasBody was just set true, so this branch always runs and group exists before the tires
		// are added below.
		if (hasBody)
		{
			bodyParts = new SceneNode[7];
			bodyParts[0] = Debug.createNode(Debug.findId("/data/v3/meshes/car0" + carId + "_front_left"));
			bodyParts[1] = Debug.createNode(Debug.findId("/data/v3/meshes/car0" + carId + "_front_right"));
			bodyParts[2] = Debug.createNode(Debug.findId("/data/v3/meshes/car0" + carId + "_base_left"));
			bodyParts[3] = Debug.createNode(Debug.findId("/data/v3/meshes/car0" + carId + "_base_right"));
			bodyParts[4] = Debug.createNode(Debug.findId("/data/v3/meshes/car0" + carId + "_back_left"));
			bodyParts[5] = Debug.createNode(Debug.findId("/data/v3/meshes/car0" + carId + "_back_right"));

			bodyParts[6] = Debug.createNode(Debug.findId("/data/v3/meshes/car0" + carId + "_hood"));

			if (!large)
				bodyParts[6].setPosition(hoodClosedPos[0], hoodClosedPos[1], hoodClosedPos[2]);
			else
				bodyParts[6].setPosition(hoodOpenPos[0], hoodOpenPos[1], hoodOpenPos[2]);

			hood = Debug.createNode(Debug.findId("/data/v3/meshes/car0" + carId + "_hood"));
			hood.setRotationOrder((short) 2);
			hood.visible = true;

			group = new ContainerNode();
			for (int i = 0; i < bodyParts.length; i++)
			{
				bodyParts[i].setPosition(0, large ? 0 : 20, 0);
				group.addChild(bodyParts[i]);
			}
		}

		tires = new SceneNode[4];
		for (int i = 0; i < tires.length; i++)
		{
			// Tire meshes alternate between two sets: cars 1 and 3 use car01_tire, and cars 2 and
			// 4 use car02_tire.
			tires[i] = Debug.createNode(Debug.findId("/data/v3/meshes/car0" + (((carId - 1) % 2) + 1) + "_tire", large ? TrackLoader.carTexture2
					: TrackLoader.carTexture));
			tires[i].setRotationOrder((short) 2);
		}

		int xPos = carId <= 2 ? 206 : 208;
		int zPos = carId <= 2 ? 96 : 116;
		int zPos2 = carId <= 2 ? 358 : 384;

		// Tires 0 and 3 sit at x 22 and tires 1 and 2 at xPos; tires 0 and 1 share zPos and tires
		// 2 and 3 share zPos2 (for car 1, z is 96 and 358).
		tires[1].setPosition(xPos, 36, zPos);
		tires[0].setPosition(22, 36, zPos);
		tires[2].setPosition(xPos, 36, zPos2);
		tires[3].setPosition(22, 36, zPos2);

		for (int i = 0; i < tires.length; i++)
			group.addChild(tires[i]);

		exhaust = Debug.createNode(Debug.findId("/data/v3/meshes/car_exhaust", large ? TrackLoader.carTexture2 : TrackLoader.carTexture));
		backlights = Debug.createNode(Debug.findId("/data/v3/meshes/" + (large ? "car_backlights2" : "car_backlights")));

		group.addChild(exhaust);
		group.addChild(backlights);

		wheelLoads = new float[4];
		damage = new byte[8];

		group.setPosition(0, 0, 0);
		group.showFrame(0);

		crashing = false;
	}

	public static float totalLoad()
	{
		// Sums all four loads and caps the result at 100; for example, 30, 30, 30 and 20 give 110,
		// which is returned as 100.
		float loadTotal = 0.0f;

		for (int i = 0; i < wheelLoads.length; i++)
			loadTotal += wheelLoads[i];

		if (loadTotal > 100.0f)
			loadTotal = 100.0f;

		return loadTotal;
	}

	public static float[] getWheelLoads()
	{
		// Returns the shared array itself, so a caller writing into it changes the loads for every
		// car.
		return wheelLoads;
	}

	public static void setWheelLoads(float[] newLoads)
	{
		// Copies the first four entries, so newLoads must hold at least four; a constructor must
		// have run so that wheelLoads exists.
		for (int i = 0; i < wheelLoads.length; i++)
			wheelLoads[i] = newLoads[i];
	}

	public final void updateCrashState(float[] newLoads)
	{
		// Takes FixedMath.min of the two rear-wheel load drops (old minus new, divided by 3) and
		// sets crashing when it is below damageThreshold; call this before setWheelLoads
		// overwrites the old loads.
		crashing = (byte) FixedMath.min((byte) (int) ((wheelLoads[2] - newLoads[2]) / 3.0f), (byte) (int) ((wheelLoads[3] - newLoads[3]) / 3.0f)) < damageThreshold;
	}

	public final void updateHood()
	{
		if (hasBody)
		{
			// The hood shows only while crashing and while the rear pair's level reaches the
			// threshold; otherwise it is hidden.
			if (damage[4] >= damageThreshold && crashing)
			{
				// With the default threshold of 6 this is 924 / 4 = 231 per level, so a damage[4]
				// of 8 gives an X rotation of -(8 + 1 - 6) * 231 = -693.
				int hoodRange = (int) (924f / ((10) - damageThreshold));

				((Action) bodyParts[6]).type = 4;
				bodyParts[6].visible = true;
				bodyParts[6].setRotation(-((damage[4] + 1 - damageThreshold) * hoodRange), 0, 0);

				if (large)
					bodyParts[6].setPosition(hoodOpenPos[0], hoodOpenPos[1], hoodOpenPos[2]);
				else
					bodyParts[6].setPosition(hoodClosedPos[0], hoodClosedPos[1], hoodClosedPos[2]);

			}
			else
			{
				((Action) bodyParts[6]).type = 3;
				bodyParts[6].visible = false;
			}
		}
	}

	public final void restoreDamage(byte[] storedDamage)
	{
		// Only damage[0..3] are copied; the four derived levels are recomputed rather than read
		// from storedDamage.
		for (int i = 0; i < wheelLoads.length; i++)
			damage[i] = storedDamage[i];

		deriveDamage();
		refreshBodyParts();
	}

	public final void computeDamage()
	{
		for (int i = 0; i < wheelLoads.length; i++)
		{
			// Front wheels 0 and 1 are divided by 1.5 and rear wheels by 3, then capped at 9: a
			// load of 12 gives 8 on wheel 0 and 4 on wheel 2.
			damage[i] = (byte) (wheelLoads[i] / (i == 0 || i == 1 ? 1.5f : 3.0f));
			damage[i] = damage[i] > 9 ? (byte) 9 : damage[i];
		}

		deriveDamage();
	}

	private void deriveDamage()
	{
		damage[4] = (byte) (FixedMath.min(damage[2], damage[3]));
		damage[5] = (byte) (FixedMath.min(damage[1], damage[0]));
		damage[6] = (byte) (FixedMath.min(damage[2], damage[1]));
		damage[7] = (byte) (FixedMath.min(damage[3], damage[0]));
	}

	private void refreshBodyParts()
	{
		if (hasBody)
		{
			// When one side's level reaches the threshold, the other side's frame is limited by
			// FixedMath.min with the threshold.
			if (damage[2] >= damageThreshold)
			{
				bodyParts[0].showFrame(damage[2]);
				bodyParts[1].showFrame(FixedMath.min(damage[3], damageThreshold));
			}
			else
			{
				if (damage[3] >= damageThreshold)
				{
					bodyParts[1].showFrame(damage[3]);
					bodyParts[0].showFrame(FixedMath.min(damage[2], damageThreshold));
				}
				else
				{
					bodyParts[0].showFrame(damage[2]);
					bodyParts[1].showFrame(damage[3]);
				}
			}

			// Parts 2 and 3 use the cross pairs damage[6] and damage[7], while the back parts
			// follow wheels 1 and 0.
			bodyParts[2].showFrame(damage[6]);
			bodyParts[3].showFrame(damage[7]);

			bodyParts[4].showFrame(damage[1]);
			bodyParts[5].showFrame(damage[0]);
		}
	}

	public void updateRacing(int step, int time)
	{
		refreshBodyParts();
	}

	public void addToScene()
	{
		Game.layerManager.attach(group);
	}

	public void update(float[] newLoads)
	{
		// Returns the hood to hidden and unrotated at its rest position, undoing any pose set by
		// updateHood.
		if (hasBody)
		{
			bodyParts[6].visible = false;
			bodyParts[6].setRotation(0, 0, 0);

			if (!large)
				bodyParts[6].setPosition(hoodClosedPos[0], hoodClosedPos[1], hoodClosedPos[2]);
			else
				bodyParts[6].setPosition(hoodOpenPos[0], hoodOpenPos[1], hoodOpenPos[2]);
		}

		exhaust.visible = false;
		backlights.visible = false;

		// Loads must be stored before computeDamage reads them, and frames are refreshed only
		// after the damage levels are derived.
		setWheelLoads(newLoads);
		computeDamage();
		refreshBodyParts();
	}

	public static Action createShadow()
	{
		// Static and independent of any instance; the texture depends only on the winter-rally
		// check.
		return Debug.createNode(Debug.findId("/data/v3/meshes/car_shadow", Game.isWinterRally() ? TrackLoader.carTexture : TrackLoader.carTexture2));
	}

	public final void spinTires(int gear, int speedValue, int multiplier)
	{
		int i, max;
		for (i = 0, max = tires.length; i < max; i++)
		{
			// The spin per call is (gear >> 1) * multiplier; for example, gear 5 with multiplier 3
			// rotates by 6.
			tires[i].rotate((gear >> 1) * multiplier, 0, 0); // spin tire

			// The Y angle becomes speedValue * 0.75, truncated, and reading back the X angle keeps
			// the spin just applied.
			if (i == 2 || i == 3) // these two tires also turn with the steering value
				tires[i].setRotation(tires[i].localTransform.getAngleX(), (int) (speedValue * 0.75f), 0);
		}
	}

	public void release()
	{
		// wheelLoads and hood are static, so releasing one car clears them for all cars; a new
		// CarModel must be built before the static load methods are used again.
		for (int i = 0; i < tires.length; i++)
			tires[i] = null;
		tires = null;
		group = null;
		bounds = null;
		if (hasBody)
		{
			for (int i = 0; i < bodyParts.length; i++)
				bodyParts[i] = null;

			bodyParts = null;
		}
		damage = null;
		wheelLoads = null;
		hood = null;
		exhaust = null;
		backlights = null;
	}
}
