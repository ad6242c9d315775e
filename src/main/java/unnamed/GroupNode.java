package unnamed;

/**
 * Container node that manages a set of sub-nodes (children).
 * Concatenates transforms down the hierarchy.
 */
public final class GroupNode extends ContainerNode {
	public Updatable[] children = null;

	/** Add a child to the group's children array. */
	public final void addChild(Updatable child) {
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
	public final void setEnabled( boolean forceUpdate ) {
		// First update sub-nodes (if needed)
		if ( children != null ) {
			if ( isDirty || forceUpdate ) {
				if ( isEnabled || forceUpdate ) {
					if ( parentNode != null ) {
						worldTransform = parentNode.worldTransform.multiplyTo( localTransform, worldTransform );
					} else {
						worldTransform.copyFrom( localTransform );
					}
				}

				// Propagate to children
				for ( SceneNode child = firstChild; child != null; child = child.nextSibling ) {
					child.setEnabled( isEnabled || forceUpdate );
				}

				// Recompute bounding sphere
				boundingSphere.set( worldTransform.transX, worldTransform.transY, worldTransform.transZ, 0 );
				for ( SceneNode child = firstChild; child != null; child = child.nextSibling ) {
					boundingSphere.include( child.boundingSphere );
				}

				if ( isDirty ) {
					isDirty = false;
				}
				isEnabled = false;
			}

			// Update children that need it
			for ( int i = children.length - 1; i >= 0; --i ) {
				if ( children[i].isFinished() ) {
					children[i].update();
				}
			}
		}

		// Update own transform and bounds
		if ( isDirty || forceUpdate ) {
			if ( isEnabled || forceUpdate ) {
				if ( parentNode != null ) {
					worldTransform = parentNode.worldTransform.multiplyTo( localTransform, worldTransform );
				} else {
					worldTransform.copyFrom( localTransform );
				}
			}

			// Propagate to children
			for ( SceneNode child = firstChild; child != null; child = child.nextSibling ) {
				child.setEnabled( isEnabled || forceUpdate );
			}

			// Recompute bounding sphere
			boundingSphere.set( worldTransform.transX, worldTransform.transY, worldTransform.transZ, 0 );
			for ( SceneNode child = firstChild; child != null; child = child.nextSibling ) {
				boundingSphere.include( child.boundingSphere );
			}

			if ( isDirty ) {
				isDirty = false;
			}
			isEnabled = false;
		}
	}
}
