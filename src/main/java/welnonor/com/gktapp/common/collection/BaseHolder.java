/*
 * Generic base for views backed by one data object: the constructor builds the content view once
 * through initView and tags that view with the holder, and setData stores the data and immediately
 * calls refreshView. Because initView runs inside this constructor, a subclass's own field
 * initializers and constructor body have not run yet when it is called. getResult returns null
 * unless a subclass overrides it.
 */
package welnonor.com.gktapp.common.collection;

import android.content.Context;
import android.view.View;

/**
 * 所有holder需要继承BaseHolder，实现initView返回contentView
 */
public abstract class BaseHolder<Data,K> {
    private View contentView;
    private Context context;
    /** 数据对象 */
    private Data data;
    public BaseHolder(Context ctx)
    {
        context = ctx;
        //初始化contentView
        contentView=initView();
        //设置标签，以便重用
        contentView.setTag(this);
    }

    public Context getContext() {
        return context;
    }

    public View getContentView() {
        return contentView;
    }
    public void setData(Data data)
    {
        this.data=data;
        // 调用刷新Item的内容
        refreshView(data);
    }

    public Data getData()
    {
        return data;
    }
    protected K getResult(){
        return null;
    }
    /**
     * 初始化操作，得到contentView
     */
    public abstract View initView();

    /**
     * 刷新操作，根据数据设置相应的UI更新
     */
    public abstract void refreshView(Data data);
}
