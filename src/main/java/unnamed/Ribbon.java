/*
 * Builds a trail of quads behind a scene node in a ring buffer of segCount segments, each four
 * vertices of three ints. update derives a pose from the source node and its owner, advance places
 * a new point, and emitSegment writes one quad from the previous point to the new one. emitSegment
 * wraps when the buffer is full and rebuilds the vertex list relative to the newest point. draw
 * hands those vertices to the quad-strip drawable at that point, and rebuild collapses the whole
 * trail onto the current position. After release every array and the drawable are dropped.
 */
package unnamed;

public final class Ribbon {
	private Vector3D head;
	private Vector3D tail;
	private Vector3D prevHead;
	/**
	 * Half-width of the ribbon in world units when the side vector has unit length 4096.
	 */
	private int ribbonWidth = 19;
	private int segmentOffset;
	private int[] positions;
	private int[] segments;
	private int[] colors;
	private Action drawable;
	private SceneNode source;
	private Transform matrix = new Transform();
	private Vector3D offset = new Vector3D();
	private boolean dirty;

	public Ribbon(int segCount, Stage pool, SceneNode source) {
		this.source = source;
		this.segmentOffset = 0;
		this.positions = new int[segCount * 3 * 4];
		this.segments = new int[segCount * 3 * 4];
		this.drawable = Action.createQuadStrip(segCount, (byte) 3);
		this.drawable.render(pool);
		this.drawable.type = 2;
		// Eight values per segment, the same pattern for every segment, passed to the drawable
		// together with the positions.
		this.colors = new int[segCount << 3];
		for (int i = 0; i < this.colors.length; i += 8) {
			this.colors[i] = 225;
			this.colors[i + 1] = 129;
			this.colors[i + 2] = 238;
			this.colors[i + 3] = 129;
			this.colors[i + 4] = 238;
			this.colors[i + 5] = 142;
			this.colors[i + 6] = 225;
			this.colors[i + 7] = 142;
		}
		this.tail = new Vector3D();
		this.head = new Vector3D(4096, 0, 0);
		this.prevHead = new Vector3D(4096, 0, 0);
		new Vector3D();
		this.dirty = true;
	}

	public final void markDirty() {
		this.dirty = true;
	}

	public final void update() {
		this.matrix.copyFrom(this.source.worldTransform);
		// Position comes from the source node, but rotation and height come from its owner.
		this.matrix.setQuaternion(this.source.owner.worldTransform.toQuaternion());
		this.matrix.setTranslation(this.matrix.transX, this.source.owner
				.worldTransform.transY, this.matrix.transZ);
		this.advance(this.matrix);
	}

	public final void draw() {
		drawable.setPosition(this.offset.x, this.offset.y, this.offset.z);
		((MeshNode) this.drawable).setVertexData(this.positions, this.colors);
		Game.layerManager.attach(this.drawable);
	}

	public final void rebuild() {
		this.matrix.copyFrom(this.source.worldTransform);
		this.matrix.setQuaternion(this.source.owner.worldTransform.toQuaternion());
		this.matrix.setTranslation(this.matrix.transX, this.source.owner
				.worldTransform.transY, this.matrix.transZ);
		final Vector3D pos = this.matrix.getTranslation();
		// Every vertex of every segment is set to the current position so the old trail collapses
		// to a point.
		for (int i = 0; i < this.segments.length; i += 3) {
			this.segments[i] = pos.x;
			this.segments[i + 1] = pos.y;
			this.segments[i + 2] = pos.z;
		}
		this.tail.copyFrom(pos);
		// prevHead takes the raw X axis here; dirty makes the next advance reseed tail and
		// prevHead anyway.
		this.prevHead.copyFrom(this.matrix.getAxisX());
		this.emitSegment(pos.x, pos.y, pos.z, pos.x, pos.y, pos.z);
		this.segmentOffset = 0;
		this.dirty = true;
	}

	public final void release() {
		this.positions = null;
		this.segments = null;
		this.colors = null;
		this.drawable.reset();
		this.drawable = null;
		this.source = null;
	}

	private void advance(Transform t) {
		this.head.copyFrom(t.getAxisX());
		this.head.normalize();
		final Vector3D zAxis = t.getAxisZ();
		final Vector3D v2 = new Vector3D();
		final Vector3D pos = t.getTranslation();
		// The addition binds before the shift, so this is (head - zAxis) >> 12, a nudge of a unit
		// or so per axis. Example: head (4096,0,0) and zAxis (0,0,4096) give (1,0,-1).
		v2.x = this.head.x + -zAxis.x >> 12;
		v2.y = this.head.y + -zAxis.y >> 12;
		v2.z = this.head.z + -zAxis.z >> 12;
		pos.add(v2);
		// On the first advance after rebuild or markDirty, tail equals the new point, so the
		// emitted segment has zero length instead of spanning from a stale point.
		if (this.dirty) {
			this.tail.copyFrom(pos);
			this.prevHead.copyFrom(this.head);
			this.dirty = false;
		}
		this.emitSegment(pos.x, pos.y, pos.z, this.tail.x, this.tail.y,
				this.tail.z);
		this.tail.copyFrom(pos);
		this.prevHead.copyFrom(this.head);
	}

	private void emitSegment(final int x0, final int y0, final int z0,
			final int x1, final int y1, final int z1) {
		// Side offsets are width 19 times a 4096-scaled unit vector, shifted back. Example: head
		// (4096,0,0) gives (19,0,0).
		final int hx0 = this.ribbonWidth * this.head.x >> 12;
		final int hy0 = this.ribbonWidth * this.head.y >> 12;
		final int hz0 = this.ribbonWidth * this.head.z >> 12;
		final int ph0 = this.ribbonWidth * this.prevHead.x >> 12;
		final int ph1 = this.ribbonWidth * this.prevHead.y >> 12;
		final int ph2 = this.ribbonWidth * this.prevHead.z >> 12;
		// The vertex order is new side minus, new side plus, old side plus, old side minus, which
		// walks round the quad.
		this.segments[this.segmentOffset] = x0 - hx0;
		this.segments[this.segmentOffset + 1] = y0 - hy0;
		this.segments[this.segmentOffset + 2] = z0 - hz0;
		this.segments[this.segmentOffset + 3] = x0 + hx0;
		this.segments[this.segmentOffset + 4] = y0 + hy0;
		this.segments[this.segmentOffset + 5] = z0 + hz0;
		this.segments[this.segmentOffset + 6] = x1 + ph0;
		this.segments[this.segmentOffset + 7] = y1 + ph1;
		this.segments[this.segmentOffset + 8] = z1 + ph2;
		this.segments[this.segmentOffset + 9] = x1 - ph0;
		this.segments[this.segmentOffset + 10] = y1 - ph1;
		this.segments[this.segmentOffset + 11] = z1 - ph2;
		this.segmentOffset += 12;
		// Ring wrap, so the oldest segment is overwritten next.
		if (this.segmentOffset >= this.segments.length) {
			this.segmentOffset = 0;
		}
		// Vertices are stored relative to the newest point, and that point is kept in offset so
		// draw can restore it through setPosition.
		for (int i = 0; i < this.segments.length; i += 3) {
			this.positions[i] = this.segments[i] - x0;
			this.positions[i + 1] = this.segments[i + 1] - y0;
			this.positions[i + 2] = this.segments[i + 2] - z0;
		}
		this.offset.set(x0, y0, z0);
	}
}
