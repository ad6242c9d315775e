package unnamed;

/**
 * Container node that manages a set of sub-nodes (children).
 * Concatenates transforms down the hierarchy.
 */
public final class GroupNode extends ContainerNode {
	public Updatable[] children = null;

	/** Add a child to the group's children array. */
	public final void addChild(Updatable child) {
		// Each add copies the whole array; entries must be non-null, since every one gets isActive
		// called.
		if (children == null) {
			children = new Updatable[1];
			children[0] = child;
		} else {
			Updatable[] newArr = new Updatable[children.length + 1];
			System.arraycopy(children, 0, newArr, 0, children.length);
			newArr[children.length] = child;
			children = newArr;
		}
	}

	/** Override: also updates all children. */
	public final void updateTransforms( boolean forceUpdate ) {
		// First update sub-nodes (if needed)
		if ( children != null ) {
			if ( needsUpdate || forceUpdate ) {
				if ( dirty || forceUpdate ) {
					if ( owner != null ) {
						// Children are updated after this line, so they combine with the owner's
						// new world transform.
						worldTransform = owner.worldTransform.multiplyTo( localTransform, worldTransform );
					} else {
						worldTransform.copyFrom( localTransform );
					}
				}

				// Propagate to children
				for ( SceneNode child = firstChild; child != null; child = child.sibling ) {
					// A changed parent passes true, so clean children still rebuild against it.
					child.updateTransforms( dirty || forceUpdate );
				}

				// Recompute bounding sphere
				extent.set( worldTransform.transX, worldTransform.transY, worldTransform.transZ, 0 );
				for ( SceneNode child = firstChild; child != null; child = child.sibling ) {
					extent.include( child.extent );
				}

				if ( needsUpdate ) {
					needsUpdate = false;
				}
				dirty = false;
			}

			// Update children that need it
			for ( int i = children.length - 1; i >= 0; --i ) {
				if ( children[i].isActive() ) {
					children[i].update();
				}
			}
		}

		// Update own transform and bounds
		if ( needsUpdate || forceUpdate ) {
			if ( dirty || forceUpdate ) {
				if ( owner != null ) {
					worldTransform = owner.worldTransform.multiplyTo( localTransform, worldTransform );
				} else {
					worldTransform.copyFrom( localTransform );
				}
			}

			// Propagate to children
			for ( SceneNode child = firstChild; child != null; child = child.sibling ) {
				child.updateTransforms( dirty || forceUpdate );
			}

			// Recompute bounding sphere
			extent.set( worldTransform.transX, worldTransform.transY, worldTransform.transZ, 0 );
			for ( SceneNode child = firstChild; child != null; child = child.sibling ) {
				extent.include( child.extent );
			}

			if ( needsUpdate ) {
				needsUpdate = false;
			}
			dirty = false;
		}
	}
}
