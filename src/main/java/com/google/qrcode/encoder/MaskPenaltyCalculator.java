/*
 * Scores a byte matrix with four separate penalty rules: runs of five or more equal cells, solid
 * 2x2 blocks, 1-0-1-1-1-0-1 patterns with a clear margin, and imbalance between cells holding 1
 * and the rest. Every rule reads getArray() as [row][column], with getHeight() rows and getWidth()
 * columns, and returns its own weighted score. calculatePenalty adds only the two run passes; the
 * block, finder and balance methods are not called from it. isMaskCell stands apart and tells
 * whether mask 0 to 7 selects a given cell.
 */
package com.google.qrcode.encoder;

import com.google.zxing.qrcode.encoder.ByteMatrix;

final class MaskPenaltyCalculator {

    // Sum of the horizontal and vertical run penalties.
    static int calculatePenalty(ByteMatrix matrix) {
        int penalty = 0;
        penalty += computeRunPenalty(matrix, true); // horizontal
        penalty += computeRunPenalty(matrix, false); // vertical

        return penalty;
    }

    // A run of five or more same-valued cells costs 3 plus one per cell beyond five.
    private static int computeRunPenalty(ByteMatrix matrix, boolean isHorizontal) {
        // M1 is the base cost of a qualifying run and M2 the shortest run that qualifies.
        final int M1 = 3;
        final int M2 = 5;

        int penalty = 0;

        int iLimit, jLimit;
        // Horizontal makes i walk rows and j columns; vertical swaps the limits so i walks
        // columns, matching array[j][i] below.
        if (isHorizontal) {
            iLimit = matrix.getHeight();
            jLimit = matrix.getWidth();
        } else {
            iLimit = matrix.getWidth();
            jLimit = matrix.getHeight();
        }

        byte[][] array = matrix.getArray();
        for (int i = 0; i < iLimit; i++) {
            int numSameBitCells = 0;
            // Starting at -1 makes the first cell open a new run unless it holds -1.
            int prevValue = -1;
            for (int j = 0; j < jLimit; j++) {
                int value;
                if (isHorizontal) {
                    value = array[i][j];
                } else {
                    value = array[j][i];
                }
                if (value == prevValue) {
                    numSameBitCells++;
                } else {
                    // A run is scored only once it ends, here when the value changes. Example:
                    // seven equal cells then a different one give 3 + (7 - 5) = 5.
                    if (numSameBitCells >= M2) {
                        penalty += M1 + (numSameBitCells - M2);
                    }
                    numSameBitCells = 1;  // Include the cell itself.
                    prevValue = value;
                }
            }
            // Scores the run that reaches the end of the line, which the change check above never
            // sees.
            if (numSameBitCells >= M2) {
                penalty += M1 + (numSameBitCells - M2);
            }
        }
        return penalty;
    }

