/*
 * Wires a RecyclerView to a CommonAdapter as a vertical list, a horizontal list or a grid, with
 * nested scrolling turned off in every variant. setAdapterRv also attaches an ItemTouchHelper. A
 * long press starts a drag, and each move is counted in the shared static moveCount from a worker
 * thread, which then calls updateItem. A swipe calls deleteItem and then removes the row from the
 * adapter.
 */
package cn.calnolor.memory.tool;

import android.app.Activity;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.recyclerview.widget.ItemTouchHelper;

import frame.app.ui.base.CommonAdapter;

public class RecyclerViewTool {

    public static void setAdapterRv(final CommonAdapter adapter, Activity activity, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                // Dragging starts on a long press anywhere on a row.
                return true;
            }

            // 拖拽切换Item的回调
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                final int fromPosition = viewHolder.getAdapterPosition();
                final int toPosition = target.getAdapterPosition();
                // Both positions are read before the move is notified, so updateItem receives the
                // indexes as they were when this callback ran.
                adapter.notifyItemMoved(fromPosition, toPosition);
                // The count and updateItem run on a new thread, off the UI thread. The final
                // copies fix the positions at this call.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The increment takes the class monitor, the same lock updateItem holds as
                        // a static synchronized method, so concurrent drag threads neither lose
                        // increments nor overlap with updateItem.
                        synchronized (RecyclerViewTool.class) {
                            moveCount++;
                        }
                        updateItem(adapter, fromPosition, toPosition);
                    }
                }).start();
                return true;
            }


            // 滑动删除
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // deleteItem gets the position before adapter.removeAt runs with the same position.
                int adapterPosition = viewHolder.getAdapterPosition();
                deleteItem(adapter,adapterPosition);
                adapter.removeAt(adapterPosition);

            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                int dragFlags = 0, swipeFlags = 0;

                // The grid test must come first because GridLayoutManager extends
                // LinearLayoutManager. In the other order, grids would get swipe-to-delete and
                // vertical-only drag.
                if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager || recyclerView.getLayoutManager() instanceof GridLayoutManager) {

                    // 上下左右拖拽
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

                } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

                    // 上下拖拽，左右滑动删除
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

                    swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;

                }
                // Any other layout manager leaves both flags at 0, so its rows can be neither
                // dragged nor swiped.
                return ItemTouchHelper.Callback.makeMovementFlags(dragFlags,  swipeFlags);
            }
        }).attachToRecyclerView(recyclerView);
    }

    /**
     * Starts at 1, and this file only increases it, so a value of n means n-1 onMove calls so far
     * in this process.
     */
    public static int moveCount = 1;
    public static synchronized void updateItem(CommonAdapter adapter, final int fromPosition,
                                               final int toPosition) {
    }

    public static void deleteItem(CommonAdapter adapter, final int position){
    }

    /**
     * Horizontal and not reversed, with no drag or swipe handling attached.
     */
    public static void setAdapterRv2(final CommonAdapter adapter, Activity activity, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * size is the span count, the number of columns in this vertical grid.
     */
    public static void setAdapterRv3(final CommonAdapter adapter, Activity activity, RecyclerView recyclerView,int size) {
        recyclerView.setLayoutManager(new GridLayoutManager(activity, size));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Same vertical list as setAdapterRv, but without drag or swipe handling.
     */
    public static void setAdapterRv4(final CommonAdapter adapter, Activity activity, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }
}
