/*
 * Feeds a RecyclerView a flat list in which every position is either a group slot, keyed in
 * groupMap and drawn as a thin grey divider, or a function entry from itemMap drawn with icon,
 * title, count badge and optional click handling. Both maps share one position key space:
 * getItemCount adds their sizes, getItemViewType picks the holder kind by groupMap membership, and
 * onBindViewHolder then reads itemMap at that same position, so the keys together must cover 0 to
 * count minus 1. One lazily loaded scale animation is shared by all badges.
 */
package welnonor.com.gktapp.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.customui.BadgeView;
import welnonor.com.gktapp.lib.CPResourceUtil;
import welnonor.com.gktapp.lib.DensityUtil;
import welnonor.com.gktapp.main.bean.FunctionItem;

import java.util.Map;

public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;//内容项
    private static final int TYPE_HEAD = 2;//头布局
    private Context context;
    private OnItemClick itemClickListener;
    private Animation scaleAnim;
    /**
     * Loads the scale animation on first use and reuses that one instance for every badge
     * afterwards; it needs context, which the constructor sets.
     */
    public Animation getScaleAnim(){
        if (scaleAnim == null) {
            scaleAnim = AnimationUtils.loadAnimation(context,
                    R.anim.show_scaleaction);
        }
        return scaleAnim;
    }
    public Map<Integer, String> getGroupMap() {
        return groupMap;
    }

    public void setGroupMap(Map<Integer, String> groupMap) {
        this.groupMap = groupMap;
    }

    public Map<Integer, FunctionItem> getItemMap() {
        return itemMap;
    }

    public void setItemMap(Map<Integer, FunctionItem> itemMap) {
        this.itemMap = itemMap;
    }

    private Map<Integer, String> groupMap;
    private Map<Integer, FunctionItem> itemMap;
    public CustomAdapter(Map<Integer, String> groupMap, Map<Integer, FunctionItem> itemMap, Context context) {
        this.groupMap = groupMap;
        this.itemMap = itemMap;
        this.context = context;
    }

    /**
     * Type 0 builds a bare TextView divider and type 1 inflates the item row; any other type,
     * including TYPE_HEAD, yields null, though getItemViewType only returns 0 or 1.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                TextView title_tv = new TextView(parent.getContext());
                holder = new TextViewHolder(title_tv);
                break;

            case 1:

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
                holder = new MyHolder(view);
                break;
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Group positions get no binding, because their holder is fully styled at creation. Every
        // other position requires an itemMap entry, otherwise item is null here.
        if (!groupMap.containsKey(position)) {
            final MyHolder mHolder = (MyHolder) holder;
            FunctionItem item = itemMap.get(position);
            mHolder.title.setText(item.getTitle());
            // An empty icon name clears the image so that a recycled row does not keep the
            // previous item's icon.
            if(!TextUtils.isEmpty(item.getIcon())){
                mHolder.icon.setImageDrawable(context.getResources().getDrawable(CPResourceUtil.getDrawableId(context,item.getIcon())));
            }else{
                mHolder.icon.setImageDrawable(null);
            }
            // The badge is built once per holder and pinned to the icon, then reused on every
            // later bind of that holder.
            if(mHolder.badgeView == null){
                mHolder.badgeView = new BadgeView(context);
                mHolder.badgeView.setTargetView(mHolder.icon);
                mHolder.badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
                mHolder.badgeView.setHideOnNull(true);
                mHolder.badgeView.setBackgroundResource(R.drawable.badge_red);
            }

            // Counts above 99 are shown as text, e.g. 150 becomes 99+; a count of zero or below
            // resets the badge to 0.
            if(item.getBadgeCount()>0){
                if(item.getBadgeCount()>99){
                    mHolder.badgeView.setBadgeCount("99+");
                }else{
                    mHolder.badgeView.setBadgeCount(item.getBadgeCount());
                }

                mHolder.badgeView.startAnimation(getScaleAnim());
            }else{
                mHolder.badgeView.setBadgeCount(0);

            }

            // Rows are clickable only when a listener is set and the item has a non-empty code;
            // the else branch removes any old listener because holders are recycled. The position
            // reported is the one captured at bind time.
            if(itemClickListener != null && !TextUtils.isEmpty(item.getCode())){
                ((MyHolder) holder).getContentView().setClickable(true);
                ((MyHolder) holder).getContentView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(((MyHolder) holder).getContentView(), position);
                    }
                });
            }else{
                ((MyHolder) holder).getContentView().setOnClickListener(null);
                ((MyHolder) holder).getContentView().setClickable(false);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    public void startRun() {
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (groupMap.containsKey(position)) {
            type = TYPE_TITLE;
        } else {
            type = TYPE_ITEM;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // For example, 2 group slots and 5 items give 7 positions.
        return groupMap.size() + itemMap.size();
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView title_tv;

        /**
         * Reads the outer adapter's context to convert 10dp to pixels, so this holder needs an
         * adapter instance.
         */
        public TextViewHolder(View itemView) {
            super(itemView);
            title_tv = (TextView) itemView;
            // 分组标题作为 10dp 高的灰色分隔条
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(context,10f));
            title_tv.setLayoutParams(params);
            title_tv.setBackgroundResource(R.color.divider_grey);
        }
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.icon)
        ImageView icon;
        @Bind(R.id.title)
        TextView title;
        BadgeView badgeView;
        private View contentView;

        public MyHolder(View itemView) {
            super(itemView);
            // Fills icon and title through the generated ViewBinder; the padding on the row root
            // is then zeroed.
            ButterKnife.bind(this, itemView);
            contentView = itemView;
            contentView.setPadding(0, 0, 0, 0);
        }

        public View getContentView() {
            return contentView;
        }

    }

    /**
     * Only rows bound after this call pick up the listener, since it is read in onBindViewHolder.
     */
    public void setOnItemClickListener(OnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClick {
        public void onItemClick(View view, int postion);
    }
}
