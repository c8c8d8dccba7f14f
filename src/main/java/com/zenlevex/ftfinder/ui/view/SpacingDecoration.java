/*
 * Adds spacing below each RecyclerView item and to the left of items at odd layout positions.
 */
package com.zenlevex.ftfinder.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Positions 1, 3 and 5 get a left offset while 0, 2 and 4 get none; in a two-column grid
        // this separates the columns.
        if (parent.getChildLayoutPosition(view) % 2 != 0) {
            outRect.left = spacing;
        }

        outRect.bottom = spacing;
    }
}
