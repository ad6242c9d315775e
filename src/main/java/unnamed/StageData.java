/*
 * Static stage lookups, with a rank computed against five coded rivals. table is indexed
 * [group][stage][column] with 3 groups, 9 stages and 4 columns, and column 3 is the base behind
 * target and rival times. Rival i scores base + i * 1234 on each stage. A rank is 1 plus the
 * number of rivals whose value the player's meets or exceeds. The name and threshold lookups place
 * the player at that rank and shift the rivals above it up one. The remaining methods format
 * distances, pick labels and colours, and read the service flags.
 */
package unnamed;

public final class StageData {

    private static final String[] codes = new String[] { "MRC", "HKO", "THI", "DIR", "MOM" };
    /**
     * Indexed [group][stage] with 3 groups and 9 stages; hasFlag reads it.
     */
    private static final boolean[][] serviceParks = new boolean[][] {
        { false, false, true, false, true, false, true, false, true },
        { false, false, true, false, true, false, true, false, true },
        { false, false, true, false, true, false, true, false, true }
    };
    private static final int[][][] table = new int[][][] {
        {
            { 22619, 42748, 64919, 87734 },
            { 25621, 47152, 67341, 93004 },
            { 24107, 52522, 77874, 95821 },
            { 24677, 48816, 74462, 97243 },
            { 26725, 54951, 81010, 108554 },
            { 24465, 53465, 75746, 98539 },
            { 23545, 46152, 66648, 88636 },
            { 25178, 47214, 72594, 99073 },
            { 30824, 54937, 82526, 106499 }
        },
        {
            { 26206, 48871, 73510, 93565 },
            { 24451, 52420, 78254, 109173 },
            { 27482, 55408, 80069, 101937 },
            { 24327, 46881, 71492, 102379 },
            { 26955, 55850, 84846, 115334 },
            { 35752, 69691, 98457, 127294 },
            { 27438, 55344, 80233, 103941 },
            { 26641, 54747, 82501, 108529 },
            { 27225, 51955, 76557, 104326 }
        },
        {
            { 26011, 48481, 73346, 93020 },
            { 23835, 51642, 77363, 107530 },
            { 26762, 53880, 77763, 98765 },
            { 23977, 49002, 73316, 103916 },
            { 26616, 53817, 82559, 112937 },
            { 34742, 66611, 94975, 122719 },
            { 27790, 55218, 80045, 104155 },
            { 26043, 54406, 82731, 108433 },
            { 26691, 50739, 74781, 101315 }
        }
    };

    private StageData() { }

    public static int pickColor( boolean overcast ) {
        if ( overcast ) {
            return 0x3D5C74;
        }
        return 0x5294BC;
    }

    /**
     * The stage is a flat index: stage / 9 picks the group and stage % 9 the stage, so 20 means
     * group 2, stage 2.
     */
    public static int getTargetTime( int stage ) {
        int time = getBase( stage / 9, stage % 9 );
        if ( Game.difficulty == 1 ) {
            // The scaled value is truncated, so a base of 87734 becomes 105280.
            time = (int) ( time * 1.2 );
        }
        return time;
    }

    /**
     * Uses Game.profileIndex as the group, so it must be 0..2, and compares totals summed over
     * every completed stage. With no completed stages the result is 1 before any rival is summed.
     */
    public static byte getRank( Profile record ) {
        long score = record.getTotal();
        if ( record.completedStages == 0 ) {
            return 1;
        }
        byte rank = 1;
        for ( int i = 0; i < codes.length; ++i ) {
            if ( score >= getRivalTotal( Game.profileIndex, record.completedStages - 1, i ) ) {
                ++rank;
            }
        }
        return rank;
    }

    /**
     * Works on a single stage: score is compared with each rival's time at the flat index.
     */
    public static byte getRankAt( int score, int index ) {
        long value = score;
        byte rank = 1;
        for ( int i = 0; i < codes.length; ++i ) {
            if ( value >= getRivalTime( index / 9, index % 9, i ) ) {
                ++rank;
            }
        }
        return rank;
    }

    /**
     * Ranks run from 1 to 6. Below the player's rank a rank names codes[rank - 1], the player's
     * own rank gives the profile name, and above it codes[rank - 2] is used because the player
     * takes one slot. With myRank 3: 1 gives codes[0], 2 gives codes[1], 3 gives the name and 4
     * gives codes[2].
     */
    public static String getRankName( int rank, Profile record ) {
        byte myRank = getRank( record );
        if ( rank < myRank ) {
            return codes[rank - 1];
        }
        if ( rank == myRank ) {
            return Game.profiles[Game.profileIndex].name;
        }
        return codes[rank - 2];
    }

