// Stand-in for Minecraft's NonNullList: a fixed-size list with a default element.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E defaultValue;

    private NonNullList(List<E> list, E defaultValue) {
        this.list = list;
        this.defaultValue = defaultValue;
    }

    public static <E> NonNullList<E> create() { return new NonNullList<>(new ArrayList<>(), null); }
    public static <E> NonNullList<E> withSize(int size, E def) {
        @SuppressWarnings("unchecked")
        E[] arr = (E[]) new Object[size];
        Arrays.fill(arr, def);
        return new NonNullList<>(Arrays.asList(arr), def);
    }

    @Override public E get(int i) { return list.get(i); }
    /**
     * A null element becomes the default value here, whereas Minecraft's NonNullList rejects null
     * with an exception.
     */
    @Override public E set(int i, E e) { return list.set(i, e == null ? defaultValue : e); }
    @Override public void add(int i, E e) { list.add(i, e); }
    @Override public E remove(int i) { return list.remove(i); }
    @Override public int size() { return list.size(); }
    @Override public void clear() { if (defaultValue == null) list.clear(); else for (int i = 0; i < size(); i++) set(i, defaultValue); }
}
