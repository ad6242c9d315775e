/*
 * Models a rigid box as eight Verlet particles in one ParticleSet, linked by one ConstraintSet
 * over every pair of corners. It converts between that particle form and a 4096-scaled
 * rotation-plus-translation matrix. Each particle uses ten floats: slot 0 holds defaultInset for
 * the lower four corners and 1.0 for the upper four, slots 1–3 the rest position, 4–6 the current
 * position and 7–9 the previous one. applyTransform places the corners from a matrix and the
 * ParticleWorld moves them. toMatrix, exportState and isFacingAway read the box axes back from
 * corners 0, 1, 3 and 4.
 */
package unnamed;

public final class BoxCollider {
	public static float defaultInset;
	public ParticleSet body;
	/**
	 * A one-element array is handed to the ParticleSet before the ConstraintSet exists and filled
	 * afterwards, because the ConstraintSet constructor needs the finished body.
	 */
	private ConstraintSet[] constraints;
	private float sizeX;
	private float sizeY;
	private float sizeZ;
	private float invSizeX;
	private float invSizeY;
	private float invSizeZ;
	/**
	 * Fixed-point factors of 4096/size make an edge at rest length map to 4096, which is 1.0 in
	 * 12-bit fixed point. Example: w 200 gives 20.48, so a 200-long X edge becomes 4096.
	 */
	private float scaleX;
	private float scaleY;
	private float scaleZ;
	private int[] matrixBuffer;

	public BoxCollider(final float w, final float h,
			final float d, final float offsetX, final float offsetY,
			final float offsetZ, final float mass) {
		this.sizeX = w;
		this.sizeY = h;
		this.sizeZ = d;
		this.scaleX = 1.0f / w * 4096.0f;
		this.scaleY = 1.0f / h * 4096.0f;
		this.scaleZ = 1.0f / d * 4096.0f;
		this.invSizeX = 1.0f / w;
		this.invSizeY = 1.0f / h;
		this.invSizeZ = 1.0f / d;
		this.matrixBuffer = new int[12];
		// eight box corners, ten floats each
		final float[] parts = new float[80];
		final float inset = BoxCollider.defaultInset;
		parts[30] = inset;
		parts[20] = inset;
		parts[10] = inset;
		parts[0] = inset;
		parts[70] = 1.0f;
		parts[60] = 1.0f;
		parts[50] = 1.0f;
		parts[40] = 1.0f;
		// Corners 0–3 lie on the -h/2 face and 4–7 on the +h/2 face, each face ordered (-x,-z),
		// (+x,-z), (+x,+z), (-x,+z). Only slots 1–3 are set here; current and previous positions
		// stay zero until applyTransform.
		parts[1] = -w * 0.5f + offsetX;
		parts[2] = -h * 0.5f + offsetY;
		parts[3] = -d * 0.5f + offsetZ;
		parts[11] = w * 0.5f + offsetX;
		parts[12] = -h * 0.5f + offsetY;
		parts[13] = -d * 0.5f + offsetZ;
		parts[21] = w * 0.5f + offsetX;
		parts[22] = -h * 0.5f + offsetY;
		parts[23] = d * 0.5f + offsetZ;
		parts[31] = -w * 0.5f + offsetX;
		parts[32] = -h * 0.5f + offsetY;
		parts[33] = d * 0.5f + offsetZ;
		parts[41] = -w * 0.5f + offsetX;
		parts[42] = h * 0.5f + offsetY;
		parts[43] = -d * 0.5f + offsetZ;
		parts[51] = w * 0.5f + offsetX;
		parts[52] = h * 0.5f + offsetY;
		parts[53] = -d * 0.5f + offsetZ;
		parts[61] = w * 0.5f + offsetX;
		parts[62] = h * 0.5f + offsetY;
		parts[63] = d * 0.5f + offsetZ;
		parts[71] = -w * 0.5f + offsetX;
		parts[72] = h * 0.5f + offsetY;
		parts[73] = d * 0.5f + offsetZ;
		this.constraints = new ConstraintSet[1];
		this.body = new ParticleSet(parts, mass, this.constraints);
		// Offsets of corner pairs: 28 pairs, covering every pair of the eight corners. These are
		// the edges, face diagonals and body diagonals, so the constrained distances hold the
		// whole box shape.
		final int[] rel = {0, 10, 10, 20, 20, 30, 30, 0, 40, 50, 50, 60, 60, 70, 70, 40, 0, 40, 10, 50, 20, 60, 30, 70, 0, 20, 10, 30, 40, 60, 50, 70, 0, 50, 10, 40, 20, 70, 30, 60, 0, 70, 30, 40, 20, 50, 10, 60, 0, 60, 10, 70, 20, 40, 30, 50};
		this.constraints[0] = new ConstraintSet(this.body, rel);
	}

	/**
	 * Tests the triple product a·(b×c) of corner 0's edges to corners 1 (a), 4 (b) and 3 (c), with
	 * each cross term shifted back by 12 bits. At rest a=(4096,0,0), b=(0,4096,0) and
	 * c=(0,0,4096), so b×c=(4096,0,0). The product 4096·4096 is then positive and the result is
	 * false; a mirrored box gives true.
	 */
	public final boolean isFacingAway() {
		final int ax = (int) ((this.body.positions[14] - this.body.positions[4]) * this.scaleX);
		final int ay = (int) ((this.body.positions[15] - this.body.positions[5]) * this.scaleX);
		final int az = (int) ((this.body.positions[16] - this.body.positions[6]) * this.scaleX);
		final int bx = (int) ((this.body.positions[44] - this.body.positions[4]) * this.scaleY);
		final int by = (int) ((this.body.positions[45] - this.body.positions[5]) * this.scaleY);
		final int bz = (int) ((this.body.positions[46] - this.body.positions[6]) * this.scaleY);
		final int cx = (int) ((this.body.positions[34] - this.body.positions[4]) * this.scaleZ);
		final int cy = (int) ((this.body.positions[35] - this.body.positions[5]) * this.scaleZ);
		final int cz = (int) ((this.body.positions[36] - this.body.positions[6]) * this.scaleZ);
		return ((by * cz >> 12) - (bz * cy >> 12)) * ax + ((bz * cx >> 12) - (bx * cz >> 12)) * ay + ((bx * cy >> 12) - (by * cx >> 12)) * az < 0;
	}

