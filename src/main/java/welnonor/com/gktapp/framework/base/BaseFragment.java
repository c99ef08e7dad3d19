/*
 * Fragment counterpart of BaseActivity: its root view is a LoadingPage, and the same init, load,
 * createSuccessView and bindDatas hooks drive an asynchronous load started in onActivityCreated.
 * The host activity must implement BackHandledInterface. Each onStart tells the host that this
 * fragment is selected, and onBackPressed lets the fragment consume back presses. On destroy the
 * fragment removes its key from FragmentFactory.
 */
package welnonor.com.gktapp.framework.base;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import welnonor.com.gktapp.framework.BackHandledInterface;
import welnonor.com.gktapp.framework.common.LoadingPage;
import welnonor.com.gktapp.framework.common.ViewUtils;
import welnonor.com.gktapp.framework.factory.FragmentFactory;

import java.util.List;

abstract public class BaseFragment<T, K> extends Fragment {

    private static final int LOADDATA = 11;
    private static final int SUBMITDATA = 12;
    protected BackHandledInterface mBackHandledInterface;
    private LoadingPage loadingPage;
    private View successView;
    private String fragmentKey = "";

    //是否命令结果
    private boolean resultFlag;


    //处理返回事件，目的是不能返回的时候退出这个界面，返回true表示该按钮已经出来不做其他操作
    protected boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails fast in onCreate, so a host that does not implement BackHandledInterface is caught
        // before onStart uses mBackHandledInterface.
        if (!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.mBackHandledInterface = (BackHandledInterface) getActivity();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (loadingPage == null) {
            loadingPage = new LoadingPage(getActivity());
            loadingPage.setReLoadListener(new LoadingPage.ReLoadListener() {
                @Override
                public void reLoad() {
                    //重新出发加载
                    T params = init();
                    show(params);
                }
            });

        } else {
            // The page survives view recreation, so it must leave its old container before it can
            // be returned as a new root.
            ViewUtils.removeParent(loadingPage);
        }

        // The LoadingPage is the fragment's whole root view; the success view is later added
        // inside it.
        return loadingPage;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The key is read before loading, and onDestroy uses it to unregister from
        // FragmentFactory.
        fragmentKey = getFragmentKey();
        //数据加载条件的初始化
        T params = init();
        //加载数据
        show(params);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Called when the Fragment is visible to the user. This is generally tied to Activity.onStart of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onStart() {
        // loadingPage was set in onCreateView, which the fragment lifecycle runs before onStart;
        // the host is then told which fragment should receive back presses.
        loadingPage.showPage();
        //设置fragment得到焦点
        mBackHandledInterface.setSelectedFragment(this);
        super.onStart();
    }


    /**
     * Called when the fragment is no longer in use. This is called after onStop() and before onDetach().
     */
    @Override
    public void onDestroy() {
        // Fragments without a key skip unregistering, and removal happens only if FragmentFactory
        // still holds an entry for the key.
        if (!TextUtils.isEmpty(fragmentKey)) {
            BaseFragment target = FragmentFactory.get(fragmentKey);
            if (target != null) {
                FragmentFactory.remove(fragmentKey);
            }
        }

        super.onDestroy();
    }


    public void show(final T params) {
        if (this.loadingPage != null) {
            this.loadingPage.setState(1);//上来就给它设置状态
            this.loadingPage.showPage();
        }

        new AsyncTask<T, Void, K>() {

            @Override
            protected K doInBackground(T... params) {

                // 当前是子线程
                try {
                    // Same Looper setup as BaseActivity.show; the exception from a reused pool
                    // thread that already has a Looper is swallowed.
                    Looper.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // load declares no checked exception, so its result passes straight to
                // onPostExecute, where a null result becomes the error state.
                K result = load(params[0]);

                return result;
            }


            /**
             * 这个方法就可以运行在UI程序里面了
             * @param result 后台处理好了的数据
             */
            @Override
            protected void onPostExecute(K result) {
                //2.根据请求的结果,重新调整state
                LoadingPage.LoadResult resultCode = checkData(result);
                int state = resultCode.getValue();
                // The value 4 is the only state that builds and binds the success view.
                loadingPage.setState(resultCode.getValue());

                //3.说明请求成功,需要创建一个视图
                if (state == 4) {

                    if (successView == null) {
                        //由子类来定义
                        successView = createSuccessView();
                        //判断成功要展示在界面上的和应答视图是否为null
                        //。不能让其为null
                        if (successView == null) {
                            Toast.makeText(getActivity(), "请正确覆写createSuccessView()", Toast.LENGTH_SHORT).show();
                            // Returning here skips bindDatas and showPage, so the next successful
                            // load calls createSuccessView again.
                            return;
                        }
                        //将视图传给loadingPager和它一起做轮询显示
                        loadingPage.setSuccessView(successView);
                        //将该界面添加到loadingPage里面
                        loadingPage.addView(successView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    //请求回来的数据做绑定操作。。
                    bindDatas(result);
                }
                //展示加载页面
                loadingPage.showPage();
                super.onPostExecute(result);
            }
        }.execute(params);
    }

    /**
     * @param datas
     * @return 就是专门返回一个state的状态给它, 让它知道根据什么做进一步的展示
     */
    public LoadingPage.LoadResult checkData(K datas) {
        // Same mapping as BaseActivity: null is error, a cursor or list with no rows is empty, and
        // anything else non-null is success.
        if (datas == null) {
            //返回错误状态
            return LoadingPage.LoadResult.error;
        }
        if (datas instanceof Cursor) {
            Cursor cur = (Cursor) datas;
            return (cur.getCount() > 0) ? LoadingPage.LoadResult.success : LoadingPage.LoadResult.empty;
        } else if (datas instanceof List) {
            List     list = (List) datas;
            return  (list.size() == 0) ? LoadingPage.LoadResult.empty : LoadingPage.LoadResult.success;
        } else {
            return LoadingPage.LoadResult.success;
        }
    }

    /**
     * <p>
     * 由子类负责初始化展示条件的实现，内部会调用。
     *
     * @return
     */
    abstract protected T init();

    /**
     * Called on the UI thread after a successful load until it returns non-null; that view is then
     * reused.
     */
    public abstract View createSuccessView();

    /**
     * <p>
     * 让子类负责实现将从服务器端异步请求的数据设置到视图展示它们的具体实现。
     * <p>
     * 内部会调用。
     *
     * @param data 请求异步得到的数据，已经根据实现类规定的范型类型转型为合适类型了
     */
    abstract protected void bindDatas(K data);

    /**
     * <p>
     * 具体的异步访问网络的请求实现，内部会调用。
     *
     * @param params 调用映像请求的参数，在子类实现中用合适的类型接收
     * @return 范型类型结果
     */
    public abstract K load(T params);

    /**
     * Key under which FragmentFactory tracks this fragment, read in onActivityCreated.
     */
    abstract protected String getFragmentKey();
}
