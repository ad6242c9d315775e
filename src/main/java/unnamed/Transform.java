package unnamed;

/**
 * <p>
 * This class represents a transformation made of a scale, a 3x3 rotation matrix and a
 * translation. All of the elements are fixed point numbers with 12 bit fractions (i.e. 4096
 * represents 1.0).
 * </p>
 *
 * <p>
 * To multiply one transform by another, the rotation/scale matrices are multiplied and the
 * other transform's translation is rotated, scaled and added to this translation.
 * </p>
 *
 * <p>
 * The default constructor guarantees that scale values are initialised to 1.0 and that rotation
 * and translation are initialised to the identity.
 * </p>
 */
public final class Transform {
    /**
     * The scale values for this transform. All values must be non-zero.
     */
    public int scaleX;

    public int scaleY;

    public int scaleZ;

    /**
     * The rotation values for this transform.
     * <p/>
     * The rotations are written as follows:
     * <p>
     * <code>
     * <pre>
     *	| rot00, rot01, rot02 |
     *	| rot10, rot11, rot12 |
     *	| rot20, rot21, rot22 |
     * </pre>
     * </code>
     * </p>
     * <p/>
     * <p>
     * As such, the first column is the X axis, the second column the Y axis and the third
     * column the Z axis.
     * </p>
     */
    private int rot00, rot10, rot20;

    private int rot01, rot11, rot21;

    /**
     * Writing these public entries directly does not set dirty, so the cached angles can stay out
     * of date.
     */
    public int rot02, rot12, rot22;

    /**
     * The translation values for this transform.
     */
    public int transX, transY, transZ;

    /**
     * Selects which of the six Euler orders, 0 to 5, setAngles and updateAnglesFromMatrix use. Any
     * other value makes both of them leave their targets unchanged.
     */
    private short rotationOrder;

    /**
     * Cached Euler angles for rotationOrder. They are valid only while dirty is false.
     */
    private int angleX, angleY, angleZ;

    /**
     * True when the matrix may have changed since the angles were last derived. Readers of the
     * angles must refresh them first.
     */
    private boolean dirty;

    /**
     * <p>
     * Creates a new identity transform.
     * </p>
     */
    public Transform() {
        // Default rotation order.
        rotationOrder = 0;

        // Set up the identity matrix.
        reset();

    } // constructor

    /**
     * <p>
     * Copies the values to this object from another transform instance. The rotation order
     * is not copied.
     * </p>
     *
     * @param other The transform to copy from.
     */
    public Transform( Transform other ) {
        // rotationOrder is not copied and keeps Java's default of 0. The copied angles are
        // therefore read under order 0, whatever other's order is.
        scaleX = other.scaleX;
        scaleY = other.scaleY;
        scaleZ = other.scaleZ;

        rot00 = other.rot00;
        rot10 = other.rot10;
        rot20 = other.rot20;
        rot01 = other.rot01;
        rot11 = other.rot11;
        rot21 = other.rot21;
        rot02 = other.rot02;
        rot12 = other.rot12;
        rot22 = other.rot22;

        transX = other.transX;
        transY = other.transY;
        transZ = other.transZ;

        angleX = other.angleX;
        angleY = other.angleY;
        angleZ = other.angleZ;

        dirty = other.dirty;

    } // copy constructor

    /**
     * <p>
     * Resets the current transform. After a call to this method, the transform will be
     * assigned the identity values.
     * </p>
     *
     * @see #Transform()
     */
    public final void reset() {
        // Reset the scale.
        scaleX = scaleY = scaleZ = 4096;

        // Reset the axis.
        rot00 = rot11 = rot22 = 4096;
        rot01 = rot02 = rot10 = rot12 = rot20 = rot21 = 0;

        // Reset the translation.
        transX = transY = transZ = 0;

        // Reset the angles.
        angleX = angleY = angleZ = 0;
        // Zero angles match the identity matrix under every order, so no refresh is needed.
        dirty = false;
    } // reset ()

    /**
     * <p>
     * Copies the values of another transform into this transform. The transform must not be
     * <code>null</code>. The rotation order is not copied.
     * </p>
     *
     * @param other The transform to copy.
     */
    public final void copyFrom( Transform other ) {
        // Copy the scale values.
        scaleX = other.scaleX;
        scaleY = other.scaleY;
        scaleZ = other.scaleZ;

        // Copy the rotations.
        rot00 = other.rot00;
        rot10 = other.rot10;
        rot20 = other.rot20;
        rot01 = other.rot01;
        rot11 = other.rot11;
        rot21 = other.rot21;
        rot02 = other.rot02;
        rot12 = other.rot12;
        rot22 = other.rot22;

        // Copy the translation.
        transX = other.transX;
        transY = other.transY;
        transZ = other.transZ;

        // Copy the angles.
        angleX = other.angleX;
        angleY = other.angleY;
        angleZ = other.angleZ;

        // Copy the dirty flag.
        dirty = other.dirty;

    } // copyFrom ( Transform )

