/*
 * Drives per-wheel visual effects and skid sounds for one Car, anchoring every emitter to the
 * owner's tire nodes. The constructor picks one of three effect sets from the car type and the
 * winter-rally flag, creating up to three emitter arrays plus skid ribbons, each four long and
 * bound to nodes 0 to 3. Each frame, updateWithFlag advances the emitters, measures each wheel's
 * movement since the previous call, emits particles by that wheel's surface code and extends or
 * breaks skid ribbons; updateEffects then shows them. A racer built disabled keeps every array
 * null, and its public methods do nothing beyond clearing fields.
 */
package unnamed;

public final class Racer {

    /**
     * Tire nodes shared with the owner; the loops below assume at least four.
     */
    private SceneNode[] nodes;
    /**
     * World X/Z of each wheel at the previous update, used to get the step since then.
     */
    private int[] prevX;
    private int[] prevZ;
    private int elapsed;
    private int[] oldX;
    private int[] oldZ;
    /**
     * Time summed over non-skidding wheels since the last skid segment; gates the skid sound.
     */
    private int skidTime;

    /**
     * 1, 2 or 3 from the car type, 0 for other types; mode 2 lowers the steering threshold for
     * forced skids.
     */
    private byte effectMode;

    private TrailEmitter[] sideEffects;
    private TrailEmitter[] wheelEffects;
    private TrailEffect[] dustEffects;
    private Ribbon[] skidMarks;

    /** wheels that should leave a skid mark on the next update */
    private boolean[] skidding;
    /** wheels that left a skid mark during the last update */
    public boolean[] skidMarked;

    private Car owner;

    private Vector3D axleDirection;

    private boolean enabled;

    private int smokeTimer;

    /**
     * Grass flag from the previous update, so emitters get one extra update of grass state after
     * leaving it.
     */
    private boolean wasOnGrass;

    public Racer(boolean enabled, int type, Car owner) {
        this.enabled = enabled;
        this.owner = owner;
        if (this.enabled) {
            this.nodes = owner.tires;

            this.prevX = new int[this.nodes.length];
            this.prevZ = new int[this.nodes.length];
            this.oldX = new int[this.nodes.length];
            this.oldZ = new int[this.nodes.length];
            this.elapsed = 0;

            this.skidding = new boolean[this.nodes.length];
            this.skidMarked = new boolean[this.nodes.length];

            new Vector3D();
            this.axleDirection = new Vector3D();
            for (int i = 0; i < this.nodes.length; i++) {
                this.prevX[i] = this.nodes[i].worldTransform.transX;
                this.prevZ[i] = this.nodes[i].worldTransform.transZ;
                this.skidding[i] = false;
            }

            // The winter rally takes the second track texture for every effect created below.
            int textureIndex = (Game.isWinterRally()) ? TrackLoader.track2Texture : TrackLoader.track1Texture;

            // Types form three groups of nine; any other type gets only skid ribbons.
            switch (type) {
                case 0 :
                case 1 :
                case 2 :
                case 9 :
                case 10 :
                case 11 :
                case 18 :
                case 19 :
                case 20 :
                    effectMode = 1;

                    // Mode 1 gets dust outside winter and side effects in winter, never both.
                    if (!Game.isWinterRally()) {
                        this.initEffects(textureIndex);
                    }
                    if (Game.isWinterRally()) {
                        this.initSideEffects(textureIndex, Game.isWinterRally());
                    }
                    break;

                case 3 :
                case 4 :
                case 5 :
                case 12 :
                case 13 :
                case 14 :
                case 21 :
                case 22 :
                case 23 :
                    effectMode = 2;
                    this.initSideEffects(textureIndex, Game.isWinterRally());
                    this.initTyres(textureIndex);
                    this.initDust(textureIndex);
                    break;

                case 6 :
                case 7 :
                case 8 :
                case 15 :
                case 16 :
                case 17 :
                case 24 :
                case 25 :
                case 26 :
                    effectMode = 3;
                    this.initSideEffects(textureIndex, Game.isWinterRally());
                    this.initWheels(textureIndex);
                    this.initDust(textureIndex);
                    break;
                default :
            }
            this.initSkids(textureIndex);
        }
        this.wasOnGrass = false;
    }

