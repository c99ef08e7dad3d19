/*
 * Shows a two-level grid menu. The activity reads categoryFuncList.json through JsonUtils, parses
 * it with fastjson into OneLevFuncion items and hands them to MainHolder, which fills a
 * four-column first grid. Tapping a category fills the second grid with that category's
 * FunctionItem list, and the two grids then swap with show and hide animations, tracked in
 * UI_STATE. Back returns from the second grid to the first, and from the first grid it leaves the
 * activity. Both adapters inflate item_layout and bind a title and an icon found by resource name.
 */
package welnonor.com.gktapp.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.caiji.utils.JsonUtils;
import welnonor.com.gktapp.customui.BadgeView;
import welnonor.com.gktapp.framework.base.BaseRCAdapter;
import welnonor.com.gktapp.framework.base.BaseRCHolder;
import welnonor.com.gktapp.framework.base.BaseViewHolder;
import welnonor.com.gktapp.framework.view.GridDividerItemDecoration;
import welnonor.com.gktapp.lib.CPResourceUtil;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.main.bean.FunctionItem;
import welnonor.com.gktapp.main.bean.OneLevFuncion;

import java.util.List;

public class ClientMainTestActivity extends AppCompatActivity {

    /**
     * Filled on the first call to getOneLevelList. Later calls return the same list and do not
     * read the file again.
     */
    private List<OneLevFuncion> oneLevelList;
    public List<OneLevFuncion> getOneLevelList() {
        if (oneLevelList == null) {
            String jsonStr = JsonUtils.getJson(this, "categoryFuncList.json");
            oneLevelList = JSON.parseArray(jsonStr, OneLevFuncion.class);
        }
        return oneLevelList;
    }
    @Bind(R.id.contain)
    FrameLayout contain;