    /**
     * <p>
     * Multiplies one transform by another and stores the output in this transform.
     * </p>
     *
     * @param transform The transform to multiply with.
     */
    public final void multiply( Transform transform ) {

        // First, we store the XYZ values since they will be overwritten.
        int xx, xy, xz;
        // The rot fields are overwritten one by one below, but each new entry needs the old row of
        // this matrix, so the old values are kept here. The translation is updated first for the
        // same reason: it must use this transform's rotation and scale from before the multiply.
        xx = rot00;
        xy = rot01;
        xz = rot02;

        int yx, yy, yz;
        yx = rot10;
        yy = rot11;
        yz = rot12;

        int zx, zy, zz;
        zx = rot20;
        zy = rot21;
        zz = rot22;

        // Perform the transformation of the translation.
        transX += (( scaleX * (( rot00 * transform.transX >> 12 ) + ( rot01 * transform.transY >> 12 ) +
                ( rot02 * transform.transZ >> 12 )) >> 12 ));
        // Every product must fit in an int before the shift. With a rotation entry of 4096, a
        // translation component above 524287 overflows, because 4096 * 524288 is 2^31.
        transY += (( scaleY * (( rot10 * transform.transX >> 12 ) + ( rot11 * transform.transY >> 12 ) +
                ( rot12 * transform.transZ >> 12 )) >> 12 ));
        transZ += (( scaleZ * (( rot20 * transform.transX >> 12 ) + ( rot21 * transform.transY >> 12 ) +
                ( rot22 * transform.transZ >> 12 )) >> 12 ));

        // Perform the transform on the scale: the axis' length.
        scaleX = ( scaleX * transform.scaleX ) >> 12;
        scaleY = ( scaleY * transform.scaleY ) >> 12;
        scaleZ = ( scaleZ * transform.scaleZ ) >> 12;

        // Perform the rotation of the X axis.
        rot00 = ( xx * transform.rot00 >> 12 ) + ( xy * transform.rot10 >> 12 ) +
                ( xz * transform.rot20 >> 12 );

        rot10 = ( yx * transform.rot00 >> 12 ) + ( yy * transform.rot10 >> 12 ) +
                ( yz * transform.rot20 >> 12 );

        rot20 = ( zx * transform.rot00 >> 12 ) + ( zy * transform.rot10 >> 12 ) +
                ( zz * transform.rot20 >> 12 );

        // Perform the rotation of the Y axis.
        rot01 = ( xx * transform.rot01 >> 12 ) + ( xy * transform.rot11 >> 12 ) +
                ( xz * transform.rot21 >> 12 );

        rot11 = ( yx * transform.rot01 >> 12 ) + ( yy * transform.rot11 >> 12 ) +
                ( yz * transform.rot21 >> 12 );

        rot21 = ( zx * transform.rot01 >> 12 ) + ( zy * transform.rot11 >> 12 ) +
                ( zz * transform.rot21 >> 12 );

        // Perform the rotation of the Z axis.
        rot02 = ( xx * transform.rot02 >> 12 ) + ( xy * transform.rot12 >> 12 ) +
                ( xz * transform.rot22 >> 12 );

        rot12 = ( yx * transform.rot02 >> 12 ) + ( yy * transform.rot12 >> 12 ) +
                ( yz * transform.rot22 >> 12 );

        rot22 = ( zx * transform.rot02 >> 12 ) + ( zy * transform.rot12 >> 12 ) +
                ( zz * transform.rot22 >> 12 );

        // mark that the angles need to be updated
        dirty = true;

    } // multiply ( Transform )

    /**
     * <p>
     * Multiplies this transform by another and stores the result in a third transform.
     * </p>
     *
     * @param transform The right hand side of the multiplication.
     * @param out       The transform to store the results of the multiplication in.
     * @return The transform used to store the results.
     */
    public final Transform multiplyTo( Transform transform, Transform out ) {

        // out must be a different object from this and from transform. Fields of out are written
        // while the inputs are still being read, so sharing one object would mix old and new
        // values.
        out.transX =
                transX +
                        (( scaleX * (( rot00 * transform.transX >> 12 ) +
                                ( rot01 * transform.transY >> 12 ) +
                                ( rot02 * transform.transZ >> 12 ))
                        ) >> 12 );


        out.transY =
                transY +
                        (( scaleY * (( rot10 * transform.transX >> 12 ) +
                                ( rot11 * transform.transY >> 12 ) +
                                ( rot12 * transform.transZ >> 12 ))
                        ) >> 12 );


        out.transZ =
                transZ +
                        (( scaleZ * (( rot20 * transform.transX >> 12 ) +
                                ( rot21 * transform.transY >> 12 ) +
                                ( rot22 * transform.transZ >> 12 ))) >> 12 );

        // Perform the transform on the scale: the axis' length.
        out.scaleX = ( scaleX * transform.scaleX ) >> 12;
        // Scales multiply as 12-bit fixed point. For example, 8192 * 8192 >> 12 = 16384, that is
        // 2.0 * 2.0 = 4.0.
        out.scaleY = ( scaleY * transform.scaleY ) >> 12;
        out.scaleZ = ( scaleZ * transform.scaleZ ) >> 12;

        // Perform the rotation of the X axis.
        out.rot00 = ( rot00 * transform.rot00 >> 12 ) + ( rot01 * transform.rot10 >> 12 ) +
                ( rot02 * transform.rot20 >> 12 );

        out.rot10 = ( rot10 * transform.rot00 >> 12 ) + ( rot11 * transform.rot10 >> 12 ) +
                ( rot12 * transform.rot20 >> 12 );

        out.rot20 = ( rot20 * transform.rot00 >> 12 ) + ( rot21 * transform.rot10 >> 12 ) +
                ( rot22 * transform.rot20 >> 12 );

        // Perform the rotation of the Y axis.
        out.rot01 = ( rot00 * transform.rot01 >> 12 ) + ( rot01 * transform.rot11 >> 12 ) +
                ( rot02 * transform.rot21 >> 12 );

        out.rot11 = ( rot10 * transform.rot01 >> 12 ) + ( rot11 * transform.rot11 >> 12 ) +
                ( rot12 * transform.rot21 >> 12 );

        out.rot21 = ( rot20 * transform.rot01 >> 12 ) + ( rot21 * transform.rot11 >> 12 ) +
                ( rot22 * transform.rot21 >> 12 );

        // Perform the rotation of the Z axis.
        out.rot02 = ( rot00 * transform.rot02 >> 12 ) + ( rot01 * transform.rot12 >> 12 ) +
                ( rot02 * transform.rot22 >> 12 );

        out.rot12 = ( rot10 * transform.rot02 >> 12 ) + ( rot11 * transform.rot12 >> 12 ) +
                ( rot12 * transform.rot22 >> 12 );

        out.rot22 = ( rot20 * transform.rot02 >> 12 ) + ( rot21 * transform.rot12 >> 12 ) +
                ( rot22 * transform.rot22 >> 12 );

        // mark the angles as dirty
        out.dirty = true;

        return out;

    } // multiplyTo ( Transform, Transform )