    public final void setSkidding(boolean[] values) {
        if (this.enabled) {
            // values needs at least four entries; only the first four are copied.
            this.skidding[0] = values[0];
            this.skidding[1] = values[1];
            this.skidding[2] = values[2];
            this.skidding[3] = values[3];
        }
    }

    public final void markSkidding() {
        if (this.enabled) {
            this.skidding[0] = this.skidding[1] = this.skidding[2] = this.skidding[3] = true;
        }
    }

    public final void update(long timeDelta, byte[] soundMap) {
        this.updateWithFlag(timeDelta, soundMap, false);
    }

    public final void updateWithFlag(long timeDelta, byte[] soundMap, boolean drivingOnGrass) {

        if (!this.enabled) {
            return;
        }

        boolean onGrassOrJustLeft = drivingOnGrass;
        // Grass, road, road gives true, true, false: the flag holds for one call after leaving
        // grass.
        if (!drivingOnGrass && this.wasOnGrass) {
            onGrassOrJustLeft = true;
        }

        this.wasOnGrass = drivingOnGrass;

        int i;
        // skidMarked reflects only this call.
        for (i = 0; i < this.skidMarked.length; ++i) {
            this.skidMarked[i] = false;
        }

        boolean sampleDue = false;

        this.elapsed += (int) timeDelta;

        // while elapsed is over 550, set sampleDue to true and take 550 off.
        while (this.elapsed > 550) {
            sampleDue = true;
            this.elapsed -= 550;
        }

        boolean smokeDue = false;
        // Like elapsed, the smoke timer keeps its remainder, and several 1500 periods passing in
        // one call still give one emission.
        if (Car.isWrecked()) {
            this.smokeTimer += (int) timeDelta;
            while (this.smokeTimer > 1500) {
                smokeDue = true;
                this.smokeTimer -= 1500;
            }
        }

        this.axleDirection.copyFrom(this.nodes[0].worldTransform.getTranslation());
        this.axleDirection.subtract(this.nodes[1].worldTransform.getTranslation());
        this.axleDirection.normalize();

        int onCleanSurface = 0;

        for (int j = 0; j < 4; j++) {

            if (this.wheelEffects != null && this.wheelEffects[j] != null) {
                this.wheelEffects[j].update(timeDelta);
            }
            if (this.sideEffects != null && this.sideEffects[j] != null) {
                this.sideEffects[j].update(timeDelta);
            }
            if (this.dustEffects != null && this.dustEffects[j] != null) {
                this.dustEffects[j].update(timeDelta);
            }

            int wheelX = this.nodes[j].worldTransform.transX;
            int wheelZ = this.nodes[j].worldTransform.transZ;

            if (sampleDue) {
                this.oldX[j] = wheelX;
                this.oldZ[j] = wheelZ;
            }

            // Step from the current to the previous position, i.e. backward along the wheel's
            // travel.
            int stepBackX = this.prevX[j] - wheelX;
            int stepBackZ = this.prevZ[j] - wheelZ;

            this.prevX[j] = wheelX;
            this.prevZ[j] = wheelZ;

            // Steering of 512 or more either way forces a skid, or 472 in mode 2; wheelTurn -480
            // skids only in mode 2. Surface code 0 or 99 below cancels it.
            if (Math.abs(this.owner.wheelTurn) >= 512 || Math.abs(this.owner.wheelTurn) >= 472 && this.effectMode == 2) {
                this.skidding[j] = true;
            }
            // soundMap[j] is wheel j's surface code; unlisted codes emit nothing and leave the
            // skid state alone.
            switch (soundMap[j]) {
                case 0 :
                case 99 :
                    this.skidding[j] = false;
                    break;
                case 10 :
                    // onCleanSurface accumulates across wheels within a call, so at wheel j it
                    // covers wheels 0 to j only.
                    onCleanSurface |= 1;
                    break;
                case 11 :
                case 12 :
                case 13 :
                    if (this.dustEffects != null && this.dustEffects[j] != null) {
                        this.dustEffects[j].emitPoint(stepBackX, stepBackZ, onGrassOrJustLeft);
                    }
                    if (this.sideEffects != null && this.sideEffects[j] != null) {
                        this.sideEffects[j].emitAt(stepBackX, stepBackZ, onGrassOrJustLeft);
                    }
                    break;
                case 20 :
                    if (this.wheelEffects != null && this.wheelEffects[j] != null) {
                        this.wheelEffects[j].emitAt(stepBackX, stepBackZ, onGrassOrJustLeft);
                    }
                    break;
                case 21 :
                    onCleanSurface |= 1;
                    break;
                case 31 :
                    if (Game.isWinterRally()) {
                        if (this.wheelEffects != null && this.wheelEffects[j] != null) {
                            this.wheelEffects[j].emitAt(stepBackX, stepBackZ, onGrassOrJustLeft);
                        }
                    } else {
                        onCleanSurface |= 1;
                    }
                    break;
                case 32 :
                case 33 :
                    if (this.sideEffects != null && this.sideEffects[j] != null) {
                        this.sideEffects[j].emitAt(stepBackX, stepBackZ, onGrassOrJustLeft);
                    }
                // Codes 32 and 33 fall through here and also emit dust.
                case 30 :
                    if (this.dustEffects != null && this.dustEffects[j] != null) {
                        this.dustEffects[j].emitPoint(stepBackX, stepBackZ, onGrassOrJustLeft);
                    }
                    break;
                case 22 :
                case 23 :
                    if (this.dustEffects != null && this.dustEffects[j] != null) {
                        // Unlike other cases, dust here gets the current grass flag, not the one
                        // extended by a call.
                        this.dustEffects[j].emitPoint(stepBackX, stepBackZ, drivingOnGrass);
                    }
                    if (this.sideEffects != null && this.sideEffects[j] != null) {
                        this.sideEffects[j].emitAt(stepBackX, stepBackZ, onGrassOrJustLeft);
                    }
                    break;
                default :
            }

            if (this.skidMarks != null && this.skidMarks[j] != null) {
                if (this.skidding[j]) {

                    this.skidMarks[j].update();
                    this.skidMarked[j] = true;
                    // The sound plays only when a skid starts after skidTime passed 2000 and
                    // elapsed is past 275 of its 550 cycle: 13 if a wheel so far had code 10, 21
                    // or non-winter 31, else 15.
                    if (this.skidTime > 2000 && this.elapsed > 275) {

                        if (onCleanSurface != 0) {
                            Effects.playEffect(13);
                        } else {
                            Effects.playEffect(15);
                        }
                    }
                    // skidding is consumed here, so a skid continues only if setSkidding,
                    // markSkidding or the steering test sets it again before the next call.
                    this.skidTime = 0;
                    this.skidding[j] = false;
                } else {
                    this.skidMarks[j].markDirty();
                    // Each idle wheel adds timeDelta, so four idle wheels at timeDelta 50 add 200
                    // per call.
                    this.skidTime += timeDelta;
                }
            }
            if (smokeDue && this.sideEffects != null && this.sideEffects[j] != null) {
                this.sideEffects[j].emit(onGrassOrJustLeft);
            }
        }
    }

