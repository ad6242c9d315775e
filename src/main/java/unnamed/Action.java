/*
 * Abstract base for drawable items that are queued for drawing in a LayerManager under their type,
 * with a transform taken relative to a given body. Subclasses supply reset, execute and render.
 * The static factories return concrete subclasses behind the Action type. update queues an item
 * only after the body's visibility test on its extent, while lateUpdate queues every visible item
 * without that test.
 */
package unnamed;

public abstract class Action extends AbstractBody {

    public int type;
    public Transform transform;
    public boolean active;

    public abstract void reset();
    public abstract void execute();
    public abstract void render( Stage s );

    public Action() {
        this.transform = new Transform();
        this.type = 0;
    }

    public Action( Action other ) {
        super( other );
        // A fresh Transform is made because update and lateUpdate overwrite it in place, so
        // sharing one with the source would let two actions overwrite each other's result.
        this.transform = new Transform();
        this.type = other.type;
    }

    public void tick( long delta ) { }

    public void update( BoundingBody body, LayerManager lm ) {
        if ( visible ) {
            byte visibility;
            // Only classification results 2 and 1 queue the item; any other value skips it for
            // this pass.
            if ( ( visibility = body.classifyVisibility( extent ) ) == 2 || visibility == 1 ) {
                // The transform becomes the inverse of the body's world transform times this
                // item's world transform. invertInto's return value is stored, so transform holds
                // whatever object it hands back.
                transform = body.worldTransform.invertInto( transform );
                transform.multiply( worldTransform );
                lm.addItem( type, this );
            }
        }
    }

    public void lateUpdate( BoundingBody body, LayerManager lm ) {
        if ( visible ) {
            transform = body.worldTransform.invertInto( transform );
            transform.multiply( worldTransform );
            lm.addItem( type, this );
        }
    }

    public static Action createMesh( String name, int boundsRadius ) {
        return new AnimatedMesh( name, boundsRadius );
    }

    public static Action createPointSprites( int u0, int v0, int u1, int v1, int initialSize, int count, byte blendMode ) {
        return new TexturedPolygons( u0, v0, u1, v1, initialSize, count, blendMode );
    }

    public static Action createNamed( String name ) {
        return new NamedEffect( name );
    }

    public static Action createQuadStrip( int quadCount, byte blendMode ) {
        return new MeshNode( quadCount, blendMode );
    }
}