    /**
     * <p>
     * Translates this transform by the specified amounts.
     * </p>
     *
     * @param vX The amount along X.
     * @param vY The amount along Y.
     * @param vZ The amount along Z.
     */
    public final void translate( int vX, int vY, int vZ ) {
        // Translation does not affect the angles, so dirty is left as it is.
        transX += vX;
        transY += vY;
        transZ += vZ;

    } // translate ( int, int, int )

    /**
     * <p>
     * Manually sets the translation for this transform.
     * </p>
     *
     * @param vX The X translation.
     * @param vY The Y translation.
     * @param vZ The Z translation.
     */
    public final void setTranslation( int vX, int vY, int vZ ) {
        transX = vX;
        transY = vY;
        transZ = vZ;

    } // setTranslation ( int, int, int )

// ACCESS AND MUTATION METHODS

    /**
     * <p>
     * Sets the translation according to the values within a vector.
     * </p>
     *
     * @param v The vector containing the translation values.
     */
    public final void setTranslation( Vector3D v ) {
        // The values are copied from v, so later changes to v don't move this transform.
        transX = v.x;
        transY = v.y;
        transZ = v.z;

    } // setTranslation ( Vector3D )

    /**
     * <p>
     * Advances this transform along its Z-axis.
     * </p>
     *
     * @param amount The amount to advance this transform along its Z-axis.
     */
    public final void advance( int amount ) {
        // The move is along the third rotation column, without scale. For example, with rot22 =
        // 4096, an amount of 4096 adds 4096 to transZ.
        transX += (( rot02 * amount ) >> 12 );
        transY += (( rot12 * amount ) >> 12 );
        transZ += (( rot22 * amount ) >> 12 );

    } // advance ( int )

    /**
     * <p>
     * Retrieves the translation for this transform in the specified vector.
     * </p>
     *
     * @param out The vector to store the result in.
     * @return A reference to the vector used to store this result.
     */
    public final Vector3D getTranslationInto( Vector3D out ) {
        out.x = transX;
        out.y = transY;
        out.z = transZ;
        return out;

    } // getTranslationInto ( Vector3D )

    /**
     * <p>
     * Retrieves the translation for this transform as a new vector.
     * </p>
     *
     * <p>
     * Consider using the {@link #getTranslationInto(Vector3D)} method to store the results
     * in an existing vector.
     * </p>
     *
     * @return A new vector containing the translation.
     * @see #getTranslationInto(Vector3D)
     */
    public final Vector3D getTranslation() {
        return new Vector3D( transX, transY, transZ );

    } // getTranslation ()

    /**
     * Stores the Z axis of this transform into the given vector.
     *
     * @return The vector used to store the result.
     */
    public final Vector3D getAxisZInto( Vector3D out ) {
        // These are the raw column entries, without scaleZ applied.
        out.x = rot02;
        out.y = rot12;
        out.z = rot22;
        return out;

    } // getAxisZInto ( Vector3D )

    /**
     * Returns a vector representing the Z-axis of this transform.
     *
     * @return A new vector containing the Z-axis.
     * @see #getAxisZInto
     */
    public final Vector3D getAxisZ() {
        return new Vector3D( rot02, rot12, rot22 );

    } // getAxisZ ()

    /**
     * Returns the first column, the X axis, without scaleX applied.
     */
    public final Vector3D getAxisX() {
        return new Vector3D( rot00, rot10, rot20 );
    }

    /**
     * <p>
     * Sets up this transform to use the specified rotation order and recalculates the angles
     * for the new order.
     * </p>
     *
     * @param mode The rotation order for this transform, from 0 to 5.
     */
    public final void setMode( short mode ) {
        // Sanity check.
        if ( rotationOrder != mode ) {
            // Set the new mode.
            rotationOrder = mode;

            // The angles will need to be updated.
            updateAnglesFromMatrix();

            // The angles now match the matrix.
            dirty = false;
        }

    } // setMode ( short )

    /**
     * <p>
     * Adds the specified angles to this transform.
     * </p>
     *
     * @param angX The angle for the X axis.
     * @param angY The angle for the Y axis.
     * @param angZ The angle for the Z axis.
     * @see #setAngles
     */
    public final void addAngles( int angX, int angY, int angZ ) {
        // update the angles from the matrix, if needed
        if ( dirty ) {
            // The angles are refreshed before adding, because multiply, setColumns and similar
            // calls may have changed the matrix. Adding to stale angles would make the rebuilt
            // matrix jump back to an older rotation.
            updateAnglesFromMatrix();
            dirty = false;
        }

        // The sums are passed to setAngles, which rebuilds the whole rotation matrix. Scale and
        // translation are untouched.
        angleX += angX;
        angleY += angY;
        angleZ += angZ;

        // Send it through the angle setting method to manage the update.
        setAngles( angleX, angleY, angleZ );

    } // addAngles ( int, int, int )