    public final void updateEffects() {
        if (!this.enabled) {
            return;
        }
        // The loop assumes four entries in each effect array.
        for (int i = 0; i < 4; i++) {
            if (this.wheelEffects != null && this.wheelEffects[i] != null) {
                this.wheelEffects[i].show();
            }
            if (this.sideEffects != null && this.sideEffects[i] != null) {
                this.sideEffects[i].show();
            }
            if (this.dustEffects != null && this.dustEffects[i] != null) {
                this.dustEffects[i].register();
            }
            if (this.skidMarks != null && this.skidMarks[i] != null) {
                this.skidMarks[i].draw();
            }
        }
    }

    public final void stopEffects() {
        if (this.wheelEffects != null) {
            for (int i = 0; i < 4; i++) {
                if (this.wheelEffects[i] != null) {
                    this.wheelEffects[i].reset();
                }
            }
        }

        if (this.sideEffects != null) {
            for (int i = 0; i < 4; i++) {
                if (this.sideEffects[i] != null) {
                    this.sideEffects[i].reset();
                }
            }
        }

        if (this.dustEffects != null) {
            for (int i = 0; i < 4; i++) {
                if (this.dustEffects[i] != null) {
                    this.dustEffects[i].reset();
                }
            }
        }

        if (this.skidMarks != null) {
            for (int i = 0; i < 4; i++) {
                if (this.skidMarks[i] != null) {
                    this.skidMarks[i].rebuild();
                }
            }
        }
        // Cleared so the next update does not carry grass state over from before the stop.
        this.wasOnGrass = false;
    }

