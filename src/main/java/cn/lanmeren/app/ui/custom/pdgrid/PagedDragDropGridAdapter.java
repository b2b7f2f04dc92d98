/*
 * Contract supplying grid dimensions, per-page item views, and handlers to swap, delete, or move
 * items across pages.
 */
package cn.lanmeren.app.ui.custom.pdgrid;

import android.view.View;

public interface PagedDragDropGridAdapter {

    /**
     * AUTOMATIC is -1, so it never collides with TOP (1) or BOTTOM (2).
     */
    int AUTOMATIC = -1;

    int TOP = 1;
    int BOTTOM = 2;

    public int rowCount();
    public int columnCount();
    public int pageCount();
    public int itemCountInPage(int page);

    public View view(int page, int position);

    public void swapItems(int page, int oldPosition, int newPosition);
    public boolean showRemoveDropZone();
    public int deleteDropZoneLocation();
    public void deleteItem(int page, int position);

    public void moveItemToPreviousPage(int page, int position);
    public void moveItemToNextPage(int page, int position);

    public void printLayout();
}