    /**
     * <p>
     * Sets the Euler angles for this transform and rebuilds the rotation matrix.
     * </p>
     *
     * @param angX The angle for the X axis.
     * @param angY The angle for the Y axis.
     * @param angZ The angle for the Z axis.
     * @see #addAngles
     */
    public final void setAngles( int angX, int angY, int angZ ) {
        // The angle fields are set from the arguments, so the cached angles always match the
        // matrix this call builds.
        angleX = angX;
        angleY = angY;
        angleZ = angZ;

        // the angles are current
        dirty = false;

        // Sines and cosines of the angles.
        int sx = FixedMath.sin( angX ), sy = FixedMath.sin( angY ), sz = FixedMath.sin( angZ );

        int cx = FixedMath.cos( angX ), cy = FixedMath.cos( angY ),
                cz = FixedMath.cos( angZ );

        // build the matrix for the current rotation order
        switch ( rotationOrder ) {
            // Each case builds the matrix for one rotation order. updateAnglesFromMatrix reads the
            // angles back from the same cells (here Y from rot02 = sin Y), so a change in one
            // switch needs the matching change in the other. For example, with cx = cz = 4096,
            // cxcz = 4096.
            case 0: {
                int cxcz = ( cx * cz ) >> 12;
                int czsx = ( cz * sx ) >> 12;
                int sysz = ( sy * sz ) >> 12;

                rot00 = ( cy * cz ) >> 12;
                rot01 = -(( cy * sz ) >> 12 );
                rot02 = sy;

                rot10 = (( czsx * sy ) >> 12 ) + (( cx * sz ) >> 12 );
                rot11 = cxcz - (( sysz * sx ) >> 12 );
                rot12 = -(( cy * sx ) >> 12 );

                rot20 = -(( cxcz * sy ) >> 12 ) + (( sx * sz ) >> 12 );
                rot21 = czsx + (( sysz * cx ) >> 12 );
                rot22 = ( cx * cy ) >> 12;

                return;
            }

            case 1: {
                int cysz = ( cy * sz ) >> 12;
                int sysz = ( sy * sz ) >> 12;

                rot00 = ( cy * cz ) >> 12;
                rot01 = -sz;
                rot02 = ( cz * sy ) >> 12;

                rot10 = (( sx * sy ) >> 12 ) + (( cysz * cx ) >> 12 );
                rot11 = ( cx * cz ) >> 12;
                rot12 = -(( cy * sx ) >> 12 ) + (( sysz * cx ) >> 12 );

                rot20 = -(( cx * sy ) >> 12 ) + (( cysz * sx ) >> 12 );
                rot21 = ( cz * sx ) >> 12;
                rot22 = (( cx * cy ) >> 12 ) + (( sysz * sx ) >> 12 );

                return;
            }

            case 2: {
                int cycz = ( cy * cz ) >> 12;
                int sxsz = ( sx * sz ) >> 12;
                int sycz = ( sy * cz ) >> 12;

                rot00 = cycz + (( sxsz * sy ) >> 12 );
                rot01 = (( sycz * sx ) >> 12 ) - (( cy * sz ) >> 12 );
                rot02 = ( cx * sy ) >> 12;

                rot10 = ( cx * sz ) >> 12;
                rot11 = ( cx * cz ) >> 12;
                rot12 = -sx;

                rot20 = -sycz + (( sxsz * cy ) >> 12 );
                rot21 = (( cycz * sx ) >> 12 ) + (( sy * sz ) >> 12 );
                rot22 = ( cx * cy ) >> 12;

                return;
            }

            case 3: {
                int sxsy = ( sx * sy ) >> 12;
                int cxcy = ( cx * cy ) >> 12;
                int cysx = ( cy * sx ) >> 12;

                rot00 = ( cy * cz ) >> 12;
                rot01 = sxsy - (( cxcy * sz ) >> 12 );
                rot02 = (( cx * sy ) >> 12 ) + (( cysx * sz ) >> 12 );

                rot10 = sz;
                rot11 = ( cx * cz ) >> 12;
                rot12 = -(( cz * sx ) >> 12 );

                rot20 = -(( cz * sy ) >> 12 );
                rot21 = cysx + (((( cx * sy ) >> 12 ) * sz ) >> 12 );
                rot22 = cxcy - (( sxsy * sz ) >> 12 );

                return;
            }

            case 4: {
                int sxsy = ( sx * sy ) >> 12;
                int cysx = ( cy * sx ) >> 12;

                rot00 = (( cy * cz ) >> 12 ) - (( sxsy * sz ) >> 12 );
                rot01 = -(( cx * sz ) >> 12 );
                rot02 = (( cz * sy ) >> 12 ) + (( cysx * sz ) >> 12 );

                rot10 = (( sxsy * cz ) >> 12 ) + (( cy * sz ) >> 12 );
                rot11 = ( cx * cz ) >> 12;
                rot12 = -(( cysx * cz ) >> 12 ) + (( sy * sz ) >> 12 );

                rot20 = -(( cx * sy ) >> 12 );
                rot21 = sx;
                rot22 = ( cx * cy ) >> 12;

                return;
            }

            case 5: {
                int sysz = ( sy * sz ) >> 12;
                int czsy = ( cz * sy ) >> 12;

                rot00 = ( cy * cz ) >> 12;
                rot01 = (( czsy * sx ) >> 12 ) - (( cx * sz ) >> 12 );
                rot02 = (( czsy * cx ) >> 12 ) + (( sx * sz ) >> 12 );

                rot10 = ( cy * sz ) >> 12;
                rot11 = (( cx * cz ) >> 12 ) + (( sysz * sx ) >> 12 );
                rot12 = -(( cz * sx ) >> 12 ) + (( sysz * cx ) >> 12 );

                rot20 = -sy;
                rot21 = ( cy * sx ) >> 12;
                rot22 = ( cx * cy ) >> 12;

                break;
            }

            // For an order outside 0 to 5, the angles are stored and dirty is cleared, but the
            // matrix keeps its previous values.
            default:
                break;

        } // switch ( rotationOrder )

    } // setAngles ( int, int, int )

    /**
     * <p>
     * Retrieves the X-angle for this transform.
     * </p>
     *
     * @return The X-angle, set using setAngles.
     * @see #getAngleY
     */
    public final int getAngleX() {
        // update the angles from the matrix, if needed
        if ( dirty ) {
            // Angles are only recomputed on read when dirty is set, so a chain of matrix
            // operations pays for the trig lookup once.
            updateAnglesFromMatrix();
            dirty = false;
        }
        return angleX;

    } // getAngleX ()