    private MainHolder mainHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind so that contain can be found, and
        // initView needs contain already bound.
        setContentView(R.layout.activity_client_main_test);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        mainHolder = new MainHolder(this);
        // -1 for both width and height is MATCH_PARENT, so the holder's view fills the frame.
        contain.addView(mainHolder.getContentView(), new ViewGroup.LayoutParams(-1, -1));
        mainHolder.setData(getOneLevelList());
    }

    public class MainHolder extends BaseViewHolder<OneLevFuncion> implements BaseRCAdapter.OnItemClick {

        @Bind(R.id.onelevel_rc)
        RecyclerView onelevelRc;
        @Bind(R.id.twolevel_rc)
        RecyclerView twolevelRc;

        /**
         * These are distinct markers for which grid is showing. UI_STATE starts at 0, which
         * matches neither, so the first showUI(UI_ONE) from refreshView always runs its branch.
         */
        private static final int UI_ONE = 0x43;
        private static final int UI_TWO = 0x44;
        private int UI_STATE;

        public int getUI_STATE() {
            return UI_STATE;
        }

        public MainHolder(Context context) {
            super(context);
        }

        @Override
        public View initView() {
            // ButterKnife binds onelevelRc and twolevelRc from this view, so both grids must be in
            // activity_main_showlist.
            View view = View.inflate(getContext(), R.layout.activity_main_showlist, null);
            ButterKnife.bind(this, view);
            return view;
        }

        private OneLevelAdapter oneAdapter;
        private TwoLevelAdapter twoAdapter;

        @Override
        public void refreshView(List<OneLevFuncion> datas) {
            // Each call builds a fresh adapter over datas and makes this holder its click
            // listener, so a tap in the first grid reaches onItemClick with the tapped position.
            oneAdapter = new OneLevelAdapter(getContext(), datas);
            GridLayoutManager oneManager = new GridLayoutManager(getContext(), 4);
            oneAdapter.setOnItemClickListener(this);
            onelevelRc.setAdapter(oneAdapter);
            onelevelRc.setLayoutManager(oneManager);
            GridDividerItemDecoration gridDivider = new GridDividerItemDecoration(getContext(), R.drawable.grid_divider);
            onelevelRc.addItemDecoration(gridDivider);
            onelevelRc.setBackgroundColor(Color.WHITE);
            showUI(UI_ONE);
        }

        @Override
        public void onItemClick(View view, int position) {
            // position indexes getDatas(), so this relies on the first grid showing the same list
            // the holder holds.
            OneLevFuncion item = getDatas().get(position);
            List<FunctionItem> twoList = item.getFuncList();
            // The first tap sets up the second grid's adapter, layout manager and divider. Later
            // taps only swap the list and refresh it, so no extra divider is added.
            if (twoAdapter == null) {
                twoAdapter = new TwoLevelAdapter(getContext(), twoList);
                twoAdapter.setOnItemClickListener(new BaseRCAdapter.OnItemClick() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Taps in the second grid only show the tapped position in a toast.
                        PublicTools.displayToast(getContext(), "点击了:" + position);
                    }
                });
                GridLayoutManager twoManager = new GridLayoutManager(getContext(), 4);
                GridDividerItemDecoration gridDivider = new GridDividerItemDecoration(getContext(), R.drawable.grid_divider);
                twolevelRc.setAdapter(twoAdapter);
                twolevelRc.setLayoutManager(twoManager);
                twolevelRc.addItemDecoration(gridDivider);
                twolevelRc.setBackgroundColor(Color.WHITE);
            } else {
                twoAdapter.setmDatas(twoList);
                twoAdapter.notifyDataSetChanged();
            }

            showUI(UI_TWO);
        }

        /**
         * Both animations are reloaded on every call. Nothing happens when ui_param equals
         * UI_STATE; for example, tapping another category while the second grid shows only
         * refreshes its data. A value that matches neither constant changes no view but is still
         * stored.
         */
        private void showUI(int ui_param) {
            final Animation show_action = AnimationUtils.loadAnimation(getContext(), R.anim.show_action);
            final Animation hide_action = AnimationUtils.loadAnimation(getContext(), R.anim.hide_action);
            if (UI_STATE != ui_param) {
                if (UI_ONE == ui_param) {
                    onelevelRc.startAnimation(show_action);
                    twolevelRc.startAnimation(hide_action);
                    // The hidden grid becomes GONE, so it takes no space and the shown grid gets
                    // the whole area.
                    onelevelRc.setVisibility(View.VISIBLE);
                    twolevelRc.setVisibility(View.GONE);
                } else if (UI_TWO == ui_param) {
                    twolevelRc.startAnimation(show_action);
                    onelevelRc.startAnimation(hide_action);
                    twolevelRc.setVisibility(View.VISIBLE);
                    onelevelRc.setVisibility(View.GONE);
                }
                UI_STATE = ui_param;
            }
        }
    }

    public class OneLevelAdapter extends BaseRCAdapter<OneLevFuncion> {
        public OneLevelAdapter(Context context, List<OneLevFuncion> datas) {
            super(context, datas);
        }

        @Override
        protected BaseRCHolder getItemViewHolder(ViewGroup parent) {
            // The view is inflated against parent for its layout params but not attached, because
            // the RecyclerView attaches it itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
            return new OneLevelHolder(view);
        }

        @Override
        protected BaseRCHolder getHeadViewHolder(ViewGroup parent) {
            // No header holder is supplied.
            return null;
        }

        public class OneLevelHolder extends BaseRCHolder<OneLevFuncion> {
            private View contentView;
            @Bind(R.id.icon)
            ImageView icon;
            @Bind(R.id.title)
            TextView title;
            BadgeView badgeView;

            public OneLevelHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            @Override
            public void bindDatas(OneLevFuncion data) {
                title.setText(data.getTitle());
                // data.getIcon() is a resource name that CPResourceUtil turns into a drawable id
                // in the adapter's context.
                icon.setImageDrawable(OneLevelAdapter.this.getContext().getResources().getDrawable(CPResourceUtil.getDrawableId(OneLevelAdapter.this.getContext(), data.getIcon())));
            }
        }
    }

    /**
     * Uses the same item layout and binding as OneLevelAdapter, but over one category's
     * FunctionItem list. MainHolder.onItemClick replaces that list via setmDatas.
     */
    public class TwoLevelAdapter extends BaseRCAdapter<FunctionItem> {
        public TwoLevelAdapter(Context context, List<FunctionItem> datas) {
            super(context, datas);
        }

        @Override
        protected BaseRCHolder getItemViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
            return new TwoLevelHolder(view);
        }

        @Override
        protected BaseRCHolder getHeadViewHolder(ViewGroup parent) {
            return null;
        }

        public class TwoLevelHolder extends BaseRCHolder<FunctionItem> {
            private View contentView;
            @Bind(R.id.icon)
            ImageView icon;
            @Bind(R.id.title)
            TextView title;
            BadgeView badgeView;

            public TwoLevelHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            @Override
            public void bindDatas(FunctionItem data) {
                title.setText(data.getTitle());
                icon.setImageDrawable(TwoLevelAdapter.this.getContext().getResources().getDrawable(CPResourceUtil.getDrawableId(TwoLevelAdapter.this.getContext(), data.getIcon())));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // mainHolder is set in initView during onCreate, so it exists by now. While the second
        // grid shows, back goes to the first grid instead of leaving.
        if (mainHolder.getUI_STATE() == MainHolder.UI_TWO) {
            mainHolder.showUI(MainHolder.UI_ONE);
        } else {
            super.onBackPressed();
        }
    }


}
