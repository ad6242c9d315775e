/*
 * Drives the player's car on top of CarModel. A static box collider reports a surface code for
 * each of four contacts, and those codes pick rows of handling values that applyTuning prepares
 * from tuningTable. Steering and braking calls set per-frame flags; update(long) turns them into a
 * speed and pushes collider points along the heading; updateRacing recentres the wheel, spins the
 * tires, runs the hood animation and adds wear. Wear, cached in lastLoad, cuts acceleration and
 * top speed, and at 100 it marks the car wrecked. Most state is static, so the static helpers read
 * the last car built, and those that read the collider can't be used after release.
 */
package unnamed;

public final class Car extends CarModel {

    /**
     * Collider shared by every static helper here; entries 0-3 of body.body.states hold the
     * surface code under each contact, and entries 2 and 3 set the speed.
     */
    private static BoxCollider body;
    /**
     * Heading of travel, rebuilt in each update(long) and scaled so its length equals |speed|.
     */
    private float lateralX, lateralY, lateralZ;
    /**
     * speed is signed and negative when reversing; maxSpeed is the average top-speed value of
     * contacts 2 and 3 as last computed.
     */
    private static float speed, maxSpeed;
    /**
     * Displayed speed derived from the collider's movement, signed like speed.
     */
    private static int currentSpeed;

    /**
     * Grows with each braking step; accumulateSpin divides it by 1024, so braking force rises the
     * longer the brake is held, until resetSpinAccumulator clears it.
     */
    private int spinAccumulator;

    private float steer;
    /**
     * Visual wheel angle. Steering moves it by turnStep while it is inside ±maxTurn, so it can
     * overshoot by less than one step (480 becomes 520), and updateRacing eases it back to zero.
     */
    public int wheelTurn;

    private static int maxTurn = 512;
    private static int turnStep = 40;
    private static float steerGain = 0.35f;
    private static float driftThreshold = 0.20f;
    private static float friction = 0.1f;
    /**
     * skipUpdate marks a decelerate call since the last step; hasInput is set by accumulateSpin
     * and lights the backlights; turnedThisFrame stops the wheel from recentring; stopped, set by
     * finish, halts speed handling.
     */
    private static boolean skipUpdate, hasInput, turnedThisFrame, stopped;
    /**
     * Eight countdowns in step units: 0-3 gate speed-based damage per contact, and 4-7 gate damage
     * on surface code -1. Damage is allowed only once a countdown is below zero.
     */
    private int[] cooldowns;

    public static boolean hoodFlying, overLimit, hoodMayFly;
    /**
     * hoodTimer counts down to the hood flying off and then times the flight; hoodLooseAt and
     * hoodFlownAt record race times for replays, with hoodFlownAt -1 meaning no flight yet.
     */
    public static int hoodTimer, crashTimer, hoodFlownAt, hoodLooseAt;
    /**
     * Cached totalLoad(); it scales handling in getTuningValue and decides isWrecked.
     */
    private static float lastLoad;
    /** the hood may spring open and fly off during a race */
    private static boolean hoodFlightEnabled = true;

    // five values per surface code; columns 1-4: acceleration, braking, top speed, slip damage
    private static final float tuningTable[] = {
        0.1f, 0.005f, 0.004f, 0.480f, 0.0f,//  10
        0.098f, 0.005f, 0.004f, 0.440f, 0.0f,//  11
        0.11f, 0.004f, 0.004f, 0.360f, 0.02f,//  12
        0.11f, 0.004f, 0.004f, 0.360f, 0.02f,//  13
        0.098f, 0.005f, 0.004f, 0.460f, 0.0f,//  20
        0.1f, 0.005f, 0.004f, 0.480f, 0.0f,//  21
        0.11f, 0.004f, 0.004f, 0.360f, 0.02f,//  22
        0.11f, 0.004f, 0.004f, 0.360f, 0.02f,//  23
        0.098f, 0.005f, 0.004f, 0.440f, 0.0f,//  30
        0.1f, 0.005f, 0.004f, 0.480f, 0.0f,//  31
        0.11f, 0.004f, 0.004f, 0.360f, 0.025f,//  32
        0.11f, 0.004f, 0.004f, 0.360f, 0.025f,//  33
    };
    /**
     * Working copy read by getTuningValue, with row n at offset 5n; it holds zeros until
     * applyTuning has run.
     */
    private static float tuning[] = new float[tuningTable.length];
    /**
     * Rows for codes 99 and -1 are returned as they are: applyTuning doesn't touch them, and
     * getTuningValue skips the load scaling for them.
     */
    private static final float baseTuning[] = {
        0.02f, 0.004f, 0.004f, 0.400f, 0.0f,// surface code 99
        0.060f, 0.003f, 0.004f, 0.250f, 0.0f,// surface code -1
    };

