package uulm.teamname.marvelous.gamelibrary;

import java.util.ArrayList;

/**
 * Class that contains custom array tools.
 */
public class ArrayTools
{
    /**
     * Converts an Array to an ArrayList.
     *
     * @param a   Array to convert.
     * @param <E> Type hint.
     * @return An ArrayList containing all elements from the given Array.
     */
    public static <E> ArrayList<E> toArrayList(E[] a)
    {
        // The list is presized to a.length, so adding never resizes it. A null array throws
        // NullPointerException here.
        ArrayList<E> l = new ArrayList<>(a.length);
        for (E e : a) {
            l.add(e);
        }
        return l;
    }
}
