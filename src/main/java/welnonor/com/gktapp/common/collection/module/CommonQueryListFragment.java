/*
 * Shows the rows of one remote query in a list and reports a tapped row to a callback as a JSON
 * string. The presenter given through setPresenter is started on every resume, so the query
 * re-runs each time the fragment returns to the front. Results arrive in showList, which builds
 * the adapter once and afterwards only swaps its data; it also shows or hides an empty-state tip.
 * A tapped row's models are serialized to a JSON array of key/value models.
 */
package welnonor.com.gktapp.common.collection.module;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.common.BaseMVPFragment;
import welnonor.com.gktapp.common.adapter.CommonJsonListAdapter;
import welnonor.com.gktapp.customui.XListView;
import welnonor.com.gktapp.customui.model.CommonDetailsPageModel;
import welnonor.com.gktapp.lib.PublicTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommonQueryListFragment extends BaseMVPFragment implements CommonQueryDetailsContract.View,
        AdapterView.OnItemClickListener {
    private static final String DETAILSFRAGMENT = "DetailsFragment";
    @Bind(R.id.query_lv)
    XListView mQueryLv;
    @Bind(R.id.tip_title)
    TextView mTipTitle;

    private View contentView;
    private CommonJsonListAdapter mListAdatper;
    /**
     * Must be set through setPresenter before onResume, which calls start on it without a null
     * check.
     */
    private CommonQueryDetailsContract.QueryPresenter mQueryPresenter;
    private OnItemClickListener callback;
    /**
     * Read only when the adapter is first built, so it must be set before the first result
     * arrives.
     */
    private List<String> showList;

    public void setCallback(OnItemClickListener callback) {
        this.callback = callback;
    }

    public void setShowList(List<String> showList) {
        this.showList = showList;
    }

    @Override
    protected String getFragmentKey() {
        return "CommonQueryListFragment";
    }

    @Override
    public void onResume() {
        super.onResume();
        mQueryPresenter.start();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations. ButterKnife binds it again each time
        // because onDestroyView unbinds it.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_common_query_list, container, false);
        }
        ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    public void setPresenter(CommonQueryDetailsContract.QueryPresenter queryPresenter) {
        mQueryPresenter = queryPresenter;
    }


    @Override
    public void showList(List<JSONObject> datas) {
        // A null list means the query failed. The toast asks the user to retry later because of a
        // possible network error, and the current rows stay as they are.
        if (datas==null) {
            PublicTools.displayToast(getActivity(),"连接出错可能为网络原因，请稍后再试!");
        }else {
            // These fields are null after onDestroyView, so a result that arrives after the view
            // is gone is dropped.
            if (mQueryLv == null || mTipTitle == null) {
                return;
            }
            if (mListAdatper == null) {
                mListAdatper = new CommonJsonListAdapter(getActivity(), datas, showList);
                mQueryLv.setAdapter(mListAdatper);
                // Pull-to-load and pull-to-refresh are turned off, so new data comes only from
                // start on resume.
                mQueryLv.setPullLoadEnable(false);
                mQueryLv.setPullRefreshEnable(false);
                mQueryLv.setOnItemClickListener(this);
            } else {
                mListAdatper.setDatas(datas);
                mListAdatper.notifyDataSetChanged();
            }
            // The tip shows only for an empty result: zero rows make it visible, three rows hide
            // it.
            if (datas.size() > 0) {
                mTipTitle.setVisibility(View.GONE);
            } else {
                mTipTitle.setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        if (callback != null) {
            // The row view carries its key/value models under common_data_tag. The JSON array
            // built from them has the same shape that getLocalDatas in the collection screens
            // parses.
            ArrayList<CommonDetailsPageModel> itemList = (ArrayList<CommonDetailsPageModel>) view.getTag(R.id.common_data_tag);
            String itemStr = JSON.toJSONString(itemList);
            callback.onItemClick(itemStr);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(String str);

    }
}
