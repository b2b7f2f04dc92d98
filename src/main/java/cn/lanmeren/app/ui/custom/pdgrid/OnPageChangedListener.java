/*
 * Callback receiving a PagedDragDropGrid and a new page index.
 */
package cn.lanmeren.app.ui.custom.pdgrid;

public interface OnPageChangedListener {
    public void onPageChanged(PagedDragDropGrid pagedDragDropGrid, int newPage);
}
