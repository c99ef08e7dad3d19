/*
 * Same holder pattern as BaseHolder, but for a list of items and a plain Context. The constructor
 * creates and tags the view, and setData stores the list and redraws it through refreshView.
 */
package welnonor.com.gktapp.framework.base;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class BaseViewHolder<Source> {

    private List<Source> datas;
    private View contentView;
    private Context context;


    public List<Source> getDatas() {
        return datas;
    }

    public Context getContext() {
        return context;
    }



    public BaseViewHolder(Context context) {
        this.context = context;
        // initView runs before subclass fields are set, but getContext already works because
        // context is assigned first.
        contentView = initView();
        contentView.setTag(this);//key=null,把自己找出来,this就是谁new他
    }

    public View getContentView(){
        return contentView;
    }

    public void setData(List<Source> datas) {
        this.datas = datas;
        refreshView(datas);

    }
    //初始化
    public abstract View initView();
    //刷新数据
    public abstract void refreshView(List<Source> datas);

}
