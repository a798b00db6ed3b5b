package ir.welnetor.woocommerce;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts a gap after each item of a horizontal strip, on the side that follows the layout direction.
 */
public class HorizntalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final Context context;
    private final int space;

    public HorizntalSpaceItemDecoration(Context context, int space) {
        this.context = context;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            outRect.left = space;
        else
            outRect.right = space;
    }
}
