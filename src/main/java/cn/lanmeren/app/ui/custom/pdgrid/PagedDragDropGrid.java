/*
 * Shows one page of a PagedDragDropGridAdapter at a time and lets the user rearrange it by touch.
 * notifyDataSetChanged rebuilds the children from the adapter and always adds the remove zone
 * last. Children 0 to count-2 are therefore the page's cells and the last child is the zone;
 * measuring, layout, hit testing and dragging all depend on that order. A delayed long press turns
 * a touch into a drag, and on release drop() reports the change to the adapter and rebuilds. A
 * release without a drag may turn the page instead. setAdapter must come before measuring, since
 * every step reads the adapter.
 */
package cn.lanmeren.app.ui.custom.pdgrid;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 分页拖动网格：一次排一页 adapter.view(page, i)（columnCount() 列 x rowCount() 行），左右滑动翻页；
 * 长按拿起一格，松手在另一格上换位、在删除区删除、在左右边缘移到上一页/下一页，之后按 adapter 重排。
 */
public class PagedDragDropGrid extends ViewGroup {

    private PagedDragDropGridAdapter adapter;
    private int currentPage;
    /** 删除区，拖动时显示 */
    private TextView removeZone;
    private int cellWidth, cellHeight;
    private float downX, downY;
    /** 按下的格子、拖动中的格子（-1 表示没有） */
    private int touched = -1, dragged = -1;

    /**
     * Runs after the long-press timeout unless a move past the touch slop, or the release, cancels
     * it. The cell touched at ACTION_DOWN becomes the dragged one and is dimmed and raised.
     */
    private final Runnable longPress = new Runnable() {
        public void run() {
            dragged = touched;
            getChildAt(dragged).setAlpha(0.7f);
            getChildAt(dragged).setTranslationZ(8);
            if (adapter.showRemoveDropZone()) {
                removeZone.setVisibility(VISIBLE);
            }
        }
    };