    /**
     * <p>
     * Retrieves the Y-angle for this transform.
     * </p>
     *
     * @return The Y-angle, set using setAngles.
     * @see #getAngleX
     */
    public final int getAngleY() {
        // update the angles from the matrix, if needed
        if ( dirty ) {
            updateAnglesFromMatrix();
            dirty = false;
        }
        return angleY;

    } // getAngleY ()

    // Recalculates the Euler angles from the rotation matrix for the current rotation order.
    private void updateAnglesFromMatrix() {
        // Each case first takes asin of the cell that holds a single sine in setAngles. The other
        // two angles then come from atan2 of cell pairs for that order.
        switch ( rotationOrder ) {
            case 0:
                angleY = FixedMath.asin( rot02 );

                // What's the Y angle?
                if ( angleY < 2048 ) {
                    // An asin result outside the open range -2048 to 2048 falls into the locked
                    // branches. There, the two outer angles can't be told apart from the matrix,
                    // so one of them is fixed at 0.
                    if ( angleY > -2048 ) {

                        // Normal. Use the calculated values for angleX and angleZ.
                        angleX = FixedMath.atan2( -rot12, rot22 );
                        angleZ = FixedMath.atan2( -rot01, rot00 );

                    } // normal Y range
                    else {

                        // Y is negative. Locked in -90 degree state.
                        angleX = -FixedMath.atan2( rot10, rot11 );
                        // All of the remaining rotation is put into X, so the pair still rebuilds
                        // the same matrix through setAngles.
                        angleZ = 0;

                    } // Y is 90 or under. Essentially, Y is locked to -90 degrees.
                } else {

                    angleX = FixedMath.atan2( rot10, rot11 );
                    angleZ = 0;

                } // Y is greater than 90 degrees.

                return;

            case 1:
                angleZ = FixedMath.asin( -rot01 );

                // What's the Z angle?
                if ( angleZ < 2048 ) {
                    if ( angleZ > -2048 ) {

                        // Normal. Use the calculated values for angleX and angleY.
                        angleX = FixedMath.atan2( rot21, rot11 );
                        angleY = FixedMath.atan2( rot02, rot00 );

                    } // normal Z range
                    else {

                        // Z is negative. Locked in -90 degree state.
                        angleX = -FixedMath.atan2( -rot20, rot22 );
                        angleY = 0;

                    } // Z is -90 or under.
                } else {

                    angleX = FixedMath.atan2( -rot20, rot22 );
                    angleY = 0;

                } // Z is 90 or over.

                return;

            case 2:
                angleX = FixedMath.asin( -rot12 );

                // What's the X angle?
                if ( angleX < 2048 ) {
                    if ( angleX > -2048 ) {

                        // Normal. Use the calculated values for angleY and angleZ.
                        angleY = FixedMath.atan2( rot02, rot22 );
                        angleZ = FixedMath.atan2( rot10, rot11 );

                    } // normal X range
                    else {

                        // X is negative. Locked in -90 degree state.
                        angleY = -FixedMath.atan2( -rot01, rot00 );
                        angleZ = 0;

                    } // X is -90 or under.
                } else {

                    angleY = FixedMath.atan2( -rot01, rot00 );
                    angleZ = 0;

                } // X is 90 or over.

                return;

            case 3:
                angleZ = FixedMath.asin( rot10 );

                // What's the Z angle?
                if ( angleZ < 2048 ) {
                    if ( angleZ > -2048 ) {

                        // Normal. Use the calculated values for angleY and angleX.
                        angleY = FixedMath.atan2( -rot20, rot00 );
                        angleX = FixedMath.atan2( -rot12, rot11 );

                    } // normal Z range
                    else {

                        // Z is negative. Locked in -90 degree state.
                        angleY = -FixedMath.atan2( rot21, rot22 );
                        angleX = 0;

                    } // Z is -90 or under.
                } else {

                    angleY = FixedMath.atan2( rot21, rot22 );
                    angleX = 0;

                } // Z is 90 or over.

                return;

            case 4:
                angleX = FixedMath.asin( rot21 );

                // What's the X angle?
                if ( angleX < 2048 ) {
                    if ( angleX > -2048 ) {

                        // Normal. Use the calculated values for angleZ and angleY.
                        angleZ = FixedMath.atan2( -rot01, rot11 );
                        angleY = FixedMath.atan2( -rot20, rot22 );

                    } // normal X range
                    else {

                        // X is negative. Locked in -90 degree state.
                        angleZ = -FixedMath.atan2( rot02, rot00 );
                        angleY = 0;

                    } // X is -90 or under.
                } else {

                    angleZ = FixedMath.atan2( rot02, rot00 );
                    angleY = 0;

                } // X is 90 or over.

                return;

            case 5:
                angleY = FixedMath.asin( -rot20 );

                // What's the Y angle?
                if ( angleY < 2048 ) {
                    if ( angleY > -2048 ) {

                        // Normal. Use the calculated values for angleZ and angleX.
                        angleZ = FixedMath.atan2( rot10, rot00 );
                        angleX = FixedMath.atan2( rot21, rot22 );

                    } // normal Y range
                    else {

                        // Y is negative. Locked in -90 degree state.
                        angleZ = -FixedMath.atan2( -rot01, rot02 );
                        angleX = 0;

                    } // Y is -90 or under.
                } else {

                    angleZ = FixedMath.atan2( -rot01, rot02 );
                    angleX = 0;

                } // Y is 90 or over.

                break;

            default:
                break;

        } // switch ( rotationOrder )

    }