    private static GroupNode cameraRig;
    private static CameraRig viewController;
    private static ContainerNode carNode, shadowNode;
    private static BoundingBody wheelParts[];
    /**
     * Index into wheelParts of the body set as the layer manager root.
     */
    private static byte currentPart;
    private static BoundingBody activePart;
    /**
     * Scratch transform reused by setTransform.
     */
    private static Transform tempTransform = new Transform();

    public Car(byte id) {
        super(id);

        // The collider must exist before any getBodyPosition call below, since that reads its
        // centre.
        body = new BoxCollider(bounds.x, bounds.y, bounds.z, 0, 0, 0, friction);

        // Part 0 is the only body not added to the car group, so it stays at a fixed world point
        // 50 above the start while the others move with the car.
        wheelParts = new BoundingBody[8];
        wheelParts[1] = BoundingBody.createBody(Game.screenWidth, Game.screenHeight, 796, Level.nearClip, Level.farClip);
        wheelParts[1].setRotation(0, 2048, 0);
        super.group.addChild(wheelParts[1]);

        wheelParts[0] = BoundingBody.createBody(Game.screenWidth, Game.screenHeight, 768, Level.nearClip, Level.farClip);
        wheelParts[0].setPosition(RaceTrackLoader.getStartPosition().x, RaceTrackLoader.getStartPosition().y + 50, RaceTrackLoader.getStartPosition().z);
        // activePart must be set here because the camera rig below is built around it.
        setActivePart((byte) 0);

        wheelParts[4] = BoundingBody.createBody(Game.screenWidth, Game.screenHeight, 796, Level.nearClip, Level.farClip);
        wheelParts[4].setRotation(0, 0, 0);
        super.group.addChild(wheelParts[4]);
        wheelParts[5] = BoundingBody.createBody(Game.screenWidth, Game.screenHeight, 796, Level.nearClip, Level.farClip);
        wheelParts[5].setRotation(0, 2048, 0);
        super.group.addChild(wheelParts[5]);

        wheelParts[2] = BoundingBody.createBody(Game.screenWidth, Game.screenHeight, 796, Level.nearClip, Level.farClip);
        wheelParts[2].setRotation(0, 1024, 0);
        super.group.addChild(wheelParts[2]);
        wheelParts[3] = BoundingBody.createBody(Game.screenWidth, Game.screenHeight, 796, Level.nearClip, Level.farClip);
        wheelParts[3].setRotation(0, -1024, 0);
        super.group.addChild(wheelParts[3]);
        wheelParts[6] = BoundingBody.createBody(Game.screenWidth, Game.screenHeight, 796, Level.nearClip, Level.farClip);
        wheelParts[6].setRotation(0, 2048, 0);
        super.group.addChild(wheelParts[6]);
        wheelParts[7] = BoundingBody.createBody(Game.screenWidth, Game.screenHeight, 796, Level.nearClip, Level.farClip);
        wheelParts[7].setRotation(0, 2048, 0);
        super.group.addChild(wheelParts[7]);

        carNode = new ContainerNode();
        super.group.addChild(carNode);

        cameraRig = new GroupNode();
        cameraRig.addChild(activePart);

        viewController = new CameraRig(carNode, activePart);
        cameraRig.addChild(viewController);

        shadowNode = new ContainerNode();
        super.group.addChild(shadowNode);
        shadowNode.setTranslation(getBodyPosition());
        // shadowNode is placed at the body centre before RaceTrackLoader attaches its renderers to
        // it.
        RaceTrackLoader.initRenderers(shadowNode);

        // Offsets are taken from the body centre: for example, part 4 gets +300 on z, part 5 gets
        // -500 on z and +150 on y, and parts 2 and 3 get ±330 on x.
        carNode.setPosition(getBodyPosition().x, getBodyPosition().y + 170, getBodyPosition().z + 145);
        wheelParts[1].setPosition(getBodyPosition().x, getBodyPosition().y + 100, getBodyPosition().z);
        wheelParts[4].setPosition(getBodyPosition().x, getBodyPosition().y + 100, getBodyPosition().z + 300);
        wheelParts[5].setPosition(getBodyPosition().x, getBodyPosition().y + 150, getBodyPosition().z - 500);
        wheelParts[2].setPosition(getBodyPosition().x + 330, getBodyPosition().y + 100, getBodyPosition().z);
        wheelParts[3].setPosition(getBodyPosition().x - 330, getBodyPosition().y + 100, getBodyPosition().z);

        // A Game.frame % 9 above 5 (remainders 6, 7, 8) gives 17, anything else gives -10; it is
        // read once here, so parts 6 and 7 keep that height.
        int engineOffset = (Game.frame % 9) > 5 ? 17 : -10;
        wheelParts[6].setRotation(0, 128, 0);
        wheelParts[6].setPosition(getBodyPosition().x + (bounds.x >> 1) + 35, getBodyPosition().y + engineOffset, getBodyPosition().z);
        wheelParts[7].setRotation(0, 2048, 0);
        wheelParts[7].setPosition(getBodyPosition().x + (bounds.x >> 1) + 35, getBodyPosition().y + engineOffset, getBodyPosition().z);

        // Countdowns start at zero and are set to 250 by update(float[]).
        cooldowns = new int[8];
    }

