/*
 * Page of results filled by JSON parsing; content starts as an empty list, so a response without a
 * content field gives an empty list rather than null, and totalPages then stays 0.
 */
package com.lormetra.dwdhm.net.net;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页数据
 */
public class PagedList<T> {
    private List<T> content = new ArrayList<>();
    private int totalPages;

    public List<T> getContent() {
        return content;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
