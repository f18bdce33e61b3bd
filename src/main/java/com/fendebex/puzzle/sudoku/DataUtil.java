/*
 * Reads one puzzle as 81 cell values from a file of fixed 41-byte records. Each byte holds two
 * cells as 4-bit halves, and the last byte holds cell 80 in its low half. The asset reader also
 * XORs each byte with twice its index before splitting; the file-path reader does not.
 */
package com.fendebex.puzzle.sudoku;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DataUtil {
    public static int[] readData(Context context, int level, int puzzleId) {
        // Level 1, puzzle 3 starts at 410000 + 3 * 41 = 410123.
        int offset = level * 410000 + puzzleId * 41;
        final byte[] arr = new byte[41];
        try (final InputStream stream = context.getAssets().open("sudoku.out")) {
            stream.skip(offset);
            stream.read(arr);
        } catch (final Exception ex) {
            Log.e("DataUtils", "readData: " + level + "-" + puzzleId, ex);
        }
        int[] arr2 = new int[81];
        // High half first: byte j fills cells 2j and 2j + 1.
        for (int j = 0; j < 40; j++) {
            byte n = arr[j];
            n ^= 2 * j;
            arr2[2*j] = (n >> 4) & 15;
            arr2[2*j + 1] = n & 15;
        }
        arr2[80] = arr[40] & 15;
        return arr2;
    }

    public static int[] readData(String filepath, int puzzleId) {
        int offset = puzzleId * 41;
        final byte[] arr = new byte[41];
        try (final InputStream stream = Files.newInputStream(Paths.get(filepath))) {
            stream.skip(offset);
            stream.read(arr);
        } catch (final Exception ex) {
            System.out.println("DataUtils: readData: " + filepath + ":" + puzzleId);
            ex.printStackTrace();
        }
        int[] arr2 = new int[81];
        for (int j = 0; j < 40; j++) {
            byte n = arr[j];
            // Same nibble split as the asset reader, without the XOR step.
            arr2[2*j] = (n >> 4) & 15;
            arr2[2*j + 1] = n & 15;
        }
        arr2[80] = arr[40] & 15;
        return arr2;
    }
}
