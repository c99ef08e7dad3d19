/*
 * Base for a view holder tied to one data item and its owning BaseFragment. The constructor builds
 * and tags the view, and each setData stores the item and calls refreshView.
 */
package welnonor.com.gktapp.framework.base;

import android.view.View;

public abstract class BaseHolder<Data,K> {

    private Data data;
    private View contentView;
    private BaseFragment fragment;

    public BaseHolder(BaseFragment fragment) {
        this.fragment = fragment;
        // initView runs inside this constructor, before subclass field initializers, so it must
        // not depend on them.
        contentView = initView();
        contentView.setTag(this);//key=null,把自己找出来,this就是谁new他
    }

    protected abstract K getResult();




    public BaseFragment getFragment(){
        return fragment;
    }
    public View getContentView(){
        return contentView;
    }

    public void setData(Data data) {
        this.data = data;
        refreshView(data);

    }
    //初始化
    public abstract View initView();
    //刷新数据
    public abstract void refreshView(Data data);

}
