/*
 * Base collection screen that reads XML from an asset file named by the intent's "xmlpath" extra
 * and turns a JSON array of key/value models into read-only items. inits stores the path,
 * getXmlParam opens the asset at that path, and getLocalDatas converts the string it is given.
 * submit does nothing here, and subclasses supply the remaining members.
 */
package welnonor.com.gktapp.common.collection.module;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;

import welnonor.com.gktapp.common.collection.BaseCaijiActivity;
import welnonor.com.gktapp.common.collection.bean.BasicItem;
import welnonor.com.gktapp.customui.model.CommonDetailsPageModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class CommonCaiJiActivity extends BaseCaijiActivity {

    /**
     * Set only by inits, and stays null when the intent carries no extras.
     */
    private String xmlPath;

    @Override
    protected void inits() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            xmlPath = bundle.getString("xmlpath");
        }
    }

    @Override
    protected List<BasicItem> getLocalDatas(String paramStr)
    {
        List<BasicItem> localItems = new ArrayList<BasicItem>();
        List<CommonDetailsPageModel> datas = JSON.parseArray(paramStr,
                CommonDetailsPageModel.class);
        // Each parsed model becomes one item, in the same order, with its key as display name, its
        // value as value and the input type "textview".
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
    protected int getResultType() {
        return 1;
    }

    @Override
    public void submit(View paramView, String paramString) {

    }


    @Override
    protected InputStream getXmlParam() {
        InputStream xmlPathInputSteam = null;
        try {
            // xmlPath must already be set by inits. An IOException is printed and null is returned
            // instead of a stream.
            xmlPathInputSteam = getAssets().open(xmlPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return xmlPathInputSteam;
    }
}
