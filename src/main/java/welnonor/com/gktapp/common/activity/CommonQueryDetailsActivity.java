/*
 * Hosts a configurable query list and opens a detail fragment for the tapped row. initContent uses
 * the call type to choose the column array shown by CommonQueryListFragment, the numeric query id
 * and filter text given to CommonQueryDetailsQueryPresenter, and the detail layout name and title.
 * The list fragment reports a tapped row's JSON to onItemClick, which builds the matching detail
 * fragment from it. For event verification, getRemoteAtt first fetches the row's attachments and
 * only then shows the fragment. callType, xmlPath, mTitle and targetFragment carry state from
 * setup to the click and on to the async callbacks.
 */
package welnonor.com.gktapp.common.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.lib.ClientKernel;

import com.alibaba.fastjson.JSON;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.caiji.bean.Example;
import welnonor.com.gktapp.caiji.fragment.HeShiFragment;
import welnonor.com.gktapp.common.BaseMVPActivity;
import welnonor.com.gktapp.common.CommonAsyncTask;
import welnonor.com.gktapp.common.collection.module.CommonQueryDetailsQueryPresenter;
import welnonor.com.gktapp.common.collection.module.CommonQueryListFragment;
import welnonor.com.gktapp.common.utils.ActivityUtils;
import welnonor.com.gktapp.customui.model.CommonDetailsPageModel;
import welnonor.com.gktapp.framework.API.CommonAPI;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.pointxuncha.replaceprowl_veryfi.ReplaceProwl_EventDetail_Fragment;
import welnonor.com.gktapp.pointxuncha.replaceprowl_veryfi.ReplaceProwl_Veryfi_Fragment;
import welnonor.com.gktapp.pointxuncha.replaceprowl_veryfi.ReplaceProwl_confirm_Fragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通用查询弹出的Activity，此Activity需要
 * 包含QueryListFragment，根据需要自定义其它布局
 * 及监听项，从而实现 特定查询列表 → 特定详情列表 → 特定编辑栏
 */
public class CommonQueryDetailsActivity extends BaseMVPActivity implements CommonQueryListFragment.OnItemClickListener{
    private CommonQueryDetailsQueryPresenter presenter;
    private String mTitle = "管控通";//根据不同列表配置，设置不同的title
    private CommonQueryListFragment queryFragment;
    private String xmlPath;//根据查询列表不同，枚举不同的值，详情列表创建时根据此枚举读取不同布局
    /**
     * Drives the branch taken in both initContent and onItemClick, so a code handled in one switch
     * needs a case in the other or a tap ends in the default toast.
     */
    private String callType;
    private String intentQueryText = "";
    private int intentQueryid= 0;
    /**
     * Kept as a field because getRemoteAtt's callbacks show this fragment after the attachment
     * query ends, outside onItemClick.
     */
    private Fragment targetFragment;

