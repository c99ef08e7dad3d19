package welnonor.com.gktapp.w020400_firemanage;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import bpower.mobile.lib.RowDataItem;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.CustonViewPage;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.w020001_diaoduguanli.C001_ViewImages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * Detail screen for a building's inspection items. Page 0 of the pager holds the item list, and
 * each top-level check item gets its own page after it. Results of background queries, saves,
 * image fetches and map lookups arrive as messages and are applied in handleGui.
 */
public class LouDongXinXiXiangQingMainActivity extends BPowerRPCActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Index 0 is the list page. Indices 1..n are the per-item pages, in the cursor order of their
     * top-level rows. handleGui reads index 0 without checking, so the list page must exist before
     * a query result arrives.
     */
    private ArrayList<View> mPageViews;
    private LayoutInflater mInflater;
    private CustonViewPage mViewPager;
    /**
     * Chooses the path in handleGui: "w020406" builds the paged checklist, while "w020405" and
     * "w020409" build the grid-based task list. It also names the image subfolder in case 3.
     */
    private String m_workeitem;//工作项标识
    private LouDongXinXiXiangQingItemAdpter m_loudongxinxiitemAdapter;
    /**
     * Images go under this folder plus one subfolder per work item, e.g. PATH_BPOWER +
     * "dir_img/w020406/".
     */
    private static final String ImagesPath_loudong = PublicTools.PATH_BPOWER + "dir_img/";//图片的保存路径

    /**
     * Read from the first column of query 10011 and passed as the only parameter of query 20408.
     */
    private String m_sWangGeId;    //网格ID
    /**
     * Resource ID of the save button. It is re-enabled here when a save reports failure, so the
     * user can try again.
     */
    private int m_vid;          //控制保存按钮有效性的ID

    /**
     * Applies a background result on the UI thread's handler. what selects the kind: 0 toast, 1
     * query result, 2 save result, 3 image, 4 map position. arg1 0 means success and -1 failure.
     * obj is a String for toasts, for failures of cases 1 and 2, and for a successful save;
     * everywhere else it is an ObjPass.
     */
    private void handleGui(Message msg) {
        switch (msg.what) {
            case 0: {
                PublicTools.displayLongToast((String) msg.obj);
            }
            break;
            // Every inner branch returns, so this case never falls through into case 2 even though
            // it has no break.
            case 1://一个查询任务执行完后,更新工单列表
            {
                switch (msg.arg1) {
                    // Failure shows the error text and returns before m_bHideProgressDialog is
                    // touched.
                    case -1: {
                        PublicTools.showMessage(this, (String) msg.obj, "取得任务信息");
                        return;
                    }
                    case 0: {
                        ObjPass obj = (ObjPass) msg.obj;
                        if (obj != null) {
                            Cursor cursor = obj.cursor;

                            if("w020406".equals(m_workeitem)) {
                                // 20409 and 20410 show previous results with their photos, and
                                // 20400 shows only fresh-answer widgets. 20410 is display-only:
                                // the commit and finish buttons are hidden and no answer widgets
                                // get listeners.
                                if(obj.queryid == 20409 || obj.queryid == 20400 || obj.queryid == 20410) {
                                    ListView querylist = (ListView)mPageViews.get(0).findViewById(R.id.c040_listview);//巡查任务ListView
                                    // The adapter is rebuilt on every result, so rows from an
                                    // earlier result are not kept.
                                    m_loudongxinxiitemAdapter = new LouDongXinXiXiangQingItemAdpter(this);
                                    int icount = cursor.getCount();
                                    int fujiicount = 0;
                                    // First pass only counts top-level rows (父流水号 null, "" or "0")
                                    // to learn how many pages to inflate. The second pass fills
                                    // them, so the count must be known before the adapter is
                                    // attached.
                                    if(cursor.moveToFirst()) {
                                        for(int i=0;i<icount;i++) {//得到父流水号为空的 有效的数据（父流水号为空的为有效数据）
                                            String fujiliushuihao = cursor.getString(cursor.getColumnIndex("父流水号"));
                                            if(fujiliushuihao == null || "".equals(fujiliushuihao) || "0".equals(fujiliushuihao)) {
                                                fujiicount++;
                                            }
                                            cursor.moveToNext();
                                        }
                                    }
                                    // i is shared with the second pass below.
                                    int i;
                                    //判断是否是父流水号，是的话让viewpger增加相应数量级的activity viewer
                                    for(i=0;i<fujiicount;i++) {
                                        // One page is added per top-level row, after the list
                                        // page. Example: rows parent, child, child, parent, child
                                        // give fujiicount 2, so pages 1 and 2 are added.
                                        mPageViews.add(mInflater.inflate(R.layout.c040_activity_xuncha_detail, null));
                                    }
                                    // 20410 only displays data, so the commit button on the list
                                    // page is hidden.
                                    if(obj.queryid == 20410) {
                                        ((Button)mPageViews.get(0).findViewById(R.id.commit_btn)).setVisibility(View.GONE);//提交按钮不显示
                                    }

                                    // All pages are inflated before the adapter is attached, so
                                    // the pager gets the full page list at once.
                                    mViewPager.setAdapter(mPageAdapter);//给viewpager增加相应的子activity
                                    // daxiangpageindex is raised before use, so the first
                                    // top-level row lands on page 1 and page 0 stays the list.
                                    // xiaoxiangindex counts children of the current top-level row
                                    // and starts at -1, so the first child maps to slot 0.
                                    int daxiangpageindex = 0;
                                    int xiaoxiangindex = -1;
                                    if(cursor.moveToFirst()) {
                                        for(i=0;i<icount;i++) {
                                            String fujiliushuihao = cursor.getString(cursor.getColumnIndex("父流水号"));
                                            if(fujiliushuihao == null || "".equals(fujiliushuihao) || "0".equals(fujiliushuihao)) {//父流水号为空的赋值viewpager所有控件，相应的数据显示出来
                                                // Child rows always fill the page of the most recent
                                                // top-level row, so the cursor must list each parent
                                                // before its children. A child before any parent
                                                // would write into page 0.
                                                daxiangpageindex++;
                                                xiaoxiangindex = -1;
                                                String sfieldname = String.format("%s.%s",
                                                        cursor.getString(cursor.getColumnIndex("检查项编号")), 
                                                        cursor.getString(cursor.getColumnIndex("检查项内容")));
                                                // The list row shows "不合格" unless 20409 supplies a
                                                // stored result. For 20400 and 20410 it stays "不合格".
                                                String sfieldvalue = "不合格";
                                                if(obj.queryid == 20409) {
                                                    // Mapping of 是否合格: null gives 不合格, "1" gives 合格, "0"
                                                    // gives 不合格, and any other value is shown as stored.
                                                    String sshifouhege = cursor.getString(cursor.getColumnIndex("是否合格"));
                                                    if(sshifouhege == null) {
                                                        sshifouhege = "不合格";
                                                    } else {
                                                    	sshifouhege = cursor.getString(cursor.getColumnIndex("是否合格"));
                                                    }
                                                	if("1".equals(sshifouhege)) {
                                                		sshifouhege = "合格";
                                                	} else if("0".equals(sshifouhege)) {
                                                		sshifouhege = "不合格";
                                                	}
                                                    sfieldvalue = String.format("%s", sshifouhege);
                                                }
                                                // The hidden value is the row tag from
                                                // generateItemDataTag. The same tag is written to
                                                // the page's hidden field below, so list entry and
                                                // page refer to the same cursor row.
                                                RowDataItem aitem = new RowDataItem();
                                                aitem.setFieldName(sfieldname);
                                                aitem.setFieldHideValue(PublicTools.generateItemDataTag(cursor));
                                                aitem.setFieldValue(sfieldvalue);
                                                m_loudongxinxiitemAdapter.addInfor(aitem);

                                                PublicTools.setTextViewText(mPageViews.get(daxiangpageindex),R.id.txt_question_hidevalues,//隐藏域的值
                                                        PublicTools.generateItemDataTag(cursor));
                                                PublicTools.setActivityTitle(mPageViews.get(daxiangpageindex),
                                                        cursor.getString(cursor.getColumnIndex("检查项内容")));
                                                ((RelativeLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.comm_title_back)).setOnClickListener(this);//返回
                                                ((Button)mPageViews.get(daxiangpageindex).findViewById(R.id.last_btn_baseinfo)).setOnClickListener(this);//上一步
                                                ((Button)mPageViews.get(daxiangpageindex).findViewById(R.id.next_btn_baseinfo)).setOnClickListener(this);//下一步
                                                // Only the last top-level row reaches
                                                // daxiangpageindex == fujiicount, so only the final
                                                // page trades the next button for finish.
                                                if(daxiangpageindex == fujiicount) {//如果最后一个子页面
                                                    ((Button)mPageViews.get(daxiangpageindex).findViewById(R.id.next_btn_baseinfo)).setVisibility(View.GONE);
                                                    ((Button)mPageViews.get(daxiangpageindex).findViewById(R.id.finish_btn)).setVisibility(View.VISIBLE);
                                                    ((Button)mPageViews.get(daxiangpageindex).findViewById(R.id.finish_btn)).setOnClickListener(this);//完成

                                                    // 20410 hides finish as well, so the display-only
                                                    // view offers no way to submit.
                                                    if(obj.queryid == 20410) {
                                                        ((Button)mPageViews.get(daxiangpageindex).findViewById(R.id.finish_btn)).setVisibility(View.GONE);//保存或者完成按钮不显示
                                                    }
                                                }
                                            } else if(fujiliushuihao != null && !"".equals(fujiliushuihao) && !"0".equals(fujiliushuihao)){//父流水号不为空的赋值子任务
                                                String stitle1 = "巡查描述：";
                                                String stitle2 = "业主自查信息";
                                                String stitle3 = "自查描述：";

                                                // Page captions follow 下一环节 of the child row. "2"
                                                // gives patrol/self-check wording, and "3" to "8"
                                                // give review/rectification wording. Any other value
                                                // keeps the defaults, which differ from "2" only by
                                                // the colon after 巡查描述. Every child rewrites the
                                                // captions, so the last child's value wins for the
                                                // page. 20400 leaves the layout's own captions.
                                                if(obj.queryid == 20409 || obj.queryid == 20410) {
                                                    String sxiyihuanjie = cursor.getString(cursor.getColumnIndex("下一环节"));
                                                    if("2".equals(sxiyihuanjie)) {
                                                        stitle1 = "巡查描述";
                                                        stitle2 = "业主自查信息";
                                                        stitle3 = "自查描述：";
                                                    } else if("3".equals(sxiyihuanjie)) {
                                                        stitle1 = "复查描述";
                                                        stitle2 = "业主整改信息";
                                                        stitle3 = "整改描述：";
                                                    } else if("4".equals(sxiyihuanjie)) {
                                                        stitle1 = "复查描述";
                                                        stitle2 = "业主整改信息";
                                                        stitle3 = "整改描述：";
                                                    } else if("5".equals(sxiyihuanjie)) {
                                                        stitle1 = "复查描述";
                                                        stitle2 = "业主整改信息";
                                                        stitle3 = "整改描述：";
                                                    } else if("6".equals(sxiyihuanjie)) {
                                                        stitle1 = "复查描述";
                                                        stitle2 = "业主整改信息";
                                                        stitle3 = "整改描述：";
                                                    } else if("7".equals(sxiyihuanjie)) {
                                                        stitle1 = "复查描述";
                                                        stitle2 = "业主整改信息";
                                                        stitle3 = "整改描述：";
                                                    } else if("8".equals(sxiyihuanjie)) {
                                                        stitle1 = "复查描述";
                                                        stitle2 = "业主整改信息";
                                                        stitle3 = "整改描述：";
                                                    }
                                                    PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.c040_txt_miaoshu1, stitle1);
                                                    PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.c040_txt_miaoshu2, stitle2);
                                                    PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.c040_txt_miaoshu3, stitle3);
                                                }

                                                // Slot of this child on its page: 0..3 map to
                                                // question1..question4. A fifth or later child falls
                                                // into default and is not shown.
                                                xiaoxiangindex++;
                                                // The owner self-check captions and description are
                                                // shown only for 20409 and 20410. 20400 hides them.
                                                if(obj.queryid == 20409 || obj.queryid == 20410) {
                                                    ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.c040_txt_miaoshu2)).setVisibility(View.VISIBLE);
                                                    ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.c040_txt_miaoshu3)).setVisibility(View.VISIBLE);
                                                    ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.zucha_miaoshu_tv)).setVisibility(View.VISIBLE);
                                                }else if(obj.queryid == 20400) {

                                                    ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.c040_txt_miaoshu2)).setVisibility(View.GONE);
                                                    ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.c040_txt_miaoshu3)).setVisibility(View.GONE);
                                                    ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.zucha_miaoshu_tv)).setVisibility(View.GONE);
                                                }
                                                switch(xiaoxiangindex) {
                                                    case 0: {
                                                        // Fresh-answer widgets (label, photos, result,
                                                        // pass/fail checkboxes) are shown and wired only for
                                                        // 20409 and 20400. This leaves 20410 without input.
                                                        if(obj.queryid == 20409 || obj.queryid == 20400) {
                                                            ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.question1))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.llquestion1))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.llquestion11))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question1_iv1))//照片
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question1_iv2))
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question1_iv3))
                                                                    .setOnClickListener(this);
                                                            ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.question1_result))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((CheckBox)mPageViews.get(daxiangpageindex).findViewById(R.id.question1_cb1))
                                                                    .setOnClickListener(this);
                                                            ((CheckBox)mPageViews.get(daxiangpageindex).findViewById(R.id.question1_cb2))
                                                                    .setOnClickListener(this);
                                                        }
                                                        // Each slot has its own hidden field holding the tag
                                                        // of its child row.
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex),R.id.txt_question1_hidevalues,//隐藏域的值
                                                                PublicTools.generateItemDataTag(cursor));
                                                        // The same "编号.内容" text goes to both the
                                                        // previous-result label and the fresh-answer label.
                                                        String squestion1 = String.format("%s.%s", cursor.getString(cursor.getColumnIndex("检查项编号")), cursor.getString(cursor.getColumnIndex("检查项内容")));
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.old_question1, squestion1);//检查详情
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.question1, squestion1);//检查详情
                                                        // Previous result, photos and description appear
                                                        // only for 20409 and 20410. For 20400 the
                                                        // previous-result block is hidden. Only slot 0 fills
                                                        // zucha_miaoshu_tv from 检查表描述, so the page shows the
                                                        // first child's description.
                                                        if(obj.queryid == 20409 || obj.queryid == 20410) {
                                                            String sshifouhege = cursor.getString(cursor.getColumnIndex("是否合格"));
                                                            PublicTools.setHeGeSpicalTextView(mPageViews.get(daxiangpageindex), R.id.old_question1_result, PublicTools.getDisplayValue(sshifouhege));
                                                            String szhaopian1 = cursor.getString(cursor.getColumnIndex("照片1"));
                                                            String szhaopian2 = cursor.getString(cursor.getColumnIndex("照片2"));
                                                            String szhaopian3 = cursor.getString(cursor.getColumnIndex("照片3"));
                                                            // A thumbnail becomes visible only for a non-empty
                                                            // photo path. The path itself is written to the
                                                            // matching txt_old_question1_ivN view either way.
                                                            if(szhaopian1 != null && !"".equals(szhaopian1)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question1_iv1)).setVisibility(View.VISIBLE);
                                                            }
                                                            if(szhaopian2 != null && !"".equals(szhaopian2)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question1_iv2)).setVisibility(View.VISIBLE);
                                                            }
                                                            if(szhaopian3 != null && !"".equals(szhaopian3)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question1_iv3)).setVisibility(View.VISIBLE);
                                                            }

                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question1_iv1, szhaopian1);
                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question1_iv2, szhaopian2);
                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question1_iv3, szhaopian3);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question1_iv1))//照片
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question1_iv2))
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question1_iv3))
                                                                    .setOnClickListener(this);
                                                            ///赋值描述
                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.zucha_miaoshu_tv, cursor.getString(cursor.getColumnIndex("检查表描述")));
                                                            ((RelativeLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion1))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion11))
                                                                    .setVisibility(View.VISIBLE);
                                                        } else if(obj.queryid == 20400) {
                                                            ((RelativeLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion1))
                                                                    .setVisibility(View.GONE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion11))
                                                                    .setVisibility(View.GONE);
                                                        }
                                                    }
                                                        break;
                                                    case 1: {
                                                        // Same steps as slot 0, applied to the question2
                                                        // views, without the description text.
                                                        if(obj.queryid == 20409 || obj.queryid == 20400) {
                                                            ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.question2))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.llquestion2))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.llquestion22))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question2_iv1))//照片
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question2_iv2))
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question2_iv3))
                                                                    .setOnClickListener(this);
                                                            ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.question2_result))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((CheckBox)mPageViews.get(daxiangpageindex).findViewById(R.id.question2_cb1))
                                                                    .setOnClickListener(this);
                                                            ((CheckBox)mPageViews.get(daxiangpageindex).findViewById(R.id.question2_cb2))
                                                                    .setOnClickListener(this);
                                                        }
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex),R.id.txt_question2_hidevalues,//隐藏域的值
                                                                PublicTools.generateItemDataTag(cursor));
                                                        String squestion1 = String.format("%s.%s", cursor.getString(cursor.getColumnIndex("检查项编号")), cursor.getString(cursor.getColumnIndex("检查项内容")));
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.old_question2, squestion1);//检查详情
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.question2, squestion1);//检查详情
                                                        if(obj.queryid == 20409 || obj.queryid == 20410) {
                                                            String sshifouhege = cursor.getString(cursor.getColumnIndex("是否合格"));
                                                            PublicTools.setHeGeSpicalTextView(mPageViews.get(daxiangpageindex), R.id.old_question2_result, PublicTools.getDisplayValue(sshifouhege));
                                                            String szhaopian1 = cursor.getString(cursor.getColumnIndex("照片1"));
                                                            String szhaopian2 = cursor.getString(cursor.getColumnIndex("照片2"));
                                                            String szhaopian3 = cursor.getString(cursor.getColumnIndex("照片3"));
                                                            if(szhaopian1 != null && !"".equals(szhaopian1)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question2_iv1)).setVisibility(View.VISIBLE);
                                                            }
                                                            if(szhaopian2 != null && !"".equals(szhaopian2)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question2_iv2)).setVisibility(View.VISIBLE);
                                                            }
                                                            if(szhaopian3 != null && !"".equals(szhaopian3)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question2_iv3)).setVisibility(View.VISIBLE);
                                                            }

                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question2_iv1, szhaopian1);
                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question2_iv2, szhaopian2);
                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question2_iv3, szhaopian3);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question2_iv1))//照片
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question2_iv2))
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question2_iv3))
                                                                    .setOnClickListener(this);
                                                            ((RelativeLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion2))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion22))
                                                                    .setVisibility(View.VISIBLE);
                                                        } else if(obj.queryid == 20400) {
                                                            ((RelativeLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion2))
                                                                    .setVisibility(View.GONE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion22))
                                                                    .setVisibility(View.GONE);
                                                        }
                                                    }
                                                        break;
                                                    case 2: {
                                                        // Same steps as slot 0, applied to the question3
                                                        // views, without the description text.
                                                        if(obj.queryid == 20409 || obj.queryid == 20400) {
                                                            ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.question3))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.llquestion3))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.llquestion33))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question3_iv1))//照片
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question3_iv2))
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question3_iv3))
                                                                    .setOnClickListener(this);
                                                            ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.question3_result))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((CheckBox)mPageViews.get(daxiangpageindex).findViewById(R.id.question3_cb1))
                                                                    .setOnClickListener(this);
                                                            ((CheckBox)mPageViews.get(daxiangpageindex).findViewById(R.id.question3_cb2))
                                                                    .setOnClickListener(this);
                                                        }
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex),R.id.txt_question3_hidevalues,//隐藏域的值
                                                                PublicTools.generateItemDataTag(cursor));
                                                        String squestion1 = String.format("%s.%s", cursor.getString(cursor.getColumnIndex("检查项编号")), cursor.getString(cursor.getColumnIndex("检查项内容")));
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.old_question3, squestion1);//检查详情
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.question3, squestion1);//检查详情
                                                        if(obj.queryid == 20409 || obj.queryid == 20410) {
                                                            String sshifouhege = cursor.getString(cursor.getColumnIndex("是否合格"));
                                                            PublicTools.setHeGeSpicalTextView(mPageViews.get(daxiangpageindex), R.id.old_question3_result, PublicTools.getDisplayValue(sshifouhege));
                                                            String szhaopian1 = cursor.getString(cursor.getColumnIndex("照片1"));
                                                            String szhaopian2 = cursor.getString(cursor.getColumnIndex("照片2"));
                                                            String szhaopian3 = cursor.getString(cursor.getColumnIndex("照片3"));
                                                            if(szhaopian1 != null && !"".equals(szhaopian1)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question3_iv1)).setVisibility(View.VISIBLE);
                                                            }
                                                            if(szhaopian2 != null && !"".equals(szhaopian2)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question3_iv2)).setVisibility(View.VISIBLE);
                                                            }
                                                            if(szhaopian3 != null && !"".equals(szhaopian3)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question3_iv3)).setVisibility(View.VISIBLE);
                                                            }

                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question3_iv1, szhaopian1);
                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question3_iv2, szhaopian2);
                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question3_iv3, szhaopian3);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question3_iv1))//照片
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question3_iv2))
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question3_iv3))
                                                                    .setOnClickListener(this);
                                                            ((RelativeLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion3))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion33))
                                                                    .setVisibility(View.VISIBLE);
                                                        } else if(obj.queryid == 20400) {
                                                            ((RelativeLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion3))
                                                                    .setVisibility(View.GONE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion33))
                                                                    .setVisibility(View.GONE);
                                                        }
                                                    }
                                                        break;
                                                    case 3: {
                                                        // Same steps as slot 0, applied to the question4
                                                        // views, without the description text.
                                                        if(obj.queryid == 20409 || obj.queryid == 20400) {
                                                            ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.question4))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.llquestion4))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.llquestion44))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question4_iv1))//照片
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question4_iv2))
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question4_iv3))
                                                                    .setOnClickListener(this);
                                                            ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.question4_result))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((CheckBox)mPageViews.get(daxiangpageindex).findViewById(R.id.question4_cb1))
                                                                    .setOnClickListener(this);
                                                            ((CheckBox)mPageViews.get(daxiangpageindex).findViewById(R.id.question4_cb2))
                                                                    .setOnClickListener(this);
                                                        }
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex),R.id.txt_question4_hidevalues,//隐藏域的值
                                                                PublicTools.generateItemDataTag(cursor));
                                                        String squestion1 = String.format("%s.%s", cursor.getString(cursor.getColumnIndex("检查项编号")), cursor.getString(cursor.getColumnIndex("检查项内容")));
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.old_question4, squestion1);//检查详情
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.question4, squestion1);//检查详情
                                                        if(obj.queryid == 20409 || obj.queryid == 20410) {
                                                            String sshifouhege = cursor.getString(cursor.getColumnIndex("是否合格"));
                                                            PublicTools.setHeGeSpicalTextView(mPageViews.get(daxiangpageindex), R.id.old_question4_result, PublicTools.getDisplayValue(sshifouhege));
                                                            String szhaopian1 = cursor.getString(cursor.getColumnIndex("照片1"));
                                                            String szhaopian2 = cursor.getString(cursor.getColumnIndex("照片2"));
                                                            String szhaopian3 = cursor.getString(cursor.getColumnIndex("照片3"));
                                                            if(szhaopian1 != null && !"".equals(szhaopian1)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question4_iv1)).setVisibility(View.VISIBLE);
                                                            }
                                                            if(szhaopian2 != null && !"".equals(szhaopian2)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question4_iv2)).setVisibility(View.VISIBLE);
                                                            }
                                                            if(szhaopian3 != null && !"".equals(szhaopian3)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question4_iv3)).setVisibility(View.VISIBLE);
                                                            }

                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question4_iv1, szhaopian1);
                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question4_iv2, szhaopian2);
                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question4_iv3, szhaopian3);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question4_iv1))//照片
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question4_iv2))
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question4_iv3))
                                                                    .setOnClickListener(this);
                                                            ((RelativeLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion4))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion44))
                                                                    .setVisibility(View.VISIBLE);
                                                        } else if(obj.queryid == 20400) {
                                                            ((RelativeLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion4))
                                                                    .setVisibility(View.GONE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion44))
                                                                    .setVisibility(View.GONE);
                                                        }
                                                    }
                                                        break;
                                                    // Children beyond the fourth get no slot, but the
                                                    // cursor still advances past them.
                                                    default:break;
                                                }
                                            }
                                            // Runs for top-level and child rows alike, so both
                                            // passes walk exactly icount rows.
                                            cursor.moveToNext();
                                        }
                                    }
                                    // Item clicks on the list go to this activity's onItemClick.
                                    querylist.setAdapter(m_loudongxinxiitemAdapter);
                                    querylist.setOnItemClickListener(this);
                                    if (m_loudongxinxiitemAdapter != null){
                                        if (m_loudongxinxiitemAdapter.getCount() == 0) {
                                        }
                                    }
                                    // The list is made visible only after it has been filled.
                                    querylist.setVisibility(View.VISIBLE);
                                }
                            } else if("w020405".equals(m_workeitem) || "w020409".equals(m_workeitem)){
								if(obj.queryid == 10011) {//第一次是查询的10011，取到网格ID后再查询20408
                                    // An empty 10011 result starts nothing, so 20408 is never
                                    // queried and no list is filled.
                                    if(cursor.moveToFirst()) {
                                        // The grid ID is taken from the first column by position,
                                        // not by name.
                                        m_sWangGeId = cursor.getString(0);
                                        //取得网格ID
                                        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
                                        cExecutor.setID(1);
                                        cExecutor.setCallId(1);
                                        cExecutor.setWorkItem(m_workeitem);
                                        cExecutor.setFormTitle(R.string.c040_xiaofangnaguanrenwu);

                                        // 20408 receives the grid ID as its query parameter. Its
                                        // result comes back through this same handler into the
                                        // else branch below.
                                        cExecutor.setQueryParam(m_sWangGeId);
                                        cExecutor.setQueryId(20408);
                                        cExecutor.setQueryTableName("消防纳管任务");
                                        cExecutor.start();
                                    }
								}else{
									//这儿只有一页，就不用 分成多页显示了
	                                ListView querylist = (ListView)findViewById(R.id.c040_lvxinxixiangqing);
									querylist.setOnItemClickListener(this);
									// Any result for these work items other than 10011, including
									// 20408, fills the single list directly.
									LouDongRenWuAdpter m_renwuadapter = new LouDongRenWuAdpter(this, cursor, true,m_workeitem);
									if(null != m_renwuadapter){
										querylist.setAdapter(m_renwuadapter);
									}
								}	
							}
                            // This flag is set only after a non-null successful result. A null
                            // ObjPass leaves it unchanged.
                            m_bHideProgressDialog = false;
                        }
                        return;
                    }
                    default:
                        return;
                }
            }
            case 2: {
                switch (msg.arg1) {
                    // On failure the button and title are restored and the error is shown. The
                    // screen stays open for another attempt.
                    case -1: {
                        ((Button) findViewById(m_vid)).setEnabled(true);
                        PublicTools.setActivityTitle(LouDongXinXiXiangQingMainActivity.this, R.string.c040_xiaofangnaguanrenwu);//失败恢复原状
                        PublicTools.showMessage(this, (String) msg.obj, "保存出错", null);//失败
                    }
                    break;
                    case 0: {
                        // On success the title is restored and a dialog shows the server text.
                        PublicTools.setActivityTitle(LouDongXinXiXiangQingMainActivity.this, R.string.c040_xiaofangnaguanrenwu);
                        PublicTools.genMyWebDialog(LouDongXinXiXiangQingMainActivity.this, "提示",
                                (String) msg.obj, new PublicTools.DialogAsk() {
                                    @Override
                                    public boolean confirm() {
                                        // Confirming hands result code 20 to the caller and closes
                                        // this screen. Cancel leaves the screen open.
                                        setResult(20);
                                        finish();
                                        return false;
                                    }

                                    @Override
                                    public boolean cancel() {
                                        return false;
                                    }
                                }, R.drawable.dialog_tip).show();
                    }
                    break;
                }
            }
            break;
            case 3: {
                // arg1 0 carries a decoded bitmap that is passed on as bytes. arg1 -1 carries only
                // the image URL, so the viewer gets the URL plus a file path under the image
                // folder.
                if (msg.arg1 == 0) {
                    ObjPass obj = (ObjPass)msg.obj;
                    if (obj != null) {
                        Bitmap bmp = obj.bmp;
                        Intent intentViewImage = new Intent(this,C001_ViewImages.class);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality 100 has no effect. The bitmap travels in
                        // the intent as the byte array extra "bmp".
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] bitmapByte = baos.toByteArray();
                        intentViewImage.putExtra("bmp", bitmapByte);
                        startActivity(intentViewImage);
                    }
                } else if (msg.arg1 == -1) {
                    ObjPass obj = (ObjPass)msg.obj;
                    if (obj != null) {
                        String[] arrayurl = new String[1];
                        String[] arrayfile = new String[1];
                        arrayurl[0] = obj.imgurl;

                        // Example: work item w020406 gives PATH_BPOWER + "dir_img/w020406/".
                        String ImagesPath = String.format("%s%s/", ImagesPath_loudong,m_workeitem);//保存路径
                        File dir = new File(ImagesPath);
                        // The folder is created up front so the file path handed to the viewer has
                        // an existing parent.
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // A unique ID per call keeps file names from colliding, e.g. "<id>.jpg".
                        String sImageName = String.format("%s.%s",
                                PublicTools.generateUniqueID(), "jpg");//文件名字
                        arrayfile[0] = String.format("%s%s", ImagesPath, sImageName);

                        Intent intentViewImage = new Intent(this,C001_ViewImages.class);
                        intentViewImage.putExtra("url", arrayurl);
                        intentViewImage.putExtra("file", arrayfile);
                        // A one-image set: position 0 of count 1.
                        intentViewImage.putExtra("position", 0);
                        intentViewImage.putExtra("count", 1);
                        startActivity(intentViewImage);
                    }
                }
            }
            break;
            case 4: {
                if (msg.arg1 == 0) {
                    ObjPass obj = (ObjPass)msg.obj;
                    if (obj != null) {
                        // Only a successful lookup opens the map. A failed one is ignored without
                        // a message.
                        showOnMap(obj.tolng, obj.tolat);
                    }
                }
            }
            break;
            default:
                break;
        }
    }
	
}