    public static String getRankNameAt( int rank, int score, int index ) {
        byte myRank = getRankAt( score, index );
        if ( rank < myRank ) {
            return codes[rank - 1];
        }
        if ( rank == myRank ) {
            return Game.profiles[Game.profileIndex].name;
        }
        return codes[rank - 2];
    }

    /**
     * Uses the same placement as getRankName but returns totals. It returns 0 when no stage is
     * completed, even though the rank has already been computed.
     */
    public static long getThreshold( int rank, Profile record ) {
        byte myRank = getRank( record );
        if ( record.completedStages == 0 ) {
            return 0L;
        }
        if ( rank < myRank ) {
            return getRivalTotal( Game.profileIndex, record.completedStages - 1, rank - 1 );
        }
        if ( rank == myRank ) {
            return record.getTotal();
        }
        return getRivalTotal( Game.profileIndex, record.completedStages - 1, rank - 2 );
    }

    public static long getThresholdAt( int rank, int score, int index ) {
        byte myRank = getRankAt( score, index );
        if ( rank < myRank ) {
            return getRivalTime( index / 9, index % 9, rank - 1 );
        }
        if ( rank == myRank ) {
            return score;
        }
        return getRivalTime( index / 9, index % 9, rank - 2 );
    }

    /**
     * Rival 0's total over the completed stages minus the profile total; the result is negative
     * once the profile total is higher.
     */
    public static long getNextThreshold() {
        if ( Game.profiles[Game.profileIndex].completedStages == 0 ) {
            return 0L;
        }
        return getRivalTotal( Game.profileIndex, Game.profiles[Game.profileIndex].completedStages - 1, 0 ) - Game.profiles[Game.profileIndex].getTotal();
    }

    private static int getRivalTime( int group, int stage, int index ) {
        if ( stage < 0 ) {
            return 0;
        }
        return getBase( group, stage ) + index * 1234;
    }

    /**
     * Sums base + index * 1234 over stages 0..stage. For stage 1 and index 2 that is base(g,0) +
     * 2468 + base(g,1) + 2468.
     */
    private static int getRivalTotal( int group, int stage, int index ) {
        if ( stage < 0 ) {
            return 0;
        }
        int sum = 0;
        for ( int i = 0; i <= stage; ++i ) {
            sum += getBase( group, i ) + index * 1234;
        }
        return sum;
    }

    public static boolean hasFlag( int group, int stage ) {
        // Stages 9 and above return false instead of indexing past the 9 columns.
        if ( stage >= 9 ) {
            return false;
        }
        return serviceParks[group][stage];
    }

    /**
     * The factors multiply the base by 0.0251, and the result divided by 1000 gives the whole
     * part. For 87734 the product is about 2202.12, so dist is 2 and the hundredths are 20, giving
     * "2.20 km".
     */
    public static String formatDistance( int base ) {
        float meters = 4.5f * 2.51f * base;
        meters /= 450;
        int dist = (int) ( meters / 1000.0f );
        int decimals = (int) ( meters / 10.0f - dist * 100 );
        // Values below 10 get a padding zero, so 5 becomes ".05" rather than ".5".
        if ( decimals < 10 ) {
            return new StringBuffer().append( "" ).append( dist ).append( ".0" ).append( decimals ).append( " km" ).toString();
        }
        return new StringBuffer().append( "" ).append( dist ).append( "." ).append( decimals ).append( " km" ).toString();
    }

    public static int getBase( int group, int stage ) {
        return StageData.table[group][stage][3];
    }

    public static int[] getRow( int group, int stage ) {
        return StageData.table[group][stage];
    }

    /**
     * The column index is 0..3. Difficulty 1 applies the same 1.2 truncated scale as
     * getTargetTime.
     */
    public static int getTableEntry( int group, int stage, int index ) {
        if ( Game.difficulty == 1 ) {
            return (int) ( StageData.table[group][stage][index] * 1.2f );
        }
        return StageData.table[group][stage][index];
    }

    /**
     * Modes 0 and 1 give string 127 for stages 0-2 and 6 onward, and 126 for stages 3-5. Mode 2
     * gives 130, 128 or 129 for those three bands. Any other mode returns null.
     */
    public static String getLabel( int mode, int stage ) {
        switch ( mode ) {
            case 0:
            case 1:
                if ( stage < 3 || stage >= 6 ) {
                    return StringTable.getString( 127 );
                }
                return StringTable.getString( 126 );

            case 2:
                if ( stage < 3 ) {
                    return StringTable.getString( 130 );
                }
                if ( stage < 6 ) {
                    return StringTable.getString( 128 );
                }
                return StringTable.getString( 129 );
        }
        return null;
    }

    /**
     * Draws from the shared Game.random, so it advances that generator.
     */
    public static String randomCode() {
        return codes[Game.random.nextInt( codes.length )];
    }
}
