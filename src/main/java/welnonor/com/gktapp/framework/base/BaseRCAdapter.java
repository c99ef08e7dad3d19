/*
 * Generic RecyclerView adapter that keeps the data list by reference and maps adapter positions to
 * list indices, shifting by one when a header row exists. hasHead is decided when the adapter is
 * attached to a RecyclerView, so it is false until then. Item clicks are wired once per created
 * holder and report the list index, not the adapter position.
 */
package welnonor.com.gktapp.framework.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list: subclasses make the row holders, a click on a row goes to the
 * OnItemClick listener with the row's position. When getHeadViewHolder gives a holder, it is
 * shown above the rows and positions still count the rows only.
 */
public abstract class BaseRCAdapter<T> extends RecyclerView.Adapter<BaseRCHolder> {
    private static final int TYPE_HEAD = 1;
    private static final int TYPE_ITEM = 0;
    private final Context context;
    private List<T> mDatas;
    private OnItemClick onItemClick;
    private boolean hasHead;

    public interface OnItemClick {
        void onItemClick(View view, int position);
    }

    public BaseRCAdapter(Context context, List<T> datas) {
        this.context = context;
        // The given list is kept, not copied. Changes made to it through getmDatas or elsewhere
        // need a notify call from the caller, and null becomes an empty list.
        this.mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getmDatas() {
        return mDatas;
    }

    /**
     * Shows the given list instead.
     */
    public void setmDatas(List<T> datas) {
        this.mDatas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    protected abstract BaseRCHolder getItemViewHolder(ViewGroup parent);

    /**
     * The holder of a header above the rows, or null for none.
     */
    protected abstract BaseRCHolder getHeadViewHolder(ViewGroup parent);

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The holder built here only decides hasHead and is then dropped. onCreateViewHolder asks
        // for a fresh one when the header row is needed.
        hasHead = getHeadViewHolder(recyclerView) != null;
    }

    @Override
    public int getItemViewType(int position) {
        return hasHead && position == 0 ? TYPE_HEAD : TYPE_ITEM;
    }

    @Override
    public BaseRCHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            return getHeadViewHolder(parent);
        }
        final BaseRCHolder holder = getItemViewHolder(parent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because rows can move after the holder was
                // created: with a header, adapter position 3 is list index 2. A negative result,
                // such as RecyclerView.NO_POSITION, sends no click.
                int position = holder.getAdapterPosition() - (hasHead ? 1 : 0);
                if (onItemClick != null && position >= 0) {
                    onItemClick.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseRCHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            // Header rows bind nothing; item rows get the list entry shifted past the header.
            holder.bindDatas(mDatas.get(position - (hasHead ? 1 : 0)));
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + (hasHead ? 1 : 0);
    }
}
