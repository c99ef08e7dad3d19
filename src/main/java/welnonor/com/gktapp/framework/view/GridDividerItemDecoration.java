/*
 * Draws grid lines in a RecyclerView: getItemOffsets reserves a strip of size pixels to the right
 * of and below each item, and onDraw paints the divider drawable into those strips. Both use the
 * same size field, so the reserved space and the painted lines always match.
 */
package welnonor.com.gktapp.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid lines: the drawable is drawn along the right and bottom edge of every cell, as wide and as
 * high as the drawable's own size (at least 1 px).
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int size;

    public GridDividerItemDecoration(Context context, int drawableId) {
        divider = ContextCompat.getDrawable(context, drawableId);
        // Drawables without an intrinsic size report -1, so the outer max makes such a divider 1
        // px thick.
        size = Math.max(1, Math.max(divider.getIntrinsicWidth(), divider.getIntrinsicHeight()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, size, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Margins are included so the lines sit outside the item's margin box, where the
            // reserved offsets are.
            int left = child.getLeft() - lp.leftMargin;
            int right = child.getRight() + lp.rightMargin;
            int top = child.getTop() - lp.topMargin;
            int bottom = child.getBottom() + lp.bottomMargin;
            // The bottom strip runs on to right + size so it also fills the corner square under
            // the right strip. Example: a child 0..100 wide and 0..50 high with size 2 gets a
            // bottom strip (0,50)-(102,52) and a right strip (100,0)-(102,50).
            divider.setBounds(left, bottom, right + size, bottom + size);
            divider.draw(c);
            divider.setBounds(right, top, right + size, bottom);
            divider.draw(c);
        }
    }
}