    /**
     * Static references are cleared too, so helpers that read the collider or camera can't be used
     * until a new Car is built; wheelParts keeps its length but holds null entries.
     */
    public final void release() {
        super.release();
        body = null;
        cooldowns = null;
        carNode = null;
        shadowNode = null;
        for (int i = 0; i < wheelParts.length; i++) {
            wheelParts[i] = null;
        }
        activePart = null;
        cameraRig = null;
        viewController = null;
    }

    /**
     * Resets the car for a race start: part 0 goes back above the start, every part gets the
     * current clip range, and the collider is placed at the start position.
     */
    public final void update(float[] arr) {
        if (currentPart == 0) {
            wheelParts[currentPart].setPosition(RaceTrackLoader.getStartPosition().x, RaceTrackLoader.getStartPosition().y + 100, RaceTrackLoader.getStartPosition().z);
        }

        for (int i = 0; i < wheelParts.length; i++) {
            wheelParts[i].setBounds(Level.nearClip, Level.farClip);
        }

        // The y passed is the start height plus the body's current height.
        setTransform(RaceTrackLoader.getStartPosition().x, RaceTrackLoader.getStartPosition().y + getBodyPosition().y, RaceTrackLoader.getStartPosition().z, RaceTrackLoader.getEndPosition().x, RaceTrackLoader.getEndPosition().y, RaceTrackLoader.getEndPosition().z);

        maxSpeed = 0;
        steer = 0;
        speed = 0;
        lateralZ = 0;
        lateralY = 0;
        lateralX = 0;
        turnedThisFrame = false;
        hasInput = false;
        stopped = false;
        wheelTurn = 0;
        spinAccumulator = 0;
        currentSpeed = 0;
        // Countdowns restart at 250, so no damage is taken in the first 250 units of step;
        // crashTimer at 500 keeps the touchdown effect quiet at first.
        crashTimer = 500;
        for (int i = 0; i < cooldowns.length; i++) {
            cooldowns[i] = 250;
        }
        hoodFlying = false;
        hoodFlownAt = -1;
        hoodLooseAt = 0;
        // nextInt(3000) gives 0-2999, so once the hood is loose it can fly after 2000-4999 units
        // of step.
        hoodTimer = Game.random.nextInt(3000) + 2000;
        // Armed so that the first rise above 70 shows the exhaust.
        overLimit = true;
        super.update(arr);
        // Cached after the base update so that the load matches what that update left.
        lastLoad = totalLoad();
        // Decided once per race: the hood can fly only if it was below the damage threshold at the
        // start.
        hoodMayFly = damage[4] < damageThreshold;
    }

