/*
 * Shows a record's key/value pairs as a read-only list, skipping the _id entry and marking the
 * phone-number field so it is shown in phone format.
 */
package welnonor.com.gktapp.pointxuncha.replaceprowl_veryfi;

import com.alibaba.fastjson.JSON;

import welnonor.com.gktapp.common.collection.bean.BasicItem;
import welnonor.com.gktapp.common.collection.module.CommonCaiJiFragment;
import welnonor.com.gktapp.customui.model.CommonDetailsPageModel;

import java.util.ArrayList;
import java.util.List;

public class ReplaceProwl_EventDetail_Fragment extends CommonCaiJiFragment {

    @Override
    protected void AfterInits() {


    }

    @Override
    protected List<BasicItem> getLocalDatas(String paramStr) {
        List<BasicItem> localItems = new ArrayList<BasicItem>();
        // paramStr is a JSON array of key/value models. Each entry becomes one "textview" item,
        // and the order of the array is kept.
        List<CommonDetailsPageModel> datas = JSON.parseArray(paramStr, CommonDetailsPageModel.class);
        for(CommonDetailsPageModel item:datas) {
            BasicItem basicItem = new BasicItem();
            String key = item.getKey();
            String value = item.getValue();
            if("_id".equals(key)) {
                continue;
            }
            // Only the key 电话号码 gets the "phone" format; every other item is plain text.
            if("电话号码".equals(key)) {
                basicItem.setFormat("phone");//拨打电话
            }
            basicItem.setShowName(key);
            basicItem.setValue(value);
            basicItem.setInputType("textview");
            localItems.add(basicItem);
        }

        return localItems;
    }
}
