/*
 * Loads the people of the current user's squad for choosing a substitute patroller, and submits a
 * substitute-patrol request to a SOAP web service. The constructor registers this presenter with
 * its view. start() triggers loadDatas, which queries the repository on a background thread and
 * hands the filtered person list back to the view on the UI thread. submitDatas first goes through
 * UploadDatasUtils.commonUpload, and only its callback starts the SOAP call. Both flows switch the
 * view's loading indicator on before the work and off when a result arrives.
 */
package welnonor.com.gktapp.pointxuncha.replaceprowl;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import bpower.mobile.lib.ClientKernel;

import welnonor.com.gktapp.android.CProgressDialog;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.caiji.utils.AccountTools;
import welnonor.com.gktapp.caiji.bean.Params;
import welnonor.com.gktapp.caiji.utils.UploadDatasUtils;
import welnonor.com.gktapp.common.data.CommonRepository;
import welnonor.com.gktapp.common.data.model.CommonQueryModel;
import welnonor.com.gktapp.framework.API.CommonAPI;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.lib.WebServiceUtils;
import welnonor.com.gktapp.pointxuncha.data.model.PersonModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.ksoap2.serialization.SoapObject;

public class ReplaceProwlPresenter implements ReplaceProwlContract.Presenter {

    /**
     * Source of the squad member query run in loadDatas.
     */
    private CommonRepository repository;
    private ReplaceProwlContract.View view;
    private FragmentActivity context;
    /**
     * Created on the first submitDatas call and reused by later submissions.
     */
    private UploadDatasUtils mUploadDatasUtils;
    /**
     * Created on the first submission's background thread and kept for later submissions, so its
     * flags are simply set again each time.
     */
    private WebServiceUtils serviceUtils;
    private CommonAPI commonApi;

    @Override
    public void start() {
        loadDatas(false);
    }

    @Override
    public void result(int requestCode, int resultCode) {

    }

    @Inject
    public ReplaceProwlPresenter(CommonRepository repository, ReplaceProwlContract.View view) {
        this.repository = repository;
        this.view = view;

        // Hands this presenter to the view so the view holds the reference it calls back through;
        // nothing else of the view is used here.
        this.view.setPresenter(this);
    }

    /**
     * 获取所属中队的人员列表
     *
     * @param forceUpdate
     */
    @Override
    public void loadDatas(boolean forceUpdate) {
        // The indicator is switched off inside onPostExecute, after the background query returns.
        view.showLoadingIndicator(true);

        // The squad value is the query argument, so an empty one means no request is made and only
        // a message is shown.
        if (TextUtils.isEmpty(StaticValue.suoshuzhongdui)) {
            view.showMessage("获取所属中队失败，可能为登录失效，请重新登录再次尝试!");
        } else {
            new AsyncTask<Void, Integer, CommonQueryModel>() {
                @Override
                protected CommonQueryModel doInBackground(Void... params) {
                    // Runs off the UI thread; 10161 is the query id handed to the repository
                    // together with the squad value.
                    CommonQueryModel queryModel = repository.getRemoteDatasByMDP(10161, StaticValue.suoshuzhongdui, null);
                    return queryModel;
                }

                @Override
                protected void onPostExecute(CommonQueryModel queryModel) {
                    // The result code picks the branch: 0 means no rows and clears the list, a
                    // positive value means rows are present, and a negative value shows the error
                    // text from the model.
                    if (queryModel.getResultCode() == 0) {
                        view.showMessage("暂无数据");
                        view.showPersons(new ArrayList<PersonModel>());
                    } else if (queryModel.getResultCode() > 0) {
                        // Each inner list is one row, with column 0 as the user id and column 1 as
                        // the user name. For example, 3 rows where one id equals the logged-in
                        // user's number give a list of 2 people.
                        List<List<CommonQueryModel.ResultsBean>> allList = queryModel.getResults();
                        List<PersonModel> dataList = new ArrayList<>();
                        for (int i = 0; i < allList.size(); i++) {
                            List<CommonQueryModel.ResultsBean> itemList = allList.get(i);
                            PersonModel itemPerson = new PersonModel();
                            String id = itemList.get(0).getValue();

                            //排除自身用户
                            if (!ClientKernel.getKernel().getUserNum().equals(id)) {
                                itemPerson.set_id(id);
                                itemPerson.setUserName(itemList.get(1).getValue());
                                dataList.add(itemPerson);
                            }
                        }
                        view.showPersons(dataList);
                    } else {
                        view.showMessage(queryModel.getErrors());
                    }
                    // Reached from all three branches, so the indicator is always hidden once a
                    // query result arrives.
                    view.showLoadingIndicator(false);
                    super.onPostExecute(queryModel);
                }
            }.execute();
        }
    }

