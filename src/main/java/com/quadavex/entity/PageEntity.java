/*
 * Position within a paged list: the current page and the total number of pages, both 0 until set.
 */
package com.quadavex.entity;

import java.io.Serializable;

/**
 * 分页信息
 */
public class PageEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A page with currentPage equal to totalPageSize is the last one.
     */
    private int currentPage;
    private int totalPageSize;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPageSize() {
        return totalPageSize;
    }

    public void setTotalPageSize(int totalPageSize) {
        this.totalPageSize = totalPageSize;
    }
}
