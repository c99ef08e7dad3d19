/*
 * Base screen for the collection forms: after loading the activity_caiji layout, onCreate first
 * runs the subclass hook inits(), then parses the stream from getXmlParam() into a CollectionTable
 * with CaiJiHandler. It wraps that table in a CaiJiHolder, whose content view is placed in the
 * base_main_content area, and only then runs AfterInits(). Optional intent extras feed the holder:
 * the SHOWDATAS string is turned into BasicItem rows by the subclass's getLocalDatas, and the
 * EXAMPLEPHOTO list is handed to the holder. Subclasses supply the XML, the result type and submit
 * handling, and can adjust the holder through setResultType, setEnableImport and setTitle once it
 * exists.
 */
package welnonor.com.gktapp.common.collection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.caiji.bean.Example;
import welnonor.com.gktapp.common.collection.bean.BasicItem;
import welnonor.com.gktapp.common.collection.bean.CollectionTable;
import welnonor.com.gktapp.common.collection.handler.CaiJiHandler;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;

import java.io.InputStream;
import java.util.List;

/**
 * 业务所用的activity都继承与该activity，如没有特殊需求，不用重写，内部使用了CaiJiHolder使用，用于管理所有控件
 * 参数为AfterInits抽象方法配置返回
 */
public abstract class BaseCaijiActivity extends Activity {
    /**
     * Built in initHolder; it stays null if parsing the XML throws first, and then setResultType
     * and setEnableImport do nothing.
     */
    public CaiJiHolder caiJiHolder;
    private TextView comm_title_tv;
    RelativeLayout content;
    private CollectionTable table;

    /**
     * Intent extra keys read in initHolder: SHOWDATAS holds the string passed to getLocalDatas,
     * EXAMPLEPHOTO a serializable List of Example.
     */
    public static final String SHOWDATAS="datas";
    public static final String XMLPATH="xmlpath";
    public static final String EXAMPLEPHOTO="examplePhoto";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caiji);
        content= (RelativeLayout) findViewById(R.id.base_main_content);
        // The order matters: AfterInits runs only after the holder, its view and the title exist,
        // so it can call setResultType, setEnableImport, setTitle and getItemView.
        inits();
        initHolder();
        AfterInits();

    }

    private void initHolder(){
        // Any exception from parsing, building the holder or laying out the view is shown as a
        // toast and logged, leaving the screen without form content.
        try {
            InputStream is= getXmlParam();
            table = CaiJiHandler.iniXml2Object(is);
            caiJiHolder=new CaiJiHolder(this);

            // Without an extras bundle no local rows are merged and no example list is given to
            // the holder.
            if(getIntent().getExtras()!=null){
                String paramStr= getIntent().getExtras().getString(SHOWDATAS);
                List<Example> examplePhotoList=(List<Example>) getIntent().getExtras().getSerializable(EXAMPLEPHOTO);
                //本地加载
                if(!TextUtils.isEmpty(paramStr)&&table!=null&&table.getBasicGroup()!=null){
                    List<BasicItem> tempList=getLocalDatas(paramStr);
                    if (tempList!=null){
                        table.getBasicGroup().getbItems().addAll(tempList);
                    }
                }
                 caiJiHolder.setExampleList(examplePhotoList);
            }
            // setData calls refreshView right away (see BaseHolder), so the merged table and
            // example list must be in place before this call.
            caiJiHolder.setData(table);
            caiJiHolder.setResultType(getResultType());
            initView();
        } catch (Exception e) {
            PublicTools.displayToast(this, e.toString());
            LogUtil.d(this.getClass().getSimpleName(),e.toString());
        }
    }

    protected void setResultType(int resultType){
        if(caiJiHolder!=null){
         caiJiHolder.setResultType(resultType);
        }
    }

    protected void setEnableImport(boolean enable){
        if (caiJiHolder!=null&&caiJiHolder.getPhotoHandler()!=null){
            caiJiHolder.getPhotoHandler().setEnableImport(enable);
        }
    }

    private void initView(){
        String sTitle=table.getTableName();
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        caiJiHolder.getContentView().setLayoutParams(params);
        content.addView(caiJiHolder.getContentView());

        findViewById(R.id.comm_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        comm_title_tv= (TextView) findViewById(R.id.comm_title_tv);
        setTitle(sTitle);
    }

        protected void setTitle(String title){
        comm_title_tv.setText(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 102 is forwarded to the photo handler; every result still reaches the
        // superclass afterwards.
        if (caiJiHolder.getPhotoHandler() != null) {
            if (requestCode == 102) {
                caiJiHolder.getPhotoHandler().handleResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public abstract void submit(View v, String className);
    /**
     * 传递点击存储按钮后需要执行的操作，该方法主要实现参数的传递功能，用于解析上一个项目所采集信息的功能
     */
    protected abstract List<BasicItem> getLocalDatas(String params);
    protected abstract void inits();
    protected abstract InputStream getXmlParam();
    protected abstract void AfterInits();
    protected abstract int getResultType();
    /**
     * Returns the view the holder registered under this id in its constant's view map.
     */
    public View getItemView(int viewID){
        return (View) caiJiHolder.getConstant().getViewMap().get(viewID);
    }

}
