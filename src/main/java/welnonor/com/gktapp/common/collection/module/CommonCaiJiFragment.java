/*
 * Fragment counterpart of CommonCaiJiActivity. The asset path comes from the fragment arguments'
 * "xmlpath" entry instead of intent extras, and the asset is opened through the host activity.
 * getLocalDatas maps each key/value model of a JSON array to a read-only "textview" item, and
 * getResultType returns the same 1. submit only shows a fixed toast.
 */
package welnonor.com.gktapp.common.collection.module;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;

import welnonor.com.gktapp.common.collection.bean.BasicItem;
import welnonor.com.gktapp.common.collection.fragment.BaseCaijiFragment;
import welnonor.com.gktapp.customui.model.CommonDetailsPageModel;
import welnonor.com.gktapp.lib.PublicTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public  abstract  class CommonCaiJiFragment extends BaseCaijiFragment {

    /**
     * Null until inits finds arguments with an "xmlpath" entry.
     */
    private String xmlPath;

    @Override
    protected List<BasicItem> getLocalDatas(String paramStr)
    {
        List<BasicItem> localItems = new ArrayList<BasicItem>();
        List<CommonDetailsPageModel> datas = JSON.parseArray(paramStr,
                CommonDetailsPageModel.class);
        // If the string holds two models with keys "A" and "B", two items come back in that order,
        // with showName "A" and "B".
        for (CommonDetailsPageModel item : datas) {
            BasicItem basicItem = new BasicItem();
            String key = item.getKey();
            String value = item.getValue();
            basicItem.setShowName(key);
            basicItem.setValue(value);
            basicItem.setInputType("textview");
            localItems.add(basicItem);
        }
        return localItems;
    }

    @Override
    protected void inits() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            xmlPath = bundle.getString("xmlpath");
        }
    }

    @Override
    protected InputStream getXmlParam() {
        InputStream xmlPathInputSteam = null;
        try {
            // The fragment must be attached, since getActivity() supplies the AssetManager. A
            // failed open prints the trace and yields null.
            xmlPathInputSteam = getActivity().getAssets().open(xmlPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return xmlPathInputSteam;
    }

    @Override
    protected int getResultType() {
        return 1;
    }

    @Override
    public void submit(View paramView, String paramString) {
        PublicTools.displayToast(getActivity(), "aaaaa");
    }
}
