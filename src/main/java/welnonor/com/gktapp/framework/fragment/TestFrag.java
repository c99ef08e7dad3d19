/*
 * A fragment that fetches a Cursor through CommonAPI over an RPC executor and shows a bare
 * ListView as its content view. The String and Cursor type arguments fix the types of init's
 * result, load's argument and what bindDatas receives. The title-bar views are bound by
 * ButterKnife after the base class builds the view, and unbound when it is destroyed.
 */
package welnonor.com.gktapp.framework.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.lib.ClientKernel;

import butterknife.Bind;
import butterknife.ButterKnife;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.framework.API.CommonAPI;
import welnonor.com.gktapp.framework.base.BaseFragment;
import welnonor.com.gktapp.lib.MobileDataProvider;

public class TestFrag extends BaseFragment<String, Cursor> {

    private MobileDataProvider m_dbresult;
    private Cursor cursor;
    private CommonAPI commonApi;

    @Bind(R.id.title_back)
    ImageButton mTitleBack;
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.inspection_middle)
    FrameLayout mInspectionMiddle;
    private ListView lv;

    @Override
    protected String init() {
        getArguments();


        return "";
    }

    @Override
    public Cursor load(String s) {

        commonApi = new CommonAPI(getActivity());
        cursor = commonApi.getFromMobileData(new AndroidRPCThreadExecutor(ClientKernel.getKernel(),
                getActivity(), null, 0), 121, "粤B");
        return cursor;
    }

    @Override
    protected void bindDatas(Cursor cursor) {

    }

    @Override
    protected String getFragmentKey() {
        // The fully qualified class name, which is the form FragmentFactory.createFragment
        // resolves with Class.forName.
        return "welnonor.com.gktapp.framework.fragment.TestFrag";
    }

    @Override
    public View createSuccessView() {
        lv = new ListView(getActivity());

        return lv;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding has to follow super.onCreateView because the bound ids are looked up in the view
        // it returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
