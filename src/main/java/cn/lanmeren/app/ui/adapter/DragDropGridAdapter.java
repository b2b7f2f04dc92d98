/*
 * Backs PagedDragDropGrid with the chosen tags, laid out as pages of 2 x 3 = 6 cells. The grid
 * names a cell by (page, position), and index() turns that into a list index. Every swap, move and
 * delete therefore edits the shared list in place, and the grid then rebuilds the page from it.
 * Deleting hands the tag to ServiceColumnAdapter's list and refreshes that adapter, so the two
 * adapters pass tags between them.
 */
package cn.lanmeren.app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.lanmeren.app.common.entity.TitleEntity;
import cn.lanmeren.app.ui.custom.pdgrid.PagedDragDropGrid;
import cn.lanmeren.app.ui.custom.pdgrid.PagedDragDropGridAdapter;

import com.solbetor.mzl.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 已选标签：按页（rowCount() x columnCount()）排列的列表，可拖动换位、跨页移动、拖到删除区放回可选标签
 */
public class DragDropGridAdapter implements PagedDragDropGridAdapter {

    private static final String TAG = "DragDropGridAdapter";

    private LayoutInflater inflater;
    private PagedDragDropGrid gridview;
    private ArrayList<TitleEntity> list;
    private ServiceColumnAdapter columnAdapter;

    public DragDropGridAdapter(Context context, PagedDragDropGrid gridview, ArrayList<TitleEntity> list,
                               ServiceColumnAdapter columnAdapter) {
        inflater = LayoutInflater.from(context);
        this.gridview = gridview;
        this.list = list;
        this.columnAdapter = columnAdapter;
    }

    private int perPage() {
        return rowCount() * columnCount();
    }

    /**
     * Flat list index for a cell: page 1, position 2 gives 1 * 6 + 2 = 8.
     */
    private int index(int page, int position) {
        return page * perPage() + position;
    }

    @Override
    public int rowCount() {
        return 2;
    }

    @Override
    public int columnCount() {
        return 3;
    }

    @Override
    public int pageCount() {
        // Ceiling division: 7 tags give (7 + 5) / 6 = 2 pages, and an empty list gives 0 pages.
        return (list.size() + perPage() - 1) / perPage();
    }

    @Override
    public int itemCountInPage(int page) {
        // Items left from this page's first index, capped at one page. With 7 tags, page 0 holds 6
        // and page 1 holds 7 - 6 = 1. The max keeps a page past the end at 0 instead of a negative
        // count.
        return Math.max(0, Math.min(perPage(), list.size() - index(page, 0)));
    }

    @Override
    public View view(int page, int position) {
        // Inflated against the grid to get its layout params, but not attached; the grid adds the
        // view itself.
        View view = inflater.inflate(R.layout.column_edit_items, gridview, false);
        ((TextView) view.findViewById(R.id.column_tv_newstitle)).setText(list.get(index(page, position)).getTitleName());
        return view;
    }

    @Override
    public void swapItems(int page, int oldPosition, int newPosition) {
        Collections.swap(list, index(page, oldPosition), index(page, newPosition));
    }

    @Override
    public boolean showRemoveDropZone() {
        return true;
    }

    @Override
    public int deleteDropZoneLocation() {
        return BOTTOM;
    }

    /**
     * 删除已选标签，放回可选标签（按 id 排好）
     */
    @Override
    public void deleteItem(int page, int position) {
        // The same object moves from this list to the other. Sorting relies on
        // TitleEntity.compareTo ordering by id.
        columnAdapter.list.add(list.remove(index(page, position)));
        Collections.sort(columnAdapter.list);
        columnAdapter.notifyDataSetChanged();
    }

    /**
     * 移到上一页的最后一格
     */
    @Override
    public void moveItemToPreviousPage(int page, int position) {
        if (page > 0) {
            // index(page, 0) - 1 is the previous page's last slot, and removing first does not
            // shift it, because the removed item sits after it. Example: page 1, position 2
            // removes index 8 and inserts it at 5, so the old index 5 moves to page 1's first
            // cell.
            list.add(index(page, 0) - 1, list.remove(index(page, position)));
        }
    }

    /**
     * 移到下一页的第一格
     */
    @Override
    public void moveItemToNextPage(int page, int position) {
        // pageCount() is checked before the removal, but the insert index is taken after it, when
        // later items have shifted left by one. The moved item becomes the next page's first cell,
        // and that page's former first item fills this page's last cell. Example: 7 tags, page 0,
        // position 1 removes index 1 and inserts at 6, the end of the 6 remaining.
        if (page + 1 < pageCount()) {
            list.add(index(page + 1, 0), list.remove(index(page, position)));
        }
    }

    @Override
    public void printLayout() {
        // Logs one debug line per page, with the tag names in list order.
        for (int page = 0; page < pageCount(); page++) {
            StringBuilder line = new StringBuilder("page " + page + ":");
            for (int i = 0; i < itemCountInPage(page); i++) {
                line.append(' ').append(list.get(index(page, i)).getTitleName());
            }
            Log.d(TAG, line.toString());
        }
    }
}