    /**
     * True when the pattern's expression comes to 0. Pattern 0 selects (x, y) = (1, 1) since 2 & 1
     * is 0, but not (1, 2). Patterns outside 0 to 7 throw IllegalArgumentException.
     */
    static boolean isMaskCell(int maskPattern, int x, int y) {
        int intermediate;
        int temp;
        switch (maskPattern) {
            case 0:
                intermediate = (y + x) & 0x1;
                break;
            case 1:
                intermediate = y & 0x1;
                break;
            case 2:
                intermediate = x % 3;
                break;
            case 3:
                intermediate = (y + x) % 3;
                break;
            case 4:
                intermediate = ((y / 2) + (x / 3)) & 0x1;
                break;
            case 5:
                temp = y * x;
                intermediate = (temp & 0x1) + (temp % 3);
                break;
            case 6:
                temp = y * x;
                intermediate = (((temp & 0x1) + (temp % 3)) & 0x1);
                break;
            case 7:
                temp = y * x;
                intermediate = (((temp % 3) + ((y + x) & 0x1)) & 0x1);
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return intermediate == 0;
    }

    /**
     * Checks the half-open range [i1, i2) clipped to the array, so indices before 0 or past the
     * end count as clear and an empty range returns true; i1 = -2, i2 = 2 checks only indices 0
     * and 1.
     */
    private static boolean isRangeClear(byte[] array, int i1, int i2) {
        int s = Math.max(i1, 0);
        int e = Math.min(i2, array.length);
        for (int i = s; i < e; i++) {
            if (array[i] == 1) {
                return false;
            }
        }
        return true;
    }

    private static boolean isColumnRangeClear(byte[][] array, int c, int j1, int j2) {
        int s = Math.max(j1, 0);
        int e = Math.min(j2, array.length);
        for (int j = s; j < e; j++) {
            if (array[j][c] == 1) {
                return false;
            }
        }
        return true;
    }


    static int computeBlockPenalty(ByteMatrix matrix) {
        int penalty = 0;
        byte[][] array = matrix.getArray();
        int aW = matrix.getWidth();
        int aH = matrix.getHeight();
        for (int y = 0; y < aH - 1; y++) {
            for (int x = 0; x < aW - 1; x++) {
                int value = array[y][x];
                // Overlapping windows count separately: a 3x3 area of one value holds four windows
                // and scores 4 * 3 = 12. A matrix one cell wide or high scores 0.
                if (value == array[y][x + 1] && value == array[y + 1][x] && value == array[y + 1][x + 1]) {
                    penalty++;
                }
            }
        }

        return 3 * penalty;
    }


    // Counts 1-0-1-1-1-0-1 patterns that have four clear cells on at least one side.
    static int computeFinderPenalty(ByteMatrix matrix) {
        int penalty = 0;
        byte[][] array = matrix.getArray();
        int aW = matrix.getWidth();
        int aH = matrix.getHeight();
        for (int y = 0; y < aH; y++) {
            for (int x = 0; x < aW; x++) {


                byte[] row = array[y];
                // The pattern needs x + 6 < aW. Its margin is the four cells before x or the four
                // after x + 6, clipped to the row, so a pattern touching either edge of the row
                // passes the margin test.
                if (x + 6 < aW) {
                    if (row[x] == 1 &&
                            row[x + 1] == 0 &&
                            row[x + 2] == 1 &&
                            row[x + 3] == 1 &&
                            row[x + 4] == 1 &&
                            row[x + 5] == 0 &&
                            row[x + 6] == 1 &&
                            (isRangeClear(row, x - 4, x) || isRangeClear(row, x + 7, x + 11))) {
                        penalty++;
                    }
                }

                // The vertical check repeats this down column x, so one cell can add two hits of
                // 40.
                if (y + 6 < aH) {
                    if (array[y][x] == 1 &&
                            array[y + 1][x] == 0 &&
                            array[y + 2][x] == 1 &&
                            array[y + 3][x] == 1 &&
                            array[y + 4][x] == 1 &&
                            array[y + 5][x] == 0 &&
                            array[y + 6][x] == 1 &&
                            (isColumnRangeClear(array, x, y - 4, y) || isColumnRangeClear(array, x, y + 7, y + 11))) {
                        penalty++;
                    }
                }


            }
        }
        return penalty * 40;
    }

    static int computeBalancePenalty(ByteMatrix matrix) {
        // Count number of black cells.
        int blackCells = 0;
        byte[][] array = matrix.getArray();
        int aW = matrix.getWidth();
        int aH = matrix.getHeight();
        for (int y = 0; y < aH; y++) {
            byte[] row = array[y];
            for (int x = 0; x < aW; x++) {
                if (row[x] == 1) {
                    blackCells++;
                }
            }
        }

        int total = matrix.getHeight() * matrix.getWidth();

        // Example: 441 cells with 260 ones give |520 - 441| = 79, and 790 / 441 = 1 after integer
        // division, so the score is 10. The score runs from 0 to 100 in steps of 10, and a matrix
        // with no cells divides by zero.
        return 10 * (Math.abs((blackCells << 1) - total) * 10 / total);
    }
}