	public final void addTo(final ParticleWorld world) {
		world.addParticle(this.body);
	}

	/**
	 * The columns are the X, Y and Z edge directions, with corner 0 as the translation. The Y and
	 * Z rows are negated, and applyTransform negates them back, so the two stay consistent in
	 * sign.
	 */
	public final Transform toMatrix(final Transform dest) {
		dest.reset();
		dest.setRaw((int) ((this.body.positions[14] - this.body.positions[4]) * this.scaleX), (int) ((this.body.positions[44] - this.body.positions[4]) * this.scaleY), (int) ((this.body.positions[34] - this.body.positions[4]) * this.scaleZ), (int) this.body.positions[4], -(int) ((this.body.positions[15] - this.body.positions[5]) * this.scaleX), -(int) ((this.body.positions[45] - this.body.positions[5]) * this.scaleY), -(int) ((this.body.positions[35] - this.body.positions[5]) * this.scaleZ), -(int) this.body.positions[5], -(int) ((this.body.positions[16] - this.body.positions[6]) * this.scaleX), -(int) ((this.body.positions[46] - this.body.positions[6]) * this.scaleY), -(int) ((this.body.positions[36] - this.body.positions[6]) * this.scaleZ), -(int) this.body.positions[6]);
		return dest;
	}

	/**
	 * Float counterpart of toMatrix without the sign flips: three unit-length axes, each edge
	 * divided by its rest size, then corner 0's position. values needs at least 12 entries.
	 */
	public final float[] exportState(final float[] values) {
		values[0] = (this.body.positions[14] - this.body.positions[4]) * this.invSizeX;
		values[1] = (this.body.positions[15] - this.body.positions[5]) * this.invSizeX;
		values[2] = (this.body.positions[16] - this.body.positions[6]) * this.invSizeX;
		values[3] = (this.body.positions[44] - this.body.positions[4]) * this.invSizeY;
		values[4] = (this.body.positions[45] - this.body.positions[5]) * this.invSizeY;
		values[5] = (this.body.positions[46] - this.body.positions[6]) * this.invSizeY;
		values[6] = (this.body.positions[34] - this.body.positions[4]) * this.invSizeZ;
		values[7] = (this.body.positions[35] - this.body.positions[5]) * this.invSizeZ;
		values[8] = (this.body.positions[36] - this.body.positions[6]) * this.invSizeZ;
		values[9] = this.body.positions[4];
		values[10] = this.body.positions[5];
		values[11] = this.body.positions[6];
		return values;
	}

	public final void applyTransform(final Transform mat) {
		this.matrixBuffer = mat.toArray(this.matrixBuffer);
		// 2.4414062E-4 is 1/4096, turning the fixed-point rotation back into floats.
		final float x0 = this.matrixBuffer[0] * 2.4414062E-4f;
		final float y0 = -(float) this.matrixBuffer[4] * 2.4414062E-4f;
		final float z0 = -(float) this.matrixBuffer[8] * 2.4414062E-4f;
		final float x2 = this.matrixBuffer[1] * 2.4414062E-4f;
		final float y2 = -(float) this.matrixBuffer[5] * 2.4414062E-4f;
		final float z2 = -(float) this.matrixBuffer[9] * 2.4414062E-4f;
		final float x3 = this.matrixBuffer[2] * 2.4414062E-4f;
		final float y3 = -(float) this.matrixBuffer[6] * 2.4414062E-4f;
		final float z3 = -(float) this.matrixBuffer[10] * 2.4414062E-4f;
		for (int i = 0; i < this.body.positions.length; i += 10) {
			final float n2 = this.body.positions[i + 1] * x0 + this.body.positions[i + 2] * x2 + this.body.positions[i + 3] * x3 + this.matrixBuffer[3];
			// Writing the same value into the current and previous slots zeroes the Verlet
			// velocity, so the box starts at rest where the matrix places it.
			this.body.positions[i + 7] = n2;
			this.body.positions[i + 4] = n2;
			final float n4 = this.body.positions[i + 1] * y0 + this.body.positions[i + 2] * y2 + this.body.positions[i + 3] * y3 - this.matrixBuffer[7];
			this.body.positions[i + 8] = n4;
			this.body.positions[i + 5] = n4;
			final float n6 = this.body.positions[i + 1] * z0 + this.body.positions[i + 2] * z2 + this.body.positions[i + 3] * z3 - this.matrixBuffer[11];
			this.body.positions[i + 9] = n6;
			this.body.positions[i + 6] = n6;
		}
	}

	public final Vector3D getCenter() {
		// Returns half of each size, truncated to ints; the offsets given to the constructor play
		// no part.
		return new Vector3D((int) (this.sizeX * 0.5f), (int) (this.sizeY * 0.5f), (int) (this.sizeZ * 0.5f));
	}

	static {
		BoxCollider.defaultInset = 0.5f;
	}
}