    /**
     * The zone is built once and re-added on each rebuild, because removeAllViews drops it along
     * with the cells.
     */
    public PagedDragDropGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeZone = new TextView(context);
        removeZone.setText("拖到这里删除");
        removeZone.setGravity(Gravity.CENTER);
        removeZone.setTextColor(Color.WHITE);
        removeZone.setBackgroundColor(0xFFE53935);
        // 12 dp converted to pixels with the screen density, for example 24 px at density 2.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        removeZone.setPadding(0, pad, 0, pad);
    }

    public void setAdapter(PagedDragDropGridAdapter adapter) {
        this.adapter = adapter;
        // A new adapter always starts on the first page.
        currentPage = 0;
        notifyDataSetChanged();
    }

    /**
     * 按 adapter 重新排出当前页
     */
    public void notifyDataSetChanged() {
        removeAllViews();
        // Clamps the page after items are removed. If the last page empties, the view steps back
        // to the new last page. With no pages, pageCount() - 1 is -1 and the clamp gives page 0.
        currentPage = Math.max(0, Math.min(currentPage, adapter.pageCount() - 1));
        for (int i = 0; i < adapter.itemCountInPage(currentPage); i++) {
            addView(adapter.view(currentPage, i));
        }
        // Hidden on every rebuild, so the zone is visible only while a drag is active.
        removeZone.setVisibility(INVISIBLE);
        addView(removeZone);
    }

    /** 删除区在上方时格子区下移 */
    private int gridTop() {
        // Any location other than TOP puts the zone below the cells.
        return adapter.deleteDropZoneLocation() == PagedDragDropGridAdapter.TOP ? removeZone.getMeasuredHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division, so any leftover width stays unused at the right edge.
        cellWidth = width / adapter.columnCount();
        removeZone.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        // Cell height starts at the zone's height and grows to the tallest cell, so all rows share
        // that height.
        cellHeight = removeZone.getMeasuredHeight();
        // Stops before the last child, the zone, which was measured above.
        for (int i = 0; i < getChildCount() - 1; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
            cellHeight = Math.max(cellHeight, getChildAt(i).getMeasuredHeight());
        }
        // Always reserves rowCount() rows plus the zone, so a short last page keeps the same
        // height.
        int height = adapter.rowCount() * cellHeight + removeZone.getMeasuredHeight();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = gridTop();
        for (int i = 0; i < getChildCount() - 1; i++) {
            // Cells fill rows left to right: with 3 columns, child 4 goes to column 1 of row 1.
            int left = i % adapter.columnCount() * cellWidth;
            int y = top + i / adapter.columnCount() * cellHeight;
            getChildAt(i).layout(left, y, left + cellWidth, y + cellHeight);
        }
        // top is 0 unless the zone is on top, and in that case the zone sits right under the last
        // row.
        int zoneTop = top == 0 ? adapter.rowCount() * cellHeight : 0;
        removeZone.layout(0, zoneTop, r - l, zoneTop + removeZone.getMeasuredHeight());
    }

    /** (x, y) 处的格子，没有则 -1 */
    private int cellAt(float x, float y) {
        // floor instead of a cast, so points left of or above the grid give -1 and not 0. For
        // example, x = -5 with 100 px cells gives column -1.
        int column = (int) Math.floor(x / cellWidth), row = (int) Math.floor((y - gridTop()) / cellHeight);
        int i = row * adapter.columnCount() + column;
        // The last condition rejects empty cells on a short page and the zone child.
        return column >= 0 && column < adapter.columnCount() && row >= 0 && row < adapter.rowCount()
                && i < getChildCount() - 1 ? i : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // On empty space touched is -1 and no long press is scheduled. The event is still
                // consumed, so a swipe can turn the page.
                touched = cellAt(downX, downY);
                if (touched >= 0) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The dragged cell follows the finger by translation only; its layout slot stays
                // the same until the rebuild.
                if (dragged >= 0) {
                    getChildAt(dragged).setTranslationX(event.getX() - downX);
                    getChildAt(dragged).setTranslationY(event.getY() - downY);
                } else if (Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // Moving past the touch slop before the timeout counts as a swipe, so the
                    // pending drag is cancelled.
                    removeCallbacks(longPress);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Stops a pending long press from starting a drag after the finger is up.
                removeCallbacks(longPress);
                if (dragged >= 0) {
                    drop(event.getX(), event.getY());
                } else {
                    turnPage(event.getX() - downX);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                // A cancelled gesture drops the drag without telling the adapter, and the rebuild
                // replaces the moved view.
                dragged = -1;
                notifyDataSetChanged();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 松手：删除区删除，左右边缘跨页移动，另一格上换位
     */
    private void drop(float x, float y) {
        int target = cellAt(x, y);
        // Edge strips are a quarter of a cell wide. With a width of 360 and 120 px cells, x < 30
        // or x > 330 counts as an edge.
        int edge = cellWidth / 4;
        // The zone is checked before the edges, so a drop in a corner of the zone deletes rather
        // than moves.
        if (removeZone.getVisibility() == VISIBLE && y >= removeZone.getTop() && y < removeZone.getBottom()) {
            adapter.deleteItem(currentPage, dragged);
        } else if (x < edge) {
            adapter.moveItemToPreviousPage(currentPage, dragged);
        } else if (x > getWidth() - edge) {
            adapter.moveItemToNextPage(currentPage, dragged);
        } else if (target >= 0 && target != dragged) {
            adapter.swapItems(currentPage, dragged, target);
        }
        // The rebuild creates fresh views, which also clears the dragged view's translation, alpha
        // and elevation.
        dragged = -1;
        adapter.printLayout();
        notifyDataSetChanged();
    }

    /**
     * 横向滑过四分之一宽度翻页
     */
    private void turnPage(float dx) {
        // dx is the total horizontal travel since ACTION_DOWN, and a left swipe (negative) moves
        // forward. With a width of 400, more than 100 px is needed. Nothing happens at the first
        // or last page.
        if (dx < -getWidth() / 4f && currentPage < adapter.pageCount() - 1) {
            currentPage++;
        } else if (dx > getWidth() / 4f && currentPage > 0) {
            currentPage--;
        } else {
            // No rebuild when the page stays the same.
            return;
        }
        notifyDataSetChanged();
    }
}
