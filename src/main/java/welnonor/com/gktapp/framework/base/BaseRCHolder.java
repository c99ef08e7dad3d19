/*
 * Base row holder: onBindViewHolder of BaseRCAdapter passes each row's list entry to bindDatas,
 * which subclasses use to fill itemView.
 */
package welnonor.com.gktapp.framework.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder of a BaseRCAdapter: shows one item.
 */
public abstract class BaseRCHolder<T> extends RecyclerView.ViewHolder {

    public BaseRCHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindDatas(T data);
}
