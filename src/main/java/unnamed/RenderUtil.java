/*
 * Static helpers for the UI: a title bar and a corner mark drawn through Game.graphics and sized
 * from font 0, plus interpolation in 12-bit fixed point where 4096 stands for 1.0. Each
 * interpolator clamps t outside 0..4096 to an end value. The products such as v0 * 4096 must fit
 * in an int, so values must stay below about 2^19 in magnitude.
 */
package unnamed;

public final class RenderUtil {

    public static int offset;
    public static int textX;

    public static int getBarHeight() {
        return getLineHeight();
    }

    private RenderUtil() { }

    /**
     * Four pixels are added to the height of font 0, and getBarHeight returns the same value.
     */
    public static int getLineHeight() {
        return TextRenderer.getFontHeight( 0 ) + 4;
    }

    /**
     * Fills a square one line high at the left edge, offset pixels above the bottom, then draws
     * four small squares around its centre with a one-pixel gap on each side. For a line height of
     * 16, size is 2 and center is 8.
     */
    private static void drawCorners( int offset ) {
        Game.graphics.setColor( 0x1E2B25 );
        Game.graphics.fillRect( 0, Game.screenHeight - offset, getLineHeight(), getLineHeight() );

        Game.graphics.setColor( 0x3B4C45 );
        int size = getLineHeight() >> 3;
        int center = getLineHeight() >> 1;
        int y = Game.screenHeight - offset + center;
        Game.graphics.fillRect( center + 1, y + 1, size, size );
        Game.graphics.fillRect( center - size - 1, y - size - 1, size, size );
        Game.graphics.fillRect( center - size - 1, y + 1, size, size );
        Game.graphics.fillRect( center + 1, y - size - 1, size, size );
    }

    public static void drawTitle( String title ) {
        Game.graphics.setColor( 0x3B4C45 );
        Game.graphics.fillRect( 0, 0, Game.screenWidth, getLineHeight() );
        // Passing screenHeight as the offset puts the corner square at y = 0, on the left end of
        // the title bar.
        drawCorners( Game.screenHeight );
        // The subtraction binds tighter than the shift, so y is (lineHeight - fontHeight) >> 1,
        // which is 2. This centres the text in a bar that is four pixels taller than the font.
        TextRenderer.drawAlignedText( title, textX, getLineHeight() - TextRenderer.getFontHeight( 0 ) >> 1, (byte) 0, 17 );
    }

    public static int lerpSmooth( int v0, int v1, int t ) {
        if ( t > 4096 ) {
            return v1;
        }
        if ( t < 0 ) {
            return v0;
        }
        // Ease-out weight: 4096 - (4096 - t)^2 / 4096. At t = 2048 this gives 3072, so the result
        // is 75% of the way to v1.
        int eased = -( ( t - 4096 ) * ( t - 4096 ) >> 12 ) + 4096;
        return ( v0 * ( 4096 - eased ) + v1 * eased ) >> 12;
    }

    public static int lerpIn( int v0, int v1, int t ) {
        if ( t > 4096 ) {
            return v1;
        }
        if ( t < 0 ) {
            return v0;
        }
        // eased is the weight of v0, so v1 gets t^2 / 4096 and starts slowly. At t = 2048, v1 gets
        // 1024, which is 25%.
        int eased = -( t * t >> 12 ) + 4096;
        return ( v0 * eased + v1 * ( 4096 - eased ) ) >> 12;
    }

    public static int lerp( int v0, int v1, int t ) {
        if ( t > 4096 ) {
            return v1;
        }
        if ( t < 0 ) {
            return v0;
        }
        return ( v0 * ( 4096 - t ) + v1 * t ) >> 12;
    }

    public static int lerpColor( int c0, int c1, int t ) {
        if ( t > 4096 ) {
            return c1;
        }
        if ( t < 0 ) {
            return c0;
        }
        // The shift is unsigned so the top byte comes out as 0..255. Each channel is then taken
        // off by subtracting the higher ones and blended linearly, as in lerp.
        int a0 = c0 >>> 24;
        int a1 = c1 >>> 24;
        int r0 = ( c0 - ( a0 << 24 ) ) >> 16;
        int r1 = ( c1 - ( a1 << 24 ) ) >> 16;
        int g0 = ( c0 - ( a0 << 24 ) - ( r0 << 16 ) ) >> 8;
        int g1 = ( c1 - ( a1 << 24 ) - ( r1 << 16 ) ) >> 8;
        int b0 = c0 - ( a0 << 24 ) - ( r0 << 16 ) - ( g0 << 8 );
        int b1 = c1 - ( a1 << 24 ) - ( r1 << 16 ) - ( g1 << 8 );
        return ( ( ( a0 * ( 4096 - t ) + a1 * t ) >> 12 ) << 24 )
             + ( ( ( r0 * ( 4096 - t ) + r1 * t ) >> 12 ) << 16 )
             + ( ( ( g0 * ( 4096 - t ) + g1 * t ) >> 12 ) << 8 )
             + ( ( b0 * ( 4096 - t ) + b1 * t ) >> 12 );
    }

    public static void drawFrame( int offset ) {
        drawCorners( offset );
    }
}
