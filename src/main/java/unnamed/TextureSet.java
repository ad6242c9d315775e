/*
 * Loads one texture per name from "<name>.bmp" through ImageLoader; step disposes them all and
 * clears the array. If any load fails, textures becomes null and the textures already made are
 * dropped. A null names array also leaves textures null.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Texture;

public final class TextureSet extends Stage {

    public Texture[] textures;

    public TextureSet( String[] textures ) {
        if ( textures != null ) {
            try {
                this.textures = new Texture[ textures.length ];
                for ( int i = 0; i < textures.length; ++i ) {
                    this.textures[i] = new Texture( ImageLoader.loadBytes( new StringBuffer().append( textures[i] ).append( ".bmp" ).toString() ), true );
                }
            } catch ( Exception ex ) {
                this.textures = null;
            }
        }
    }

    /**
     * Once textures is null, later calls do nothing, so calling step twice is harmless.
     */
    public final void step() {
        if ( textures != null ) {
            for ( int i = 0; i < textures.length; ++i ) {
                textures[i].dispose();
                textures[i] = null;
            }

            textures = null;
        }
    }
}