    public static void applyTuning(boolean lowerSpeed, boolean restricted, boolean extraReduction) {
        // copy base handling table
        for (int i = 0; i < tuningTable.length; i++) {
            // Rebuilding from tuningTable on each call means repeated calls don't compound the
            // factors.
            tuning[i] = tuningTable[i];
        }

        // scale column 0 and top speed according to the options
        if (restricted) {
            if (lowerSpeed) {
                for (int i = 0; i < tuningTable.length; i += 5) {
                    tuning[i + 0] = tuningTable[i + 0] * 0.85f;
                    tuning[i + 1] = tuningTable[i + 1] * 1.f;   // acceleration
                    tuning[i + 2] = tuningTable[i + 2] * 1.f;   // braking
                    tuning[i + 3] = tuningTable[i + 3] * 0.82f; // top speed
                    tuning[i + 4] = tuningTable[i + 4] * 1.f;   // slip damage
                }
            } else {
                for (int i = 0; i < tuningTable.length; i += 5) {
                    tuning[i + 0] = tuningTable[i + 0] * 0.85f;
                    tuning[i + 1] = tuningTable[i + 1] * 1.f;
                    tuning[i + 2] = tuningTable[i + 2] * 1.f;
                    tuning[i + 3] = tuningTable[i + 3] * 0.85f;
                    tuning[i + 4] = tuningTable[i + 4] * 1.f;
                }
            }
        } else {
            if (lowerSpeed) {
                for (int i = 0; i < tuningTable.length; i += 5) {
                    tuning[i + 0] = tuningTable[i + 0] * 0.85f;
                    tuning[i + 1] = tuningTable[i + 1] * 1.f;
                    tuning[i + 2] = tuningTable[i + 2] * 1.f;
                    tuning[i + 3] = tuningTable[i + 3] * 0.85f;
                    tuning[i + 4] = tuningTable[i + 4] * 1.f;
                }
            }

        }

        // further top speed reduction depending on the detail setting
        if (!Game.highDetail) {
            // Combined example for row 10 with restricted, lowerSpeed and low detail but no
            // extraReduction: 0.48 × 0.82 × 0.97 = 0.381792.
            if (extraReduction) {
                for (int i = 0; i < tuningTable.length; i += 5) {
                    tuning[i + 3] *= 0.950f;
                }
            } else {
                for (int i = 0; i < tuningTable.length; i += 5) {
                    tuning[i + 3] *= 0.970f;
                }
            }
        } else {
            if (extraReduction) {
                for (int i = 0; i < tuningTable.length; i += 5) {
                    tuning[i + 3] *= 0.975f;
                }
            } else {
                for (int i = 0; i < tuningTable.length; i += 5) {
                    tuning[i + 3] *= 1.f;
                }
            }
        }
    }

    public static void renderScene(ParticleWorld world) {
        // Adds the collider to the particle world so that it is simulated there.
        body.addTo(world);
    }

    public final void steerLeft() {
        // Steering gain rises at low speed. With maxSpeed 0.48 and speed 0.096 the factor is 0.48
        // / (0.096 + 0.096) = 2.5, giving 0.875; at speed 0.48 the factor falls below 1, so steer
        // stays 0.35. Reversing uses the plain gain.
        steer = speed < 0 ? steerGain : steerGain * Math.max(1, maxSpeed / (maxSpeed * 0.2f + Math.max(0.01f, speed)));
        if (wheelTurn < maxTurn) {
            wheelTurn += turnStep;
        }
        turnedThisFrame = true;
    }

    public final void steerRight() {
        // Mirror of steerLeft, with negative steer and wheel movement.
        steer = speed < 0 ? -steerGain : -steerGain * Math.max(1, maxSpeed / (maxSpeed * 0.2f + Math.max(0.01f, speed)));
        if (wheelTurn > -maxTurn) {
            wheelTurn -= turnStep;
        }
        turnedThisFrame = true;
    }

    public static boolean hasInput() {
        return hasInput;
    }

    public static int getCurrentSpeed() {
        return currentSpeed;
    }

    /**
     * Acceleration is applied once per call and isn't scaled by step: on code 10 with default
     * tuning and no load, speed climbs 0.005 a call and reaches 0.48 after 96 calls. If both rear
     * codes are 0 nothing changes, and a lower top speed, for example after a surface change,
     * snaps speed down at once.
     */
    private static void updateSpeedFromSensors() {
        if (body.body.states[2] == 0 && body.body.states[3] == 0) {
            return;
        }
        maxSpeed = (getTuningValue(body.body.states[2], (byte) 3) + getTuningValue(body.body.states[3], (byte) 3)) * 0.5f;
        if (speed <= maxSpeed) {
            speed += (getTuningValue(body.body.states[2], (byte) 1) + getTuningValue(body.body.states[3], (byte) 1)) * 0.5f;
            if (speed > maxSpeed) {
                speed = maxSpeed;
            }
        } else {
            speed = maxSpeed;
        }
    }

    public final void resetSpinAccumulator() {
        spinAccumulator = 0;
    }

    /**
     * Sets hasInput, so update(long) skips acceleration and shows the backlights. The expression
     * reduces to spinAccumulator / 1024 times the sum of both column-2 values: with 0.004 each and
     * an accumulated 16 it returns 0.000125.
     */
    private float accumulateSpin(int step) {
        hasInput = true;
        spinAccumulator += step;
        return (spinAccumulator / 1024.f) * (2 * (getTuningValue(body.body.states[2], (byte) 2) + getTuningValue(body.body.states[3], (byte) 2)) * 0.5f);
    }

