/*
 * Makes a tail node follow a target node: each update moves the tail to the target's world
 * translation plus an optional offset. The constructor climbs the owner links of both nodes to
 * find their top nodes. It keeps the target's top node as root only when the two top nodes differ,
 * and update then refreshes that tree's transforms before reading the target. When a direction is
 * given, the tail is oriented with its Z axis along it. The part starts active only if both nodes
 * are non-null.
 */
package unnamed;

public final class ModelPart implements Updatable {
  public SceneNode target;
  public SceneNode root;
  public SceneNode tail;
  public Vector3D offset;
  public boolean active;

  public ModelPart(
      final SceneNode target,
      final SceneNode tail,
      final Vector3D direction) {
    this.target  = target;
    this.tail = tail;
    this.active = target != null && tail != null;
    this.root = target;
    while (this.root != null && this.root.owner != null) {
      this.root = this.root.owner;
    }
    SceneNode anchor;
    for (anchor = tail; anchor != null && anchor.owner != null; anchor = anchor.owner) {
    }
    // Both nodes share a top node (or both are null), so root becomes null and update skips the
    // extra transform refresh.
    if (anchor == this.root) {
      this.root = null;
    }
    this.offset = direction;
    new Vector3D();
    if (direction != null && tail != null) {
      // The axes are built from up along Y: X = up × Z and Y = Z × X, with Z as the normalized
      // direction.
      final Vector3D up = new Vector3D(0, 4096, 0);
      final Vector3D axisZ = new Vector3D(direction);
      final Vector3D p = new Vector3D();
      axisZ.normalize();
      final Vector3D axisX = up.cross(axisZ, p);
      final Vector3D axisY = axisZ.cross(axisX, up);
      tail.setTransform(axisX, axisY, axisZ);
    }
  }

  public final void applyTransform(
      final Vector3D axisX,
      final Vector3D axisY,
      final Vector3D axisZ,
      final Vector3D newOffset) {
    // A null offset keeps the previous one; the three-argument overload depends on this.
    if (newOffset != null) {
      this.offset = newOffset;
    }
    if (this.tail != null) {
      this.tail.setTransform(axisX, axisY, axisZ);
    }
  }

  public final void applyTransform(
      final Vector3D axisX,
      final Vector3D axisY,
      final Vector3D axisZ) {
    this.applyTransform(axisX, axisY, axisZ, null);
  }

  public final void update() {
    if (this.active) {
      if (this.root != null) {
        this.root.updateTransforms(false);
      }
      // With no offset, the tail sits exactly on the target's world translation.
      if (this.offset == null) {
        this.tail.setPosition(this.target.worldTransform.transX, this.target.worldTransform.transY, this.target.worldTransform.transZ);
      } else {
        this.tail.setPosition(
            this.target.worldTransform.transX + this.offset.x,
            this.target.worldTransform.transY + this.offset.y,
            this.target.worldTransform.transZ + this.offset.z);
      }
    }
  }

  public final boolean isActive() {
    return this.active;
  }

  public final void setActive(final boolean active) {
    this.active = active;
  }
}
