/*
 * Holds a shared static 26×26×26 table of counts and their grand total. Each construction
 * reallocates the arrays, fills them through GpwDataInit1 and GpwDataInit2, then adds every entry
 * into sum[0]. get, set and getSum read or change that static state, so an instance must be
 * created first.
 */
package app.medicalid.util;

class GpwData {
    static int[][][] table;
    static long[] sum;

    GpwData() {
        table = new int[26][26][26];
        sum = new long[1];
        GpwDataInit1.fill();
        GpwDataInit2.fill();
        // Total of all table entries
        for (int i = 0; i < 26; i++) {
            for (int j = 0; j < 26; j++) {
                for (int k = 0; k < 26; k++) {
                    sum[0] += table[i][j][k];
                }
            }
        }
    }

    static long getSum() {
        return sum[0];
    }

    static long get(int x, int y, int z) {
        return table[x][y][z];
    }

    static void set(int x, int y, int z, int value) {
        table[x][y][z] = value;
    }
}
