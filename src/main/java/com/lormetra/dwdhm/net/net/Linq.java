/*
 * Small wrapper that maps a list into a new list and joins items into a string; a null input
 * becomes an empty list, so map yields an empty Linq and join an empty string.
 */
package com.lormetra.dwdhm.net.net;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表的转换与拼接
 */
public class Linq<T> {
    private final List<T> items;

    private Linq(List<T> items) {
        this.items = items;
    }

    public static <T> Linq<T> of(List<T> items) {
        // A non-null list is wrapped, not copied, so later changes to it show through.
        return new Linq<>(items == null ? new ArrayList<T>() : items);
    }

    public <R> Linq<R> map(Mapper<? super T, R> mapper) {
        List<R> result = new ArrayList<>();
        for (T item : items) {
            result.add(mapper.map(item));
        }
        return new Linq<>(result);
    }

    public String join(String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            // The separator goes before every item but the first, e.g. [a, b, c] with ", " gives
            // "a, b, c"; a null item is appended as "null".
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(items.get(i));
        }
        return builder.toString();
    }

    public interface Mapper<T, R> {
        R map(T item);
    }
}
