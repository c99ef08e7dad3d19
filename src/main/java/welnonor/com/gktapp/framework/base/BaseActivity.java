/*
 * Base activity that frames every screen in a shared toolbar layout and loads its content
 * asynchronously behind a LoadingPage. Subclasses supply init for the load parameters, load for
 * background work, createSuccessView for the content view and bindDatas for each successful
 * result. show runs load in an AsyncTask, and checkData turns the result into the page state. Each
 * instance sits in the static mActivities list from onCreate to onDestroy so that killAll can
 * finish them all. The static activity field holds the last resumed instance.
 */
package welnonor.com.gktapp.framework.base;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.framework.BackHandledInterface;
import welnonor.com.gktapp.framework.common.LoadingPage;
import welnonor.com.gktapp.framework.common.ViewUtils;

import java.util.LinkedList;
import java.util.List;

abstract public class BaseActivity<T, K> extends AppCompatActivity
        implements BackHandledInterface {

    /**
     * Guarded by synchronizing on the list itself; every add, remove and copy in this class takes
     * that lock.
     */
    public static final List<BaseActivity> mActivities = new LinkedList<BaseActivity>();
    /**
     * Cleared to null in onPause, so anything reading it must handle null.
     */
    public static BaseActivity activity;
    private FrameLayout base_content;
    private Toolbar toolbar;
    private ImageButton title_back_btn;
    private TextView title_tv;
    private LoadingPage loadingPage;
    /**
     * Kept once createSuccessView returns a view, so later reloads only rebind data into the same
     * view.
     */
    private View successView;
    private BaseFragment mBackHandedFragment;
    private ActionBar actionBar;
    private String activityKey;

    @Override
    protected void onResume() {
        super.onResume();
        activity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activity = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout supplies the toolbar, the title text and the base_content frame;
        // subclass content goes inside the LoadingPage added to that frame.
        setContentView(R.layout.activity_base_layout);
        base_content = (FrameLayout) findViewById(R.id.base_content);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title_back_btn = (ImageButton) findViewById(R.id.title_back_btn);
        title_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the toolbar back button through onBackPressed so it behaves like the
                // system back key.
                BaseActivity.this.onBackPressed();
            }
        });
        title_tv = (TextView) findViewById(R.id.comm_title_tv);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The built-in home/up button is turned off; title_back_btn takes its place.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        synchronized (mActivities) {
            mActivities.add(this);
        }

        if (loadingPage == null) {
            loadingPage = new LoadingPage(this);
            loadingPage.setReLoadListener(new LoadingPage.ReLoadListener() {
                @Override
                public void reLoad() {
                    // Retry reruns the whole cycle with freshly built parameters.
                    T params = init();
                    show(params);

                }
            });
        } else {
            // A view can have only one parent, so an existing page is detached before it is added
            // to base_content again.
            ViewUtils.removeParent(loadingPage);
        }
        base_content.addView(loadingPage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityKey = getActivityKey();
    }


    public void show(final T params) {
        if (this.loadingPage != null) {
            // Resets the page to state 1 and redraws it before the background task starts.
            this.loadingPage.setState(1);
            this.loadingPage.showPage();
        }

        new AsyncTask<T, Void, K>() {
            @Override
            protected K doInBackground(T... params) {
                try {
                    // Gives the worker thread a Looper so that load may use APIs that need one;
                    // pool threads are reused, and on a thread that already has a Looper prepare
                    // throws, which is caught and ignored.
                    Looper.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                K result = null;
                try {
                     // Only params[0], the single value passed to execute, is used.
                     result = load(params[0]);
                } catch (Exception e) {
                    // onReError runs on the worker thread; result stays null, so checkData later
                    // reports error.
                    onReError(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(K result) {
                //2.根据请求的结果,重新调整state
                LoadingPage.LoadResult resultCode = checkData(result);
                int state = resultCode.getValue();
                // The enum's value becomes the page state; only the value 4 leads to building and
                // binding the success view.
                loadingPage.setState(resultCode.getValue());

                //3.说明请求成功,需要创建一个视图
                if (state == 4) {
                    if (successView == null) {
                        //由子类来定义
                        successView = createSuccessView();
                        //判断成功要展示在界面上的和应答视图是否为null
                        //。不能让其为null
                        if (successView == null) {
                            Toast.makeText(BaseActivity.this, "请正确覆写createSuccessView()", Toast.LENGTH_SHORT).show();
                            // Returning here skips bindDatas and the final showPage, so the next
                            // successful load calls createSuccessView again.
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
        // For example, null gives error, a cursor with 3 rows gives success, an empty list gives
        // empty, and any other non-null object, such as a String, gives success without
        // inspection.
        if (datas == null) {
            //返回错误状态
            return LoadingPage.LoadResult.error;
        }
        if (datas instanceof Cursor) {
            Cursor cur = (Cursor) datas;
            return (cur.getCount() > 0) ? LoadingPage.LoadResult.success : LoadingPage.LoadResult.empty;
        } else if (datas instanceof List) {
            List list = (List) datas;
            return (list.size() == 0) ? LoadingPage.LoadResult.empty : LoadingPage.LoadResult.success;
        } else {
            return LoadingPage.LoadResult.success;
        }
    }

    /**
     * Called on the background thread when load throws, so an implementation must not touch views
     * directly.
     */
    protected abstract void onReError(Exception e);

    /**
     * String overload that writes to the toolbar title view rather than calling the framework's
     * setTitle.
     */
    public void setTitle(String title) {
        title_tv.setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * <p>
     * 由子类负责初始化展示条件的实现，内部会调用。
     *
     * @return
     */
    abstract protected T init();

    /**
     * Called on the UI thread after a successful load until it returns a non-null view; a null
     * return shows a toast and aborts that round.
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
     * @throws Exception
     */
    public abstract K load(T params) throws Exception;

    @Override
    protected void onStart() {
        // Runs on every start, including a return from another screen, so load must tolerate
        // repeated calls.
        T params = init();
        show(params);
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (mActivities) {
            mActivities.remove(this);
        }
    }

    /**
     * Extra: exit the application
     */
    public void killAll() {
        // Works on a snapshot taken under the lock, so removals in onDestroy cannot alter the list
        // during the loop and finish runs without holding the lock.
        List<BaseActivity> copy;
        synchronized (mActivities) {
            copy = new LinkedList<BaseActivity>(mActivities);
        }
        for (BaseActivity activity : copy) {
            activity.finish();
        }
    }

    abstract protected String getActivityKey();

}