    @Override
    protected void initContent(@Nullable Bundle savedInstanceState) {
        // A URI launch takes callType from the host and reads no extras, so querytext stays "" and
        // intentQueryid stays 0. Cases w006062, w006063 and w020501 depend on those extras.
        Uri uri = this.getIntent().getData();
        if(uri != null){
            callType = uri.getHost();
        }else{
            callType = getIntent().getStringExtra("callType");
            intentQueryText = getIntent().getStringExtra("querytext");
            intentQueryid = getIntent().getIntExtra("intentQueryid",0);
        }

        // rePID names the string-array resource of columns the list shows, showList is the numeric
        // query id, and querytext is its filter; all three are set per call type below.
        int rePID = 0;
        int showList = 0;
        String querytext = null;

        switch (callType){
            case "w006060":
                rePID = R.array.replaceProwl_veryfi;
                showList = 10162;
                // Builds a comma-separated key=value filter from the shared StaticValue fields,
                // for example suoshuzhongdui=A,street=B.
                querytext = "suoshuzhongdui="+StaticValue.suoshuzhongdui+",street="+StaticValue.street;
                xmlPath = "replaceprowl_veryfi.xml";
                mTitle = "代巡审批列表";
                break;
            case "w006061":
                rePID = R.array.replaceProwl_confirm;
                showList = 10163;
                // Here the filter is the bare user number, with no key name in front of it.
                querytext = ClientKernel.getKernel().getUserNum();
                xmlPath = "replaceprowl_confirm.xml";
                mTitle = "代巡申请列表";
                break;

            case "w006063":
                rePID = R.array.replaceProwl_veryfi_search;
                showList = intentQueryid;
                // The filter keeps literal quote characters, so an intent text of abc yields
                // "querytext=abc" with both quotes included in the string.
                querytext = "\"querytext="+intentQueryText+"\"";
                xmlPath = "replaceprowl_eventdetail.xml";
                mTitle = "代巡审核查询列表";
                break;

            case "w006205":
                rePID = R.array.event_heshi_list;
                showList = 10171;
                querytext ="userid="+ClientKernel.getKernel().getUserNum()+",street="+StaticValue.street;
                xmlPath = "event_heshi.xml";
                mTitle = "事件核实列表";
                break;

            case "w006062": //代巡
                // Only ids 10174 and 10175 choose a column array, while the query id itself is
                // taken unchanged from the intent.
                if (intentQueryid ==10174){
                    rePID = R.array.replaceProwl_search;
                }else if (intentQueryid ==10175){
                    rePID = R.array.replaceProwl_search2;
                }
                showList = intentQueryid;
                querytext = "\"querytext="+intentQueryText+"\"";
                xmlPath = "replaceprowl_eventdetail.xml";
                mTitle = "代巡查询列表";
                break;

            case "w020501": //查询 (Map_Query_Activity): persons or events, under the title it builds
                // Id 10047 shows the person columns, and every other id uses the event patrol
                // columns.
                rePID = intentQueryid == 10047 ? R.array.map_query_man_list : R.array.event_xuncha_list;
                showList = intentQueryid;
                querytext = "\"querytext="+intentQueryText+"\"";
                xmlPath = "replaceprowl_eventdetail.xml";
                // The title comes from the caller's title extra instead of a fixed string.
                mTitle = getIntent().getStringExtra("title");
                break;
        }

        queryFragment = new CommonQueryListFragment();
        // Row taps in the list come back to onItemClick through this callback.
        queryFragment.setCallback(this);
        queryFragment.setShowList(Arrays.asList(getResources().getStringArray(rePID)));
        ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),queryFragment,getFragmentContain());
        // The presenter is handed the list fragment together with the query id and filter chosen
        // above.
        presenter = new CommonQueryDetailsQueryPresenter(queryFragment,this,showList,querytext);

        setTitle(mTitle);
    }

    /**
     * 查询列表中Item单击后跳转回调接口方法实现
     * @param jsonData 点击项Json
     */
    @Override
    public void onItemClick(String jsonData) {
        // Every detail fragment gets the tapped row's JSON under datas and the layout name chosen
        // in initContent under xmlpath.
        Bundle bundle = new Bundle();
        bundle.putString("datas",jsonData);
        bundle.putString("xmlpath",xmlPath);

        switch (callType){
            case "w006060": //代巡审批列表
                targetFragment = new ReplaceProwl_Veryfi_Fragment();
                mTitle = "代巡审批";
                break;
            case "w006062": //代巡查询
            case "w006063": //代巡审核查询
                targetFragment = new ReplaceProwl_EventDetail_Fragment();
                mTitle = "代巡详情";
                break;
            case "w020501": //查询
                targetFragment = new ReplaceProwl_EventDetail_Fragment();
                mTitle = "查询详情";
                break;
            case "w006061": //代巡申请列表
                targetFragment = new ReplaceProwl_confirm_Fragment();
                mTitle = "代巡确认";
                break;
            case "w006205": //事件核实详情
                // Arguments are set now so getRemoteAtt can add photos to this same bundle. The
                // method then returns, and the fragment and title are applied only when the
                // attachment query finishes.
                targetFragment = new HeShiFragment();
                targetFragment.setArguments(bundle);
                getRemoteAtt(jsonData);
                mTitle = "事件核实";
                return;
            // An unknown callType keeps the current screen and only shows a toast.
            default:
                PublicTools.displayToast(this,"无相应的Fragment");
                return;
        }
        targetFragment.setArguments(bundle);
        ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(),R.id.base_content,targetFragment,true);
        setTitle(mTitle);
    }

    /**
     * Finds the row's _id in the detail JSON, queries attachment rows with query 10159 filtered by
     * instid, and then shows targetFragment with whatever was found.
     */
    public void getRemoteAtt(String jsonData) {
        new CommonAsyncTask<String, Integer, List<Example>>(this) {
            @Override
            protected List<Example> internalRun(String... params) throws Exception {
                String instidStr = "";
                // The row JSON is an array of key/value models, and the first one keyed _id
                // supplies the instid. If none is found, the filter is sent as instid= with an
                // empty value.
                List<CommonDetailsPageModel> datas = JSON.parseArray(params[0],CommonDetailsPageModel.class);
                for (int i = 0; i < datas.size(); i++) {
                    CommonDetailsPageModel pageModel = datas.get(i);
                    if ("_id".equals(pageModel.getKey())) {
                        instidStr = pageModel.getValue();
                        break;
                    }
                }

                CommonAPI convsdk = new CommonAPI(CommonQueryDetailsActivity.this);
                Cursor cursor = convsdk.getFromMobileData(new AndroidRPCThreadExecutor(ClientKernel.getKernel(),
                        CommonQueryDetailsActivity.this,null,0),10159,"instid="+instidStr);
                // A null cursor returns null, which onFinish reports as a likely network failure.
                // A cursor with no rows returns an empty list, reported as no attachments.
                if (cursor != null) {
                    List<Example> images = new ArrayList<>();
                    if(cursor.getCount() > 0){
                        while (cursor.moveToNext()){
                            Example Photo = new Example();
                            // The 文件名 column serves as both the name and the url of each photo,
                            // and 显示名 gives its display name.
                            String url = cursor.getString(cursor.getColumnIndex("文件名"));
                            Photo.setName(url);
                            Photo.setDisplayName(cursor.getString(cursor.getColumnIndex("显示名")));
                            Photo.setUrl(url);
                            images.add(Photo);
                        }
                    }
                    return images;
                }
                return null;
            }

            @Override
            protected void onError(String e) {
                PublicTools.displayToast(CommonQueryDetailsActivity.this, "获取附件失败:" + e);
                ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), R.id.base_content, targetFragment, true);
            }

            @Override
            protected void onFinish(List<Example> examples) {
                // All three outcomes end by showing the fragment. Only a non-empty list adds
                // examplePhoto to the bundle set in onItemClick, and the Serializable cast holds
                // because internalRun builds an ArrayList.
                if(examples == null){
                    PublicTools.displayToast(CommonQueryDetailsActivity.this, "获取附件失败，可能为网络原因，请稍后再试");
                }else if(examples.size() == 0){
                    PublicTools.displayToast(CommonQueryDetailsActivity.this, "暂无相应附件");
                }else{
                    targetFragment.getArguments().putSerializable("examplePhoto", (Serializable) examples);
                }
                ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), R.id.base_content, targetFragment, true);
                setTitle(mTitle);
            }
        }.execute(jsonData);
    }
}
