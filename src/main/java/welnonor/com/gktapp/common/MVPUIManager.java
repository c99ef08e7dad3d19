/*
 * Swaps the fragment shown in an activity's base_content container through one shared instance.
 * changeFragment attaches optional arguments to the target and replaces the current content with
 * an open transition.
 */
package welnonor.com.gktapp.common;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import welnonor.com.gktapp.R;

/**
 * 嵌入的fragment UI切换类
 */
public class MVPUIManager {
    private static MVPUIManager instance = new MVPUIManager();

    /**
     * 获取界面UI管理类实例
     *
     * @return 返回UI管理类实例
     */
    public static MVPUIManager getInstance() {
        return instance;
    }

    /**
     * 构造方法
     */
    private MVPUIManager() {

    }

    /**
     * 改变fragment
     */
    public void changeFragment(BaseMVPActivity activity, BaseMVPFragment target,
                               boolean isAddStack, Bundle bundle) {

        // A null target, which the factory returns on failure, only produces a toast and leaves
        // the current fragment in place.
        if (target == null) {
            Toast.makeText(activity, "工厂创建的fragment为空", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (bundle != null) {
            target.setArguments(bundle);
        }
        FragmentManager reg = activity.getSupportFragmentManager();
        FragmentTransaction trans = reg.beginTransaction();
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        trans.replace(R.id.base_content, target);
        // With isAddStack set, the back button restores the replaced fragment; without it the
        // replacement is final.
        if (isAddStack)
            trans.addToBackStack(null);
        // commit only schedules the transaction, so the new fragment is not yet attached when this
        // method returns.
        trans.commit();

    }
}
