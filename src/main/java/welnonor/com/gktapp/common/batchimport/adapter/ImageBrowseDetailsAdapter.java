/*
 * Grid adapter that builds each cell in code: a square frame holding a centre-cropped thumbnail at
 * child 0 and a check box at child 1. All cells share one list of selected paths. A tap toggles
 * the tapped path in that list and redraws the grid, so every box is set again from the list.
 * Recycled cells are rebound by looking up their children by index.
 */
package welnonor.com.gktapp.common.batchimport.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import welnonor.com.gktapp.common.utils.PicUtils;

/**
 * The pictures of one folder with a check box each; tapping a picture selects it. In single
 * select mode (last argument 1) a new selection replaces the old one.
 */
public class ImageBrowseDetailsAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> list;
    private final GridView gridView;
    private final boolean single;
    /**
     * Never holds a path twice, because a tap first tries to remove the path and adds it only when
     * it was absent.
     */
    private final ArrayList<String> selected = new ArrayList<String>();

    public ImageBrowseDetailsAdapter(Context context, List<String> list, GridView gridView) {
        this(context, list, gridView, 0);
    }

    public ImageBrowseDetailsAdapter(Context context, List<String> list, GridView gridView, int isSingleSelect) {
        this.context = context;
        // A null list is treated as an empty grid.
        this.list = list != null ? list : new ArrayList<String>();
        this.gridView = gridView;
        // Any value other than 1 means multiple select.
        this.single = isSingleSelect == 1;
    }

    /** The paths selected, in the order they were picked. */
    public List<String> getSelectItems() {
        // Returns the live list, not a copy, so later taps change what the caller holds.
        return selected;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            // The cell side is a third of the grid width, e.g. 1080 px gives 360. Before the grid
            // is laid out its width is 0, so 240 is used instead. A recycled cell keeps the size
            // it was created with.
            int size = gridView.getWidth() > 0 ? gridView.getWidth() / 3 : 240;
            cell = new FrameLayout(context);
            cell.setLayoutParams(new GridView.LayoutParams(size, size));
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(iv, new FrameLayout.LayoutParams(size, size));
            CheckBox cb = new CheckBox(context);
            // Not clickable, so the tap goes to the frame's listener; the box only shows the
            // state.
            cb.setClickable(false);
            cell.addView(cb, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        final String path = list.get(position);
        ((ImageView) cell.getChildAt(0)).setImageBitmap(PicUtils.decodeBitmapFromFile(path, 240, 240));
        ((CheckBox) cell.getChildAt(1)).setChecked(selected.contains(path));
        // The listener is replaced on every bind, so a recycled cell acts on its current path.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If remove succeeds, the tap was a deselect. Otherwise, single mode first empties
                // the list. Example: single mode with [a] selected, tapping b gives [b], and
                // tapping b again gives [].
                if (!selected.remove(path)) {
                    if (single) {
                        selected.clear();
                    }
                    selected.add(path);
                }
                notifyDataSetChanged();
            }
        });
        return cell;
    }
}
