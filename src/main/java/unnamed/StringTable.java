/*
 * Holds 193 localized strings in a static array, read by index through getString. setLanguage
 * loads them from a resource chosen by language codes 0-8. The resource is read as consecutive
 * DataInputStream UTF strings, one per array slot. Entries stay null until setLanguage runs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class StringTable {

    private static String[] strings = new String[193];
    /**
     * Taken from Game.language when the class is first initialized.
     */
    private static int language = Game.language;

    /**
     * This is an instance method but it writes only static state, so a load replaces the strings
     * for every caller.
     */
    public final void setLanguage( int language ) {
        StringTable.language = language;
        InputStream is = null;
        try {
            switch ( StringTable.language ) {
                case 0:
                    is = getClass().getResourceAsStream( "/data/de.lang" );
                    break;

                case 1:
                    is = getClass().getResourceAsStream( "/data/gb.lang" );
                    break;

                case 2:
                    is = getClass().getResourceAsStream( "/data/es.lang" );
                    break;

                case 3:
                    is = getClass().getResourceAsStream( "/data/fr.lang" );
                    break;

                case 4:
                    is = getClass().getResourceAsStream( "/data/it.lang" );
                    break;

                case 5:
                    is = getClass().getResourceAsStream( "/data/cz.lang" );
                    break;

                case 6:
                    is = getClass().getResourceAsStream( "/data/ru.lang" );
                    break;

                case 7:
                    is = getClass().getResourceAsStream( "/data/pl.lang" );
                    break;

                case 8:
                    is = getClass().getResourceAsStream( "/data/pt.lang" );
                    break;

                default:
                    break;
            }

            // With an unknown language, is stays null and the first readUTF throws, so the catch
            // below fills every entry with the placeholder.
            DataInputStream dis = new DataInputStream( is );
            for ( int i = 0; i < strings.length; ++i ) {
                strings[i] = dis.readUTF();
            }
            dis.close();
        } catch ( Exception ex ) {
            for ( int i = 0; i < strings.length; ++i ) {
                strings[i] = "<ERROR|LANG>";
            }
        }
    }

    public static String getString( int index ) {
        return strings[index];
    }
}
