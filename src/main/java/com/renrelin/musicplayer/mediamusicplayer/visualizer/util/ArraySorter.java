/*
 * Sorts a range of an array in place with a caller-supplied comparer, keeping equal elements in
 * their original order. Ranges under 8 elements use insertion sort; longer ones are halved, each
 * half sorted recursively, and the halves merged in place by shifting elements instead of using a
 * buffer.
 */
package com.renrelin.musicplayer.mediamusicplayer.visualizer.util;

public final class ArraySorter {

    public static <E> void sort(E[] array, int startIndex, int length, Comparer<E> comparer) {
        // Lengths of 0, 1 or below return with the array untouched.
        if (length > 1) {
            int endIndex = startIndex + length;
            if (length < 8) {
                // insertion sort for short ranges
                for (int i = startIndex; i < endIndex; i++) {
                    for (int j = i; j > startIndex; j--) {
                        E previousElement = array[j - 1];
                        E element = array[j];
                        if (comparer.compare(previousElement, element) <= 0) {
                            break;
                        }
                        array[j - 1] = element;
                        array[j] = previousElement;
                    }
                }
                return;
            }
            // For length 10 the halves are 5 and 5; for length 9 they are 4 and 5.
            int middleIndex = length >> 1;
            sort(array, startIndex, middleIndex, comparer);
            sort(array, startIndex + middleIndex, length - middleIndex, comparer);
            int secondStart = startIndex + middleIndex;
            E currentElement = array[startIndex];
            E secondElement = array[secondStart];
            // in-place merge: move each head of the second half into the first half
            while (true) {
                // Equal elements stay ahead of the second half's head, which keeps the sort
                // stable.
                while (comparer.compare(currentElement, secondElement) <= 0) {
                    if (++startIndex >= secondStart) {
                        return;
                    }
                    currentElement = array[startIndex];
                }
                // The shift overwrites the old slot of secondElement, which the local already
                // holds; currentElement stays valid because it moves to startIndex + 1, which
                // becomes the next startIndex.
                System.arraycopy(array, startIndex, array, startIndex + 1, secondStart - startIndex);
                array[startIndex] = secondElement;
                if (++secondStart >= endIndex || ++startIndex >= secondStart) {
                    return;
                }
                secondElement = array[secondStart];
            }
        }
    }

    public interface Comparer<E> {
        int compare(E first, E second);
    }
}