    /**
     * <p>
     * A private method which will set the rotation values in this transform from the given
     * quaternion values.
     * </p>
     *
     * @param i A fixed point number representing the quaternion i value.
     * @param j A fixed point number representing the quaternion j value.
     * @param k A fixed point number representing the quaternion k value.
     * @param r A fixed point number representing the quaternion r value.
     */
    private void setFromQuaternionValues( int i, int j, int k, int r ) {

        // This assumes a unit quaternion; only then is the result a pure rotation. For example, j
        // = 2896 gives 2 * 2896 * 2896 >> 12 = 4095, close to 1.0. The quaternion (0, 0, 0, 4096)
        // gives the identity matrix.
        rot00 = 4096 - ( 2 * j * j >> 12 ) - ( 2 * k * k >> 12 );
        rot01 = ( 2 * i * j >> 12 ) - ( 2 * r * k >> 12 );
        rot02 = ( 2 * i * k >> 12 ) + ( 2 * r * j >> 12 );

        rot10 = ( 2 * i * j >> 12 ) + ( 2 * r * k >> 12 );
        rot11 = 4096 - ( 2 * i * i >> 12 ) - ( 2 * k * k >> 12 );
        rot12 = ( 2 * j * k >> 12 ) - ( 2 * r * i >> 12 );

        rot20 = ( 2 * i * k >> 12 ) - ( 2 * r * j >> 12 );
        rot21 = ( 2 * r * i >> 12 ) + ( 2 * j * k >> 12 );
        rot22 = 4096 - ( 2 * i * i >> 12 ) - ( 2 * j * j >> 12 );

        dirty = true;
    }

    /**
     * <p>
     * Sets this transform using the specified quaternion's values.
     * </p>
     *
     * @param q A quaternion.
     */
    public final void setQuaternion( Quaternion q ) {
        // The mapping is x, y, z, w to i, j, k, r. Scale and translation are left as they were.
        setFromQuaternionValues( q.x, q.y, q.z, q.w );
    }

    /**
     * <p>
     * Retrieves the axis following the specified axis, X to Y, Y to Z and Z to X.
     * </p>
     *
     * @param axis The axis (0, 1 or 2)
     * @return The next axis.
     */
    private static int nextAxis( int axis ) {
        // if we're at Z axis, return 0 because 2+1%3 is 0
        if ( axis < 2 ) {
            // Maps 0 to 1, 1 to 2, and any other value to 0.
            return axis + 1;
        }
        return 0;
    }

    /**
     * <p>
     * Retrieves a matrix element from this transform using a flattened, column major array
     * index as the element position.
     *
     * </p>
     * @param i The index of the element to retrieve.
     * @return The element at that index.
     */
    private final int getElement( int i ) {
        // Column-major index: row + 3 * column. Indices outside 0 to 8 return 0.
        switch ( i ) {
            case 0:
                return rot00;
            case 1:
                return rot10;
            case 2:
                return rot20;
            case 3:
                return rot01;
            case 4:
                return rot11;
            case 5:
                return rot21;
            case 6:
                return rot02;
            case 7:
                return rot12;
            case 8:
                return rot22;
            default:
                return 0;
        } // switch ( i )
    } // getElement ( int )


    /**
     * <p>
     * Extracts the quaternion representing the same transformation as this matrix and stores
     * it in the given quaternion.
     * </p>
     *
     * <p>
     * <strong>Warning: This method assumes that the matrix has been orthogonalized. If the
     * matrix is not an orthogonal rotation matrix, the returned quaternion will be wrong!
     * This should be OK, assuming the given transformation does not contain scaling or
     * shearing.</strong>
     * </p>
     *
     * @return The matrix's quaternion.
     */
    private Quaternion extractQuaternion( Quaternion theQuaternion ) {
        int root, w4;
        // The trace is 1 + rot00 + rot11 + rot22 in fixed point. The identity matrix gives 4096 *
        // 4 = 16384.
        int trace = ( 4096 +
                ( rot00 ) +
                ( rot11 ) +
                ( rot22 ) );
        int i, j, k;

        if ( trace > 0 ) {
            root = FixedMath.sqrt( ( long ) trace );
            w4 = ( root >> 1 );  // w4 = sqrt( trace ) / 2
            // 0x800000 is 2048 * 4096. For root 8192 this gives 1024, which scales the
            // off-diagonal differences below into the x, y and z components.
            root = ( 0x800000 / root );  // root = 1.0f / w4;

            theQuaternion.w = w4;
            theQuaternion.x = ( rot21 - rot12 ) * root >> 12;
            theQuaternion.y = ( rot02 - rot20 ) * root >> 12;
            theQuaternion.z = ( rot10 - rot01 ) * root >> 12;
        } else {
            // When trace <= 0, the quaternion is built from the largest diagonal element instead.
            // i ends as the index of that element, and j and k follow it cyclically.
            i = 0;

            if ( rot11 > rot00 ) {
                i = 1;
            }

            // 4 * i is the column-major index of diagonal element i: 0, 4 or 8.
            if ( rot22 > getElement( 4 * i ) ) {
                i = 2;
            }

            j = nextAxis( i );
            k = nextAxis( j );
            // This is 1 + m[i][i] - m[j][j] - m[k][k]. Because i holds the largest diagonal, this
            // is the largest of the three such sums.
            trace = ( 4096 +
                    ( getElement( 4 * i ) ) -
                    ( getElement( 4 * j ) ) -
                    ( getElement( 4 * k ) ) );

            root = FixedMath.sqrt( ( long ) trace );

            switch ( i ) {
                case 0:
                    theQuaternion.x = root >> 1;
                    break;
                case 1:
                    theQuaternion.y = root >> 1;
                    break;
                case 2:
                    theQuaternion.z = root >> 1;
                    break;
            }

            // A zero root is left at 0 instead of being divided by. The j, k and w components
            // below then come out as 0.
            if ( root != 0 ) {
                root = ( 0x800000 / root );
            }

            switch ( j ) {
                case 0:
                    // getElement(i + j * 3) is row i, column j. Adding its transpose gives the
                    // symmetric term used for the j component.
                    theQuaternion.x = ( ( getElement( i + j * 3 ) + getElement( j + i * 3 ) ) * root >> 12 );
                    break;
                case 1:
                    theQuaternion.y = ( ( getElement( i + j * 3 ) + getElement( j + i * 3 ) ) * root >> 12 );
                    break;
                case 2:
                    theQuaternion.z = ( ( getElement( i + j * 3 ) + getElement( j + i * 3 ) ) * root >> 12 );
                    break;
            }

            switch ( k ) {
                case 0:
                    theQuaternion.x = ( ( getElement( i + k * 3 ) + getElement( k + i * 3 ) ) * root >> 12 );
                    break;
                case 1:
                    theQuaternion.y = ( ( getElement( i + k * 3 ) + getElement( k + i * 3 ) ) * root >> 12 );
                    break;
                case 2:
                    theQuaternion.z = ( ( getElement( i + k * 3 ) + getElement( k + i * 3 ) ) * root >> 12 );
                    break;
            }

            // Row k, column j minus row j, column k is the antisymmetric term, which yields w.
            theQuaternion.w = ( ( getElement( k + j * 3 ) - getElement( j + k * 3 ) ) * root >> 12 );
        }

        return theQuaternion;
    }

