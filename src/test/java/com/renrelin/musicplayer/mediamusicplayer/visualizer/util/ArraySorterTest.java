package com.renrelin.musicplayer.mediamusicplayer.visualizer.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

public class ArraySorterTest {
    private static final ArraySorter.Comparer<int[]> BY_KEY = new ArraySorter.Comparer<int[]>() {
        @Override
        public int compare(int[] first, int[] second) {
            return first[0] - second[0];
        }
    };

    /** Pairs of {key, original index}; sorting by key alone shows whether ties keep their order. */
    private static int[][] pairs(int... keys) {
        int[][] a = new int[keys.length][];
        for (int i = 0; i < keys.length; i++) {
            a[i] = new int[]{keys[i], i};
        }
        return a;
    }

    @Test
    public void sortsOnlyTheRangeAndKeepsTiesInOrder() {
        // Short range (insertion sort): elements 1..5 only; 0 and 6 stay where they are.
        int[][] a = pairs(9, 3, 1, 3, 2, 1, 0);
        ArraySorter.sort(a, 1, 5, BY_KEY);
        assertArrayEquals(new int[][]{{9, 0}, {1, 2}, {1, 5}, {2, 4}, {3, 1}, {3, 3}, {0, 6}}, a);

        // Long range (split and merge), with ties across both halves.
        int[][] b = pairs(5, 2, 5, 1, 2, 0, 5, 1, 2, 0);
        ArraySorter.sort(b, 0, 10, BY_KEY);
        assertArrayEquals(new int[][]{{0, 5}, {0, 9}, {1, 3}, {1, 7}, {2, 1}, {2, 4}, {2, 8},
                {5, 0}, {5, 2}, {5, 6}}, b);

        // Lengths 0 and 1 change nothing.
        int[][] c = pairs(2, 1);
        ArraySorter.sort(c, 0, 1, BY_KEY);
        ArraySorter.sort(c, 1, 0, BY_KEY);
        assertArrayEquals(new int[][]{{2, 0}, {1, 1}}, c);
    }
}
