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
        this.transform = new Transform();
        this.type = other.type;
    }

    public void tick( long delta ) { }

    public void update( BoundingBody body, LayerManager lm ) {
        if ( visible ) {
            byte visibility;
            if ( ( visibility = body.classifyVisibility( extent ) ) == 2 || visibility == 1 ) {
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

    public static Action createText( String text, int scale ) {
        return new AnimatedMesh( text, scale );
    }

    public static Action createPattern( int width, int height, int left, int top, int right, int bottom, byte mode ) {
        return new TexturedPolygons( width, height, left, top, right, bottom, mode );
    }

    public static Action createNamed( String name ) {
        return new NamedEffect( name );
    }

    public static Action createTimer( int speed, byte interval ) {
        return new MeshNode( speed, interval );
    }
}