    public final void decelerate(long step) {
        if (body.body.states[2] == 0 && body.body.states[3] == 0) {
            return;
        }
        // Reverse is capped at 0.3 times the sum of both top speeds, which is -0.288 when both are
        // 0.48.
        if (speed > -(getTuningValue(body.body.states[2], (byte) 3) + getTuningValue(body.body.states[3], (byte) 3)) * 0.3f) {
            if (speed <= 0) {
                // At or below zero the car reverses by the sum of both acceleration values; while
                // it still moves forward it brakes by the accumulated spin.
                speed -= (getTuningValue(body.body.states[2], (byte) 1) + getTuningValue(body.body.states[3], (byte) 1)) * 1.f;
            } else {
                speed -= accumulateSpin((int) (float) step);
            }
        }
        // Keeps the next update(long) from accelerating or easing the reverse speed back.
        skipUpdate = true;
    }

    // column 0 of the surface's tuning row
    public static float getTuning(byte val) {
        return getTuningValue(val, (byte) 0);
    }

    /**
     * Codes 10-13, 20-23 and 30-33 map to rows 0-11 of tuning, and pos picks the column (0-4).
     */
    private static float getTuningValue(byte type, byte pos) {
        float f;
        switch (type) {
            // Codes 99 and -1, and any unlisted code including 0, return before the load scaling
            // below; unlisted codes read the row of code 11.
            case 99:
                return baseTuning[0 + pos];
            case 10:
                f = tuning[0 + pos];
                break;
            case 11:
                f = tuning[5 + pos];
                break;
            case 12:
                f = tuning[10 + pos];
                break;
            case 13:
                f = tuning[15 + pos];
                break;
            case 20:
                f = tuning[20 + pos];
                break;
            case 21:
                f = tuning[25 + pos];
                break;
            case 22:
                f = tuning[30 + pos];
                break;
            case 23:
                f = tuning[35 + pos];
                break;
            case 30:
                f = tuning[40 + pos];
                break;
            case 31:
                f = tuning[45 + pos];
                break;
            case 32:
                f = tuning[50 + pos];
                break;
            case 33:
                f = tuning[55 + pos];
                break;
            case -1:
                return baseTuning[5 + pos];
            default:
                return tuning[5 + pos];
        }
        // Load cuts acceleration by 0.25% and top speed by 0.16% per point: at lastLoad 40 they
        // are scaled by 0.9 and 0.936.
        if (1 == pos) // acceleration
        {
            return f * (1 - 0.0025f * lastLoad);
        }
        if (3 == pos) // top speed
        {
            return f * (1 - 0.0016f * lastLoad);
        }
        return f;
    }

    public static boolean isWrecked() {
        if (lastLoad >= 100) {
            return true;
        }
        return false;
    }

    public final void resetTime() {
        lastLoad = totalLoad();
        currentSpeed = 0;
    }

    /**
     * Adds wear to wheelLoads for each of the four contacts, then reacts to the change in total
     * load; nothing is added once the car is wrecked.
     */
    private void checkCollisions() {
        if (isWrecked()) {
            return;
        }

        float damageTaken = 0;
        byte indx = 0;
        while (indx < 4) {
            byte curSurface = body.body.states[indx];

            // On code -1, once that contact's age exceeds 2 and its countdown has run out, wear is
            // 5 × age / 60, capped at 10: age 60 adds 5, and age 150 adds 10 instead of 12.5.
            if (curSurface == -1 && cooldowns[indx + 4] < 0 && body.body.ages[indx] > 2) {
                damageTaken = 5.f * (float) (body.body.ages[indx] / 60.f);
                wheelLoads[indx] += Math.min(10.f, damageTaken);
                cooldowns[indx + 4] = 250;
            }

            // A killed contact adds column 4 of its surface row scaled by |currentSpeed| / 50, so
            // code 32 at speed 100 adds 0.05 and codes with 0 there add nothing. This stops once
            // lastLoad reaches 50. Both branches advance indx, so each contact is checked once.
            if (body.body.killed[indx] && cooldowns[indx] < 0 && lastLoad < 50) {
                damageTaken = getTuningValue(curSurface, (byte) 4) * ((float) Math.abs(currentSpeed) / 50.f);
                wheelLoads[indx] += damageTaken;
                cooldowns[indx++] = 250;
            } else {
                indx++;
            }
        }
        // lastLoad is updated here, so the new load affects handling from the next getTuningValue
        // call.
        float tl = totalLoad();
        float delta = tl - lastLoad;
        lastLoad = tl;
        // A rise above 0.25 recomputes damage and plays effect 11 for a rise above 5, or 12
        // otherwise; above 2 the device vibrates for delta × 50, for example 150 for a rise of 3.
        if (delta > .25f) {
            computeDamage();
            if (delta > 5) {
                Effects.playEffect(11);
            } else {
                Effects.playEffect(12);
            }
        }
        if (delta > 2) {
            Game.vibrate((int) (delta * 50));
        }
    }

