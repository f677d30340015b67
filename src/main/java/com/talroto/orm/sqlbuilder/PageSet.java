/*
 * Carries the 1-based page index and the page size into a query, which writes the total row count
 * back; recordCount stays 0 until then.
 */
package com.talroto.orm.sqlbuilder;

/**
 * 分页设置：页码从1开始，查询后存入总记录数
 */
public class PageSet {
    private int pageIndex;
    private int pageSize;
    private int recordCount;

    public PageSet(int pageIndex, int pageSize) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }
}