    /** free resources */
    public final void dispose() {

        // The racer still counts as enabled afterwards, but update dereferences nodes, so it must
        // not be updated again.
        if (this.wheelEffects != null) {
            for (int i = 0; i < 4; i++) {
                if (this.wheelEffects[i] != null) {
                    this.wheelEffects[i].dispose();
                    this.wheelEffects[i] = null;
                }
            }
            this.wheelEffects = null;
        }

        if (this.sideEffects != null) {
            for (int i = 0; i < 4; i++) {
                if (this.sideEffects[i] != null) {
                    this.sideEffects[i].dispose();
                    this.sideEffects[i] = null;
                }
            }
            this.sideEffects = null;
        }

        if (this.dustEffects != null) {
            for (int i = 0; i < 4; i++) {
                if (this.dustEffects[i] != null) {
                    this.dustEffects[i].release();
                    this.dustEffects[i] = null;
                }
            }
            this.dustEffects = null;
        }

        if (this.skidMarks != null) {
            for (int i = 0; i < 4; i++) {
                if (this.skidMarks[i] != null) {
                    this.skidMarks[i].release();
                    this.skidMarks[i] = null;
                }
            }
            this.skidMarks = null;
        }

        this.nodes = null;
        this.owner = null;
        this.axleDirection = null;
        this.prevX = null;
        this.prevZ = null;
        this.oldX = null;
        this.oldZ = null;
        this.skidding = null;
        this.skidMarked = null;
    }

    private void initEffects(int textureID) {
        // Only dust is created here.
        this.initDust(textureID);
    }

    // set dust list
    private void initDust(int textureID) {
        int dustCount = 30;
        this.dustEffects = new TrailEffect[4];
        for (int i = 0; i < this.dustEffects.length; i++) {
            this.dustEffects[i] = new TrailEffect(15, dustCount, 100, Debug.loadTexture(textureID), 193, 129, 222, 158, this.nodes[i]);
        }
    }

    private void initWheels(int textureID) {
        this.wheelEffects = new TrailEmitter[4];
        for (int i = 0; i < this.wheelEffects.length; ++i) {
            this.wheelEffects[i] = new TrailEmitter(4, 100, 350, Debug.loadTexture(textureID), 160, 32, 190, 62, this.nodes[i], (byte) 2);
        }
    }

    /**
     * Same as initWheels except for the four integer arguments after the texture.
     */
    private void initTyres(int textureID) {
        this.wheelEffects = new TrailEmitter[4];
        for (int i = 0; i < this.wheelEffects.length; ++i) {
            this.wheelEffects[i] = new TrailEmitter(4, 100, 350, Debug.loadTexture(textureID), 161, 129, 189, 158, this.nodes[i], (byte) 2);
        }
    }

    private void initSideEffects(int textureID, boolean high) {
        this.sideEffects = new TrailEmitter[4];
        for (int i = 0; i < this.sideEffects.length; ++i) {
            // high only chooses the final byte argument, 2 or 3.
            if (high) {

                this.sideEffects[i] = new TrailEmitter(6, 100, 250, Debug.loadTexture(textureID), 145, 0, 174, 31, this.nodes[i], (byte) 2);
            } else {

                this.sideEffects[i] = new TrailEmitter(6, 100, 250, Debug.loadTexture(textureID), 145, 0, 174, 31, this.nodes[i], (byte) 3);
            }
        }
    }

    private void initSkids(int textureID) {
        this.skidMarks = new Ribbon[4];
        for (int i = 0; i < this.skidMarks.length; ++i) {
            this.skidMarks[i] = new Ribbon(20, Debug.loadTexture(textureID), this.nodes[i]);
        }
    }
}
