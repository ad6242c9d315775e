/*
 * Steps a singly linked list of ParticleSets with Verlet integration. Every dirty set is first
 * integrated under gravity, then the optional CollisionSolver pushes particles, then each set's
 * own step runs. Each pass finishes over the whole list before the next starts.
 */
package unnamed;

public final class ParticleWorld {
	public CollisionSolver collider;
	private ParticleSet particles;
	private float gravityX;
	private float gravityY;
	private float gravityZ;

	public ParticleWorld() {
		this.particles = null;
		this.gravityZ = 0.0f;
		this.gravityX = 0.0f;
		this.gravityY = -2.0f;
		this.collider = null;
	}

	public final void resetAll() {
		for (ParticleSet p = this.particles; p != null; p = p.next) {
			p.reset();
		}
	}

	public final void step(final long timestep) {
		// Gravity is applied as acceleration times dt² scaled by 0.0005. Example: dt 20 gives 0.2,
		// so with gravityY -2 each particle drops 0.4 beyond its inertia.
		final float scale = timestep * (float) timestep * 0.0005f;
		final float offsetX = this.gravityX * scale;
		final float offsetY = this.gravityY * scale;
		final float offsetZ = this.gravityZ * scale;
		ParticleSet p;
		
		for (p = this.particles; p != null; p = p.next) {
			if (p.dirty) {
				int ptr = 0;
				for (int k = 0; k < p.count; ++k) {
					final float px = p.positions[ptr + 7];
					final float py = p.positions[ptr + 8];
					final float pz = p.positions[ptr + 9];
					p.positions[ptr + 7] = p.positions[ptr + 4];
					p.positions[ptr + 8] = p.positions[ptr + 5];
					p.positions[ptr + 9] = p.positions[ptr + 6];
					// new = current + (current - previous) + gravity offset; the previous position
					// was saved just above.
					p.positions[ptr + 4] += p.positions[ptr + 4] - px + offsetX;
					p.positions[ptr + 5] += p.positions[ptr + 5] - py + offsetY;
					p.positions[ptr + 6] += p.positions[ptr + 6] - pz + offsetZ;
					ptr += 10;
					p.states[k] = 0;
					p.ages[k] = 0;
					p.visited[k] = false;
				}
				p.active = false;
			}
		}
		if (this.collider != null) {
			for (p = this.particles; p != null; p = p.next) {
				if (p.dirty) {
					// The region query is centred on the set's first particle x and z, and each
					// particle stops at the first collider that reports a hit.
					this.collider.begin((int) p.positions[4], (int) p.positions[6], 500);
					while (!this.collider.isDone()) {
						final Collider[] cols = this.collider.getColliders();
						int ptr = 0;
						for (int k = 0; k < p.count; ++k) {
							for (int j = 0; j < cols.length && !cols[j].collide(p, ptr); ++j) {}
							ptr += 10;
						}
					}
				}
			}
		}
		for (p = this.particles; p != null; p = p.next) {
			if (p.dirty) {
				p.step();
			}
		}
	}

	/**
	 * Prepends to the list; a null argument clears it.
	 */
	public final void addParticle(final ParticleSet body) {
		if (body != null) {
			body.next = this.particles;
		}
		this.particles = body;
	}
}