    /**
     * Per-frame physics step; step scales the countdowns, the point movement and the speed
     * readout.
     */
    public final void update(long step) {
        // The rendered group takes on the collider's pose.
        super.group.localTransform.copyFrom(body.toMatrix(super.group.localTransform));
        super.group.translate(0, 0, 0);
        super.group.updateTransforms(true);

        if (!stopped) {
            // Accelerates only when neither decelerate nor accumulateSpin has run since the last
            // step.
            if (!skipUpdate && !hasInput) {
                updateSpeedFromSensors();
            }

            // Countdowns drop below zero as they run out, which is what checkCollisions tests.
            for (int i = 0; i < cooldowns.length; i++) {
                cooldowns[i] -= step;
            }

            // The heading blends the vector from values 4-6 to values 34-36, weighted by 1 -
            // |steer|, with the vector from 4-6 to 14-16, weighted by steer; with steer 0 it is
            // just the first vector.
            lateralX = (body.body.positions[34] - body.body.positions[4]) * (1 - Math.abs(steer)) + (body.body.positions[14] - body.body.positions[4]) * steer;
            lateralY = (body.body.positions[35] - body.body.positions[5]) * (1 - Math.abs(steer)) + (body.body.positions[15] - body.body.positions[5]) * steer;
            lateralZ = (body.body.positions[36] - body.body.positions[6]) * (1 - Math.abs(steer)) + (body.body.positions[16] - body.body.positions[6]) * steer;
            // Dividing by the length and multiplying by speed gives the heading a length of
            // |speed|, and a negative speed flips it.
            float modulation = speed / (float) Math.sqrt((lateralX * lateralX) + (lateralY * lateralY) + (lateralZ * lateralZ));
            lateralX *= modulation;
            lateralY *= modulation;
            lateralZ *= modulation;

            // Points 24-26 and 34-36 are pushed by step × heading, and only while contacts 2 and 3
            // are flagged as visited.
            if (body.body.visited[2]) {
                body.body.positions[24] += step * lateralX;
                body.body.positions[25] += step * lateralY;
                body.body.positions[26] += step * lateralZ;
            }
            if (body.body.visited[3]) {
                body.body.positions[34] += step * lateralX;
                body.body.positions[35] += step * lateralY;
                body.body.positions[36] += step * lateralZ;
            }

            backlights.visible = hasInput;

            // Inputs are cleared after each step, so steering and braking must be called again
            // every frame.
            hasInput = false;
            steer = 0;
            // When reversing without braking, speed moves back toward zero by 5 × accumulateSpin(5
            // × step). That call sets hasInput again, so the next step also skips acceleration.
            if (speed < 0 && !skipUpdate) {
                speed += 5.f * accumulateSpin((int) (step * 5.0f));
            }
            skipUpdate = false;
            if (body.body.active) {
                // While body.active is set, speed above 0.20 loses half of the excess each step:
                // 0.48 becomes 0.34.
                if (speed > driftThreshold) {
                    speed -= (speed - driftThreshold) * 0.5f;
                }
            }

            float dx = body.body.positions[27] - body.body.positions[24];
            float dz = body.body.positions[29] - body.body.positions[26];

            // The readout is the horizontal distance between values 24/26 and 27/29, times 50 /
            // step, with speed's sign: an offset of 3, 4 at step 25 gives 5 × 2 = 10.
            currentSpeed = (speed < 0 ? -1 : 1) * (int) (Math.sqrt(dx * dx + dz * dz) * (50.f / step));

            // The exhaust shows for one step each time speed rises past 70, since overLimit is
            // rearmed only at 70 or below.
            if (overLimit && currentSpeed > 70) {
                exhaust.visible = true;
                overLimit = false;
            } else {
                exhaust.visible = false;
            }

            if (currentSpeed <= 70) {
                overLimit = true;
            }
        } else {
            exhaust.visible = false;
            backlights.visible = false;
        }

        // Effect 11 plays when contact 2 or 3 touches down after more than 500 units of step
        // without either.
        if (body.body.visited[2] || body.body.visited[3]) {
            if (crashTimer < 0) {
                Effects.playEffect(11);
            }
            crashTimer = 500;
        } else {
            crashTimer -= step;
        }
    }

