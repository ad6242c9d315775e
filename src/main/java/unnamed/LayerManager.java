/*
 * Keeps a root bounding body and a growing set of SpriteLists, each with a flag that decides
 * whether the renderer runs after it. setRoot must come before attach and contains: attach returns
 * early and contains dereferences root while it is null. update runs each list in order, ticking
 * then executing its actions, triggers the renderer once per active list, then empties the list,
 * so actions must be added again every frame.
 */
package unnamed;

public final class LayerManager {

    public BoundingBody root;
    private SceneNode lastNode;
    private SpriteList[] lists;
    private boolean[] listActive;
    private Layer renderer;

    public LayerManager(Layer target) {
        this.root = null;
        this.lists = new SpriteList[1];
        this.lists[0] = new SpriteList();

        this.listActive = new boolean[1];
        this.listActive[0] = true;

        this.renderer = target;

    }

    public final void setRoot(BoundingBody root) {

        this.root = root;
        // lastNode becomes the topmost owner of root, whose transforms attach refreshes before
        // node.update.
        this.lastNode = this.root;
        // walk up to the topmost owner
        while (this.lastNode.owner != null) {
            this.lastNode = this.lastNode.owner;
        }
    }

    public final void attach(SceneNode node) {
        if (node == null || this.lists == null || this.root == null) {
            return;
        }

        node.updateTransforms(false);
        if (this.lastNode != null) {
            this.lastNode.updateTransforms(false);
        } else {
            this.root.updateTransforms(false);
        }

        node.update(this.root, this);
    }

    public final void update(long timeDelta) {
        for (int i = 0; i < this.lists.length; i++) {
            this.lists[i].update(timeDelta);
            this.lists[i].endFrame();
            if (this.listActive[i]) {
                this.renderer.update();
            }
            this.lists[i].clear();
        }
    }

    public final void addList(boolean active) {
        SpriteList[] newLists = new SpriteList[this.lists.length + 1];
        System.arraycopy(this.lists, 0, newLists, 0, this.lists.length);
        newLists[this.lists.length] = new SpriteList();
        this.lists = newLists;
        // Both arrays grow together so index i pairs a list with its flag; the new list's index is
        // the old length.
        boolean[] newActive = new boolean[this.listActive.length + 1];
        System.arraycopy(this.listActive, 0, newActive, 0, this.listActive.length);
        newActive[this.listActive.length] = active;
        this.listActive = newActive;
    }

    public final void addItem(int index, Action action) {
        this.lists[index].add(action);
    }

    public final boolean contains(Vector3D point) {
        return this.root.projectPoint(point);
    }
}