    @Override
    public void submitDatas(final String results) {
        if (mUploadDatasUtils == null) {
            // The view must be a ReplaceProwlFragment, since both this cast and the next one need
            // its activity.
            mUploadDatasUtils = new UploadDatasUtils(((ReplaceProwlFragment) view).getActivity());
        }
        // The SOAP request only starts when commonUpload invokes this callback; the trailing true
        // is passed through to commonUpload unchanged.
        mUploadDatasUtils.commonUpload(((ReplaceProwlFragment) view).getActivity(), new UploadDatasUtils.SubmitCallback() {
            @Override
            public void resultCallBack(final CProgressDialog dialog) {
                // The results string passed to execute arrives in doInBackground as params[0].
                new AsyncTask<String, Integer, String[]>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        view.showLoadingIndicator(true);
                    }

                    @Override
                    protected String[] doInBackground(String... params) {

                        StringBuffer result = new StringBuffer();
                        StringBuffer conResult = new StringBuffer();
                        String[] conResults = null;

                        if (serviceUtils == null) {
                            serviceUtils = new WebServiceUtils();
                        }
                        serviceUtils.setIsDebug(true);
                        serviceUtils.setIsDotNet(true);
                        serviceUtils.setOutLog(false);

                        // Keys are the SOAP parameter names; sParam carries the submitted text and
                        // sToken the shared service token.
                        Map<String, String> map = new HashMap<>();
                        map.put("sParam", params[0]);
                        map.put("sToken", PublicTools.WSERVICETOKEN);
                        map.put("sErrMsg", "sErrMsg");

                        Params own = AccountTools.getInstance().getOwnParams();
                        SoapObject object = serviceUtils.GetObject(own.getWebServiceFinalURL(),
                                own.getWebServiceNSURL(), "DingDianXunChaDaiXunShenQing", map);
                        // Each top-level property of the response becomes one string. No response
                        // or an empty one returns null, which onPostExecute reports as a
                        // connection failure.
                        if (object != null && object.getPropertyCount() > 0) {
                            conResults = new String[object.getPropertyCount()];
                            for (int i = 0; i < object.getPropertyCount(); i++) {
                                conResults[i] = object.getProperty(i).toString();
                            }
                        }
                        return conResults;
                    }

                    @Override
                    protected void onPostExecute(String[] result) {
                        super.onPostExecute(result);

                        if (result == null) {
                            view.showMessage("连接失败，可能为网络原因，请稍后再试!");
                            view.showLoadingIndicator(false);
                        } else {
                            // result[0] is the service's status code. Every code other than 0 also
                            // reads result[1], so such responses need at least two properties;
                            // code 3 shows the server's text in the success dialog.
                            String resultCode = result[0];
                            //提交成功
                            if ("0".equals(resultCode)) {
                                view.showSuccessDialog("申请已提交成功！确定后关闭界面");
                            } else if ("3".equals(resultCode)) {
                                view.showSuccessDialog(result[1]);
                            } else {//其他错误信息
                                view.showMessage(result[1]);
                            }
                            view.showLoadingIndicator(false);
                        }
                    }
                }.execute(results);
            }
        }, true);
    }
}