    /**
     * The car counts as overturned when value 45 is less than value 5 plus 20, or when the
     * collider faces away.
     */
    public static boolean isOverturned() {
        if (body.body.positions[45] < body.body.positions[5] + 20 || body.isFacingAway()) {
            return true;
        }
        return false;
    }

    /**
     * Runs the hood in two phases. Before flight, once hood damage reaches the threshold, the hood
     * part is shown tilted by speed, and in live play hoodTimer counts down. The flight starts
     * only above speed 80, either when the timer runs out or, in a replay, within 200 of
     * hoodFlownAt. During flight the detached hood rises 25 and spins on each call for 1500 units
     * of step, after which both hood objects are hidden.
     */
    private void updateHoodFlight(boolean replaying, int carSpeed, int step, int time) {
        if (!hoodFlying) {
            if (damage[4] >= damageThreshold) {
                bodyParts[6].setRotation(FixedMath.clamp(-100, -(Math.abs(carSpeed < 0 ? 0 : carSpeed) * 10)), 0, 0);
                if (!super.large) {
                    bodyParts[6].setPosition(hoodClosedPos[0], hoodClosedPos[1], hoodClosedPos[2]);
                } else {
                    bodyParts[6].setPosition(hoodOpenPos[0], hoodOpenPos[1], hoodOpenPos[2]);
                }
                bodyParts[6].visible = true;

                // The action type depends on whether part 1 is active.
                if (currentPart == 1) {
                    ((Action) bodyParts[6]).type = 4;
                } else {
                    ((Action) bodyParts[6]).type = 3;
                }

                if (!replaying) {
                    // Records when the hood first came loose, for replays.
                    if (hoodLooseAt == 0) {
                        hoodLooseAt = time;
                    }
                    hoodTimer -= step;
                }

                if ((replaying && time >= hoodFlownAt && time <= hoodFlownAt + 200) || (!replaying && hoodTimer < 0)) {
                    if (currentSpeed > 80) {
                        hoodFlying = true;

                        if (!Game.highDetail) {
                            Effects.playEffect(11);
                        }
                        hood.setTransform(bodyParts[6].worldTransform);
                        bodyParts[6].visible = false;

                        hoodTimer = 1500;
                        hood.visible = true;
                    } else {
                        return;
                    }
                }
            }
        } else {
            hoodTimer -= step;
            if (hoodTimer > 0) {
                hood.translate(0, 25, 0);
                hood.rotate(-150, -40, -90);
            } else {
                hoodFlying = false;
                hood.visible = false;
                bodyParts[6].visible = false;
                if (!replaying) {
                    // Stores the time the flight began, so updateRacing's check for -1 stops
                    // further live hood updates this race.
                    hoodFlownAt = time - 1500;
                }
            }
        }
    }

    /**
     * Only the index is reset; activePart and the layer root stay as they were.
     */
    public static void resetGear() {
        currentPart = 0;
        for (int i = 0; i < wheelParts.length; i++) {
            wheelParts[i].setBounds(Level.nearClip, Level.farClip);
        }
    }

    /**
     * Replays the tires and the hood from recorded values. The hood is animated only from
     * hoodLooseAt until 200 after hoodFlownAt, and only while hoodLoose is set; outside that span
     * the hood part is hidden. If hoodFlownAt is still -1, any time above 199 counts as after the
     * flight.
     */
    public final void replayStep(int carSpeed, int turn, int step, int time, boolean hoodLoose) {
        spinTires(carSpeed, turn, step);

        if (!hoodMayFly) {
            return;
        }
        int afterFlight = (time > hoodFlownAt + 200 && !hoodFlying) ? 1 : 0;
        int beforeLoose = (time < hoodLooseAt) ? 1 : 0;

        if (hoodLoose && afterFlight == 0 && beforeLoose == 0) {
            updateHoodFlight(true, carSpeed, step, time);
        } else {
            hood.visible = false;
            if (afterFlight != 0 || beforeLoose != 0) {
                bodyParts[6].visible = false;
            }
        }
    }

    /**
     * Without a steer call this frame, the wheel eases back toward zero by step and is clamped so
     * it stops there: 30 with step 50 becomes 0.
     */
    public final void updateRacing(int step, int time) {
        if (!turnedThisFrame) {
            if (wheelTurn < 0) {
                wheelTurn += step;
                if (wheelTurn > 0) {
                    wheelTurn = 0;
                }
            }
            if (wheelTurn > 0) {
                wheelTurn -= step;
                if (wheelTurn < 0) {
                    wheelTurn = 0;
                }
            }
        }
        turnedThisFrame = false;

        // Tires and hood use this frame's speed before checkCollisions updates lastLoad and the
        // base class runs.
        spinTires(currentSpeed, wheelTurn, step);

        if (hoodFlightEnabled && hoodMayFly && hoodFlownAt == -1) {
            updateHoodFlight(false, currentSpeed, step, time);
        }
        checkCollisions();
        super.updateRacing(step, time);
    }

