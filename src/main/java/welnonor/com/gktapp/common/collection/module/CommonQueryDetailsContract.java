/*
 * Pairs the query presenter with its view: the presenter runs a query by id and text, and the view
 * receives the resulting JSON rows.
 */
package welnonor.com.gktapp.common.collection.module;

import welnonor.com.gktapp.common.BasePresenter;
import welnonor.com.gktapp.common.BaseView;

import java.util.List;

import org.json.JSONObject;

public class CommonQueryDetailsContract {
    interface QueryPresenter extends BasePresenter {
        void getQuryDatas(int queyrid,String queryText);
    }

    public interface View extends BaseView<QueryPresenter> {

        void showList(List<JSONObject> datas);
    }
}