    /**
     * <p>
     * Creates a new quaternion containing the values representing this matrix.
     * </p>
     *
     * @return The quaternion version of this matrix.
     * @see #extractQuaternion(Quaternion)
     */
    public final Quaternion toQuaternion() {
        // Only the rotation is read; scale and translation play no part in the quaternion.
        return extractQuaternion( new Quaternion() );
    }

    /**
     * <p>
     * Sets the scale of the X, Y and Z axis of this transform. All values must be non-zero.
     * </p>
     *
     * @param sX The scale for the X axis.
     * @param sY The scale for the Y axis.
     * @param sZ The scale for the Z axis.
     */
    public final void setScale( int sX, int sY, int sZ ) {
        // Zero values make invertInto and inverseTransform throw ArithmeticException when they
        // divide.
        scaleX = sX;
        scaleY = sY;
        scaleZ = sZ;

    } // setScale ( int, int, int )

    /**
     * The inverse scale is 0x1000000 / s, because 0x1000000 is 4096 * 4096. For example, 16777216
     * / 8192 = 2048, the fixed point form of 1 / 2.0 = 0.5. A zero scale makes the integer
     * division throw ArithmeticException. out must be a different object from this: its rot01 is
     * written before rot01 is read back for out.rot10.
     */
    public final Transform invertInto( Transform out ) {
        // 1 / x...
        out.scaleX = 0x1000000 / scaleX;
        out.scaleY = 0x1000000 / scaleY;
        out.scaleZ = 0x1000000 / scaleZ;

        // the rotation matrix inverse is the transpose, so swap column and row,
        // changing sign should not be necessary if the matrix is orthonormal

        // swap column 0 & row 0
        out.rot00 = rot00;
        // Rows and columns are exchanged; the diagonal entries are copied unchanged.
        out.rot01 = rot10;
        out.rot02 = rot20;

        // swap column 1 & row 1
        out.rot10 = rot01;
        out.rot11 = rot11;
        out.rot12 = rot21;

        // swap column 2 & row 2
        out.rot20 = rot02;
        out.rot21 = rot12;
        out.rot22 = rot22;


        // This reads out.rot and out.scale, so the rotation and scale assignments above must come
        // first. The result is the negated, transposed-rotated, inverse-scaled translation.
        out.transX = ( out.scaleX * ( -(( out.rot00 * transX ) >> 12 ) -
                (( out.rot01 * transY ) >> 12 ) -
                (( out.rot02 * transZ ) >> 12 )
        )) >> 12;

        out.transY = ( out.scaleY * ( -(( out.rot10 * transX ) >> 12 ) -
                (( out.rot11 * transY ) >> 12 ) -
                (( out.rot12 * transZ ) >> 12 )
        )) >> 12;

        out.transZ = ( out.scaleZ *
                ( -(( out.rot20 * transX ) >> 12 ) -
                        (( out.rot21 * transY ) >> 12 ) -
                        (( out.rot22 * transZ ) >> 12 )
                        )) >> 12;

        out.dirty = true;

        return out;
    } // invertInto ( Transform )

    /**
     * c0, c1 and c2 become the X, Y and Z axis columns. Scale and translation are unchanged, and
     * dirty is set because the angles no longer match the matrix.
     */
    public final void setColumns (final Vector3D c0, final Vector3D c1, final Vector3D c2) {
        rot00 = c0.x;
        rot01 = c1.x;
        rot02 = c2.x;

        rot10 = c0.y;
        rot11 = c1.y;
        rot12 = c2.y;

        rot20 = c0.z;
        rot21 = c1.z;
        rot22 = c2.z;

        dirty = true;
    };

    /**
     * <p>
     * Sets the raw contents of this matrix to the specified elements, row by row. The second
     * and third rows are negated.
     * </p>
     */
    public final void setRaw( int m00, int m01, int m02, int x,
                              int m10, int m11, int m12, int y,
                              int m20, int m21, int m22, int z ) {

        // This is the inverse of toArray when all scales are 4096. toArray negates the same two
        // rows, so the signs cancel.
        rot00 = m00;
        rot01 = m01;
        rot02 = m02;
        transX = x;

        // The second and third rows, including the translation, are stored negated. toArray and
        // setRaw must keep negating the same rows.
        rot10 = -m10;
        rot11 = -m11;
        rot12 = -m12;
        transY = -y;

        rot20 = -m20;
        rot21 = -m21;
        rot22 = -m22;
        transZ = -z;

        dirty = true;
    } // setRaw ( int ... )

