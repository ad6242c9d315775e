package unnamed;

public final class ModelPart implements Updatable {
  public SceneNode first;
  public SceneNode root;
  public SceneNode tail;
  public Vector3D offset;
  public boolean active;

  public ModelPart(
      final SceneNode root,
      final SceneNode tail,
      final Vector3D direction) {
    this.first  = root;
    this.tail = tail;
    this.active = root != null && tail != null;
    this.root = root;
    while (this.root != null && this.root.owner != null) {
      this.root = this.root.owner;
    }
    SceneNode anchor;
    for (anchor = tail; anchor != null && anchor.owner != null; anchor = anchor.owner) {
    }
    if (anchor == this.root) {
      this.root = null;
    }
    this.offset = direction;
    new Vector3D();
    if (direction != null && tail != null) {
      final Vector3D base = new Vector3D(0, 4096, 0);
      final Vector3D y = new Vector3D(direction);
      final Vector3D p = new Vector3D();
      y.normalize();
      final Vector3D v = base.cross(y, p);
      final Vector3D u = y.cross(v, base);
      tail.setTransform(v, u, y);
    }
  }

  public final void applyTransform(
      final Vector3D forward,
      final Vector3D right,
      final Vector3D up,
      final Vector3D newOffset) {
    if (newOffset != null) {
      this.offset = newOffset;
    }
    if (this.tail != null) {
      this.tail.setTransform(forward, right, up);
    }
  }

  public final void applyTransform(
      final Vector3D forward,
      final Vector3D right,
      final Vector3D up) {
    this.applyTransform(forward, right, up, null);
  }

  public final void update() {
    if (this.active) {
      if (this.root != null) {
        this.root.setEnabled(false);
      }
      if (this.offset == null) {
        this.tail.setPosition(this.first.worldTransform.transX, this.first.worldTransform.transY, this.first.worldTransform.transZ);
      } else {
        this.tail.setPosition(
            this.first.worldTransform.transX + this.offset.x,
            this.first.worldTransform.transY + this.offset.y,
            this.first.worldTransform.transZ + this.offset.z);
      }
    }
  }

  public final boolean isFinished() {
    return this.active;
  }

  public final void setActive(final boolean active) {
    this.active = active;
  }
}
