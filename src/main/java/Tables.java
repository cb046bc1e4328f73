/**
 * Constant tables shared by implementing classes: stat label names paired position by position
 * with numeric ids (statLabels with statIds, trackedLabels with trackedIds, goldLabels with
 * goldIds), a 25-entry levelTable, and two parallel 10-entry arrays.
 */
public interface Tables {

    String[] statLabels =
            {"TIME", "GOLD", "CRYSTALS", "ENEMIES", "HEALTH",
                    "SCORE", "EFFECT", "TOT_GOLD", "TOT_PLATINUM",
                    "TOT_SCORE", "PLUS"};
    String[] trackedLabels =
            {"GOLD", "CRYSTALS", "ENEMIES", "TOT_GOLD", "TOT_PLATINUM", "TOT_SCORE"};
    String[] goldLabels = {"GOLD", "TOT_GOLD", "PLUS"};
    /**
     * Each id matches the label at the same position; for example, GOLD is 18 and TOT_GOLD is 24
     * in all three id arrays.
     */
    int[] statIds = {17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 29};
    int[] trackedIds = {18, 19, 20, 24, 25, 26};
    int[] goldIds = {18, 24, 29};
    int[] levelTable = {0,
            1, 0,
            1, 0, 0,
            1, 1, 2,
            2, 2, 2,
            2, 3, 4,
            3, 4, 4,
            3, 4, 3,
            3, 4, 3, 4};

    int[] rewardAmounts = {350,
            250, 0, 350,
            500, 500, 0,
            350, 0, 50};

    /**
     * Runs in parallel with rewardAmounts; its -1 entries fall at positions 2, 6 and 8, where
     * rewardAmounts holds 0.
     */
    int[] indexMap = {0,
            1, -1, 2,
            3, 4, -1,
            5, -1, 2};
}