    /**
     * <p>
     * Converts this transform into raw form and stores it within the provided array. The
     * array must have a length of at least 12.
     * </p>
     *
     * @param out The array to store the elements in.
     * @return A reference to the provided array.
     */
    public final int[] toArray( int[] out ) {

        // The array is row-major, 3 by 4, with translations at 3, 7 and 11. Each column is
        // multiplied by its axis scale. An array shorter than 12 throws
        // ArrayIndexOutOfBoundsException.
        out[0] = ( scaleX * rot00 >> 12 );
        out[1] = ( scaleY * rot01 >> 12 );
        out[2] = ( scaleZ * rot02 >> 12 );
        // The translation is not scaled; only rows 1 and 2 are negated.
        out[3] = ( transX );

        out[4] = -( scaleX * rot10 >> 12 );
        out[5] = -( scaleY * rot11 >> 12 );
        out[6] = -( scaleZ * rot12 >> 12 );
        out[7] = -( transY );

        out[8] = -( scaleX * rot20 >> 12 );
        out[9] = -( scaleY * rot21 >> 12 );
        out[10] = -( scaleZ * rot22 >> 12 );
        out[11] = -( transZ );

        return out;
    }

    public final String toString() {
        String result = "";
        // Unlike toArray, no row is negated here. The printed matrix is the scaled rotation with
        // the translation as the last column.
        result += "|\t" +
                ( scaleX * rot00 >> 12 ) + ",\t" +
                ( scaleY * rot01 >> 12 ) + ",\t" +
                ( scaleZ * rot02 >> 12 ) + ",\t" +
                transX + "\t|\n";

        result += "|\t" +
                ( scaleX * rot10 >> 12 ) + ",\t" +
                ( scaleY * rot11 >> 12 ) + ",\t" +
                ( scaleZ * rot12 >> 12 ) + ",\t" +
                transY + "\t|\n";

        result += "|\t" +
                ( scaleX * rot20 >> 12 ) + ",\t" +
                ( scaleY * rot21 >> 12 ) + ",\t" +
                ( scaleZ * rot22 >> 12 ) + ",\t" +
                transZ + "\t|\n";

        return result;
    }


// TRANSFORMATION METHODS

    /**
     * <p>
     * Transforms all of the vectors specified by src and stores the output in dst. The
     * vectors are only rotated, not scaled or translated.
     * </p>
     *
     * @param src The vectors to transform.
     * @param dst The vectors to store the results in.
     * @return A reference to dst.
     */
    public final Vector3D[] transformAll( final Vector3D[] src, final Vector3D[] dst ) {
        // The loop runs over dst.length, so src must have at least that many elements and every
        // dst entry must be non-null. dst[i] must not be the same object as src[i]: its x is
        // written before src[i].x is read for y and z.
        for ( int i = dst.length - 1; i >= 0; i-- ) {
            // Perform the transformation of the coordinate.
            dst[i].x = ( rot00 * src[i].x >> 12 ) + ( rot01 * src[i].y >> 12 ) +
                    ( rot02 * src[i].z >> 12 );
            dst[i].y = ( rot10 * src[i].x >> 12 ) + ( rot11 * src[i].y >> 12 ) +
                    ( rot12 * src[i].z >> 12 );
            dst[i].z = ( rot20 * src[i].x >> 12 ) + ( rot21 * src[i].y >> 12 ) +
                    ( rot22 * src[i].z >> 12 );
        }
        return dst;

    } // transformAll ( Vector3D[], Vector3D[] )

    /**
     * <p>
     * Transforms a point by the reverse of this transform. The point will be transformed by
     * this transform inverted and the values will be stored in the input vector.
     * </p>
     *
     * @param point The vector to transform.
     * @return A reference to the vector point.
     */
    public final Vector3D inverseTransform( Vector3D point ) {
        // 1 / x...
        int scaleBX = 0x1000000 / scaleX;
        // The inverse is computed into locals, so this transform is left unchanged. A zero scale
        // throws ArithmeticException here, as in invertInto.
        int scaleBY = 0x1000000 / scaleY;
        int scaleBZ = 0x1000000 / scaleZ;

        // Create but don't store a translation vector.
        int btransX = scaleBX * ( -(( rot00 * transX ) >> 12 ) - (( rot10 * transY ) >> 12 ) -
                (( rot20 * transZ ) >> 12 )) >> 12;
        int btransY = scaleBY * ( -(( rot01 * transX ) >> 12 ) - (( rot11 * transY ) >> 12 ) -
                (( rot21 * transZ ) >> 12 )) >> 12;
        int btransZ = scaleBZ * ( -(( rot02 * transX ) >> 12 ) - (( rot12 * transY ) >> 12 ) -
                (( rot22 * transZ ) >> 12 )) >> 12;

        // Save the input vector values to a temporary input.
        int tx = point.x;
        int ty = point.y;
        int tz = point.z;

        // All three outputs read tx, ty and tz, the original coordinates. point.x is overwritten
        // before point.y and point.z are computed, which is why the copies are needed.
        point.x = (((( scaleBX * rot00 ) >> 12 ) * tx ) >> 12 ) +
                (((( scaleBY * rot10 ) >> 12 ) * ty ) >> 12 ) +
                (((( scaleBZ * rot20 ) >> 12 ) * tz ) >> 12 ) + btransX;

        point.y = (((( scaleBX * rot01 ) >> 12 ) * tx ) >> 12 ) +
                (((( scaleBY * rot11 ) >> 12 ) * ty ) >> 12 ) +
                (((( scaleBZ * rot21 ) >> 12 ) * tz ) >> 12 ) + btransY;

        point.z = (((( scaleBX * rot02 ) >> 12 ) * tx ) >> 12 ) +
                (((( scaleBY * rot12 ) >> 12 ) * ty ) >> 12 ) +
                (((( scaleBZ * rot22 ) >> 12 ) * tz ) >> 12 ) + btransZ;

        return point;

    } // inverseTransform ( Vector3D )

}