    /**
     * True when at least one of the four contacts reports code 99.
     */
    public static boolean hasSpecialSurface() {
        byte surfaceContacts = 0;
        if (body.body.states[0] == 99) {
            surfaceContacts = 1;
        }
        if (body.body.states[1] == 99) {
            surfaceContacts++;
        }
        if (body.body.states[2] == 99) {
            surfaceContacts++;
        }
        if (body.body.states[3] == 99) {
            surfaceContacts++;
        }
        if (surfaceContacts > 0) {
            return true;
        }
        return false;
    }

    /**
     * True only when every contact reports 99 or -1.
     */
    public static boolean allOnGround() {
        if ((body.body.states[0] == 99 || body.body.states[0] == -1)
                && (body.body.states[1] == 99 || body.body.states[1] == -1)
                && (body.body.states[2] == 99 || body.body.states[2] == -1)
                && (body.body.states[3] == 99 || body.body.states[3] == -1)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the collider's own array, so writes by the caller change the surface codes.
     */
    public static byte[] getInputs() {
        return body.body.states;
    }

    /**
     * Zeroing the codes makes updateSpeedFromSensors and decelerate return early until the
     * collider sets code 2 or 3 again.
     */
    public static void resetSteering() {
        speed = 0;
        for (int i = 0; i < 4; i++) {
            body.body.states[i] = 0;
        }
    }

    public static BoundingBody getActivePart() {
        return activePart;
    }

    /**
     * val must index wheelParts (0-7); the chosen body becomes the layer manager root.
     */
    public static void setActivePart(byte val) {
        currentPart = val;
        activePart = wheelParts[currentPart];
        Game.layerManager.setRoot(activePart);
    }

    /**
     * Transforms are refreshed right after the toggle so that the rig's nodes reflect the change.
     */
    public static void showCamera() {
        viewController.setActive(true);
        cameraRig.updateTransforms(false);
    }

    /** Moves the free camera a step towards its place behind the car (CameraRig mode 0). */
    public static void followCamera() {
        viewController.applyMode();
    }

    public static void hideCamera() {
        viewController.setActive(false);
        cameraRig.updateTransforms(false);
    }

    public final void addToScene() {
        super.addToScene();

        // The detached hood joins the scene only during its flight.
        if (hoodFlying) {
            Game.layerManager.attach(CarModel.hood);
        }
    }

    public static float getBodyX() {
        return body.body.positions[4];
    }

    public static float getWheelX() {
        return body.body.positions[34];
    }

    public static float getBodyZ() {
        return body.body.positions[6];
    }

    public static float getWheelZ() {
        return body.body.positions[36];
    }

    public static Vector3D applyPosition(Vector3D pos) {
        // Coordinates are truncated to int and written into the caller's vector, which is also
        // returned.
        pos.set((int) body.body.positions[24], (int) body.body.positions[25], (int) body.body.positions[26]);
        return pos;
    }

    /**
     * Returns whatever array exportState gives back; the assignment to arr only changes the local
     * parameter.
     */
    public static float[] transformVertices(float[] arr) {
        return arr = body.exportState(arr);
    }

    public static Vector3D getBodyPosition() {
        return body.getCenter();
    }

    public final void applyTransform(Transform t) {
        // Re-syncing the group after moving the collider keeps the rendered car with it.
        body.applyTransform(t);
        super.group.localTransform.copyFrom(body.toMatrix(super.group.localTransform));
        super.group.translate(0, 0, 0);
    }

    /**
     * Places the collider using a fresh transform built from the given angles and translation,
     * then syncs the group.
     */
    private void setTransform(int x, int y, int z, int angleX, int angleY, int angleZ) {
        tempTransform.reset();
        tempTransform.setAngles(angleX, angleY, angleZ);
        tempTransform.setTranslation(x, y, z);
        body.applyTransform(tempTransform);
        super.group.localTransform.copyFrom(body.toMatrix(super.group.localTransform));
        super.group.translate(0, 0, 0);
    }

    public static void finish() {
        // Cleared again by update(float[]); updateRacing still runs the hood and wear logic while
        // stopped.
        stopped = true;
    }
}
