/*
 * Sets up ItemTouchHelper so RecyclerView rows can be dragged vertically but not swiped, and
 * onMove reports every proposed move as not performed.
 */
package com.project.jjan.eggtalk.helper;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback
{
    private View           layout;


    public ItemTouchHelperCallback(View v)
    {
        super();

        layout = v;
    }

    public interface OnItemMoveListener
    {
        void onItemMove( int from, int to );
    }


    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // Drag flags are UP|DOWN and swipe flags are 0, so swiping is disabled and onSwiped is not
        // reached by a swipe gesture.
        return makeMovementFlags( ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0 );
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
    {
        // Returning false tells ItemTouchHelper that the adapter did not move the item, so the
        // dragged row is not reordered.
        return false;
    }


    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i)
    {

    }
}
