/*
 * Shows a read-only, button-paged view of inspection records that arrive as JSON strings in the
 * launching Intent. initViews parses the "data" extra and the "pos" start page, then initData
 * groups the records. Each record whose "父流水号" is null, empty or "0" gets its own page. Each later
 * record with any other value fills the next of four question slots on the most recent such page.
 * The adapter serves pages straight from mPageViews, and onClick moves m_curpageindex and the
 * pager together. mViewPager must be looked up before initData runs, because initData attaches the
 * adapter itself.
 */
package welnonor.com.gktapp.w020400_firemanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.lib.CustonViewPage;
import welnonor.com.gktapp.lib.PublicTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for every page, so one onClick serves the back, previous, next and photo views of
 * all pages.
 */
public class RenWu_XiaoXiangAct extends Activity  implements View.OnClickListener {
    /**
     * Index of the page shown, kept by hand next to the pager; it is set from the "pos" extra and
     * changed only by the previous and next buttons.
     */
    private int m_curpageindex = 0;
    /**
     * One inflated page per parent record, built by initData; the adapter reads it for its count
     * and its pages.
     */
    private ArrayList<View> mPageViews;
    /**
     * Looked up in initViews before initData, which calls setAdapter on it.
     */
    private CustonViewPage mViewPager;

    /**
     * Uses the older View-based callbacks and hands out the page views themselves as the page
     * objects, so nothing is cached apart from mPageViews.
     */
    private PagerAdapter mPageAdapter = new PagerAdapter() {
        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        // No state is saved; the pages are rebuilt from the Intent extras in onCreate.
        @Override
        public Parcelable saveState() {
            return null;
        }

        // Matches by identity because instantiateItem returns the page view itself as the key.
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        // mPageViews must be non-null before the pager asks for the count; initData creates it
        // before the first setAdapter.
        @Override
        public int getCount() {
            return mPageViews.size();
        }

        // Removes the same view that instantiateItem added at this position, so a page can be
        // added again later.
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mPageViews.get(position));
        }

        // Adds the prebuilt page to the pager rather than inflating one; each position always maps
        // to the same view.
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mPageViews.get(position));
            return mPageViews.get(position);
        }

    };

    /**
     * Sets the screen layout and binds before initViews, because initViews looks up the pager
     * inside that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c040_loudongxinxicaijimain);
        ButterKnife.bind(this);
        initViews();
    }

    /**
     * Reads the Intent, builds the pages and moves to the requested start page, in that order,
     * since setCurrentItem needs the adapter's pages in place.
     */
    private void initViews(){
        List<JSONObject> jsonList = new ArrayList<>();

        // Start page; it stays 0 if reading the extras fails.
        int pos = 0;

        // One catch covers both a missing "data" extra (the loop over a null list throws) and a
        // bad JSON string. Example: with strings [good, bad, good], only the first is kept, and
        // getIntExtra("pos") is never reached, so pos stays 0.
        try {
            Intent i = getIntent();
            if(i!=null){
                List<String> tempList = i.getStringArrayListExtra("data");
                for(String str : tempList){
                    JSONObject json = new JSONObject(str);
                    if(json!=null){
                        jsonList.add(json);
                    }
                }

                pos = i.getIntExtra("pos",0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // finish() does not return, so the method goes on. With an empty list initData counts 0
        // parents, builds no pages, and the adapter reports 0 items.
        if(jsonList.size()==0){
            finish();
        }

        // Must be found before initData, which sets the adapter on it.
        mViewPager = (CustonViewPage) findViewById(R.id.c040_guidePages);

        initData(jsonList);
        // The adapter is set again after initData has filled mPageViews, so the pager reads the
        // final page count.
        mViewPager.setAdapter(mPageAdapter);
        // Page changes are made through setCurrentItem, both here and in the previous and next
        // handlers of onClick.
        mViewPager.setPagingEnabled(false);
        mViewPager.setCurrentItem(pos);
        // Keeps the button navigation in step with the start page, so the first previous or next
        // press is counted from pos.
        m_curpageindex = pos;
    }
    /**
     * 组装视图list
     */
    private void initData(List<JSONObject> list) {

        // A JSONException from getString (for example, a missing key) ends the whole build,
        // leaving the remaining pages only partly filled.
        try {
            // Replaced on each call, so the pages always match the list passed in.
            mPageViews = new ArrayList<View>();

            // First pass: count the parent records, those whose "父流水号" is null, empty or "0", to
            // know how many pages to inflate.
            int icount = list.size();
            int fujiicount = 0;
            for (int i = 0; i < icount; i++) {
                String fujiliushuihao = list.get(i).getString("父流水号");
                if(fujiliushuihao == null ||
                        "".equals(fujiliushuihao) ||
                        "0".equals(fujiliushuihao)){
                    fujiicount++;
                }
            }

            // One page per parent. Example: records [P1, C1, C2, P2, C3] give 2 pages; C1 and C2
            // fill slots 0 and 1 of page 0, and C3 fills slot 0 of page 1.
            for(int i=0;i<fujiicount;i++) {
                // Inflated with no parent; the pager attaches the view when instantiateItem adds
                // it.
                View view = LayoutInflater.from(this).inflate(R.layout.c040_activity_xuncha_detail, null);
                //组装一行子项
                view.findViewById(R.id.xuncha_miaoshu_tv).setVisibility(View.GONE);
                // These three views are hidden on every page before any record data is filled in.
                view.findViewById(R.id.c040_txt_miaoshu1).setVisibility(View.GONE);
                view.findViewById(R.id.title_tv).setVisibility(View.GONE);
                //添加到集合
                mPageViews.add(view);
            }

            // Attached here before the second pass fills the pages.
            mViewPager.setAdapter(mPageAdapter);

            // Both start at -1 so the first increment lands on 0. Records must be ordered with
            // each child after its parent, because a child is attached to the page at
            // daxiangpageindex, the most recent parent.
            int daxiangpageindex = -1;
            int xiaoxiangindex = -1;
            for (int i = 0; i < icount; i++) {
                JSONObject json = list.get(i);

                String fujiliushuihao = json.getString("父流水号");
                if(fujiliushuihao == null || "".equals(fujiliushuihao) || "0".equals(fujiliushuihao)){

                    // A new parent starts its own page, so its children begin again at slot 0.
                    xiaoxiangindex = -1;
                    daxiangpageindex++;

                    //设置标题
                    String stitle = json.getString("检查项内容");
                    // The parent's "检查项内容" becomes the title of its page.
                    PublicTools.setActivityTitle(mPageViews.get(daxiangpageindex), stitle);

                    //绑定返回事件
                    ((RelativeLayout) mPageViews.get(daxiangpageindex).findViewById(R.id.comm_title_back)).setOnClickListener(this);
                    //绑定上一页事件和下一页事件
                    ((Button) mPageViews.get(daxiangpageindex).findViewById(R.id.last_btn_baseinfo)).setOnClickListener(this);
                    ((Button) mPageViews.get(daxiangpageindex).findViewById(R.id.next_btn_baseinfo)).setOnClickListener(this);
                    ((RelativeLayout) mPageViews.get(daxiangpageindex).findViewById(R.id.comm_title_back)).setOnClickListener(this);

                    //绑定完成按钮的事件
                    if(daxiangpageindex == fujiicount) {
                        ((Button) mPageViews.get(daxiangpageindex).findViewById(R.id.next_btn_baseinfo)).setVisibility(View.GONE);
                        ((Button) mPageViews.get(daxiangpageindex).findViewById(R.id.finish_btn)).setVisibility(View.VISIBLE);
                        ((Button) mPageViews.get(daxiangpageindex).findViewById(R.id.finish_btn)).setOnClickListener(this);
                        ((Button) mPageViews.get(daxiangpageindex).findViewById(R.id.finish_btn)).setVisibility(View.GONE);
                    }
                }else if(fujiliushuihao != null && !"".equals(fujiliushuihao) && !"0".equals(fujiliushuihao)){

                    // The three section labels depend on each child's "下一环节". Children of one page
                    // overwrite each other's labels, so the last child of the page decides them.
                    String stitle1 = "";
                    String stitle2 = "";
                    String stitle3 = "";

                    String sxiyihuanjie = json.getString("下一环节");
                    // "2" picks the self-check label set; any other value, including a missing or
                    // empty one, picks the review label set.
                    if("2".equals(sxiyihuanjie)){
                        stitle1 = "巡查描述";
                        stitle2 = "业主自查信息";
                        stitle3 = "自查描述：";
                    }else{
                        stitle1 = "复查描述";
                        stitle2 = "业主整改信息";
                        stitle3 = "整改描述：";
                    }
                    PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.c040_txt_miaoshu1, stitle1);
                    PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.c040_txt_miaoshu2, stitle2);
                    PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.c040_txt_miaoshu3, stitle3);

                    // Picks this child's slot on the page: 0 for the first child after the parent,
                    // up to 3 for the fourth.
                    xiaoxiangindex ++;

                    ((TextView) mPageViews.get(daxiangpageindex).findViewById(R.id.c040_txt_miaoshu2)).setVisibility(View.VISIBLE);
                    ((TextView) mPageViews.get(daxiangpageindex).findViewById(R.id.c040_txt_miaoshu3)).setVisibility(View.VISIBLE);
                    ((TextView) mPageViews.get(daxiangpageindex).findViewById(R.id.zucha_miaoshu_tv)).setVisibility(View.VISIBLE);

                    // Only slots 0 to 3 exist in the layout; a fifth or later child matches no
                    // case and shows nothing, though it still sets the section labels above.
                    switch (xiaoxiangindex){
                        // The first child is shown as "编号.内容" with its pass value and up to three
                        // photos.
                        case 0:
                            //控制问题的显示
                            String squestion1 = String.format("%s.%s"
                                    , json.getString("检查项编号")
                                    , json.getString("检查项内容"));
                            // Example: "检查项编号" "3" and "检查项内容" "X" give "3.X".
                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.old_question1, squestion1);
                            String sshifouhege = json.getString("是否合格");
                            // The raw "是否合格" value is turned into display text by
                            // PublicTools.getDisplayValue before it is shown.
                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.old_question1_result, PublicTools.getDisplayValue(sshifouhege));

                            //显示照片
                            String szhaopian1 = json.getString("照片1");
                            String szhaopian2 = json.getString("照片2");
                            String szhaopian3 = json.getString("照片3");
                            // Each photo view is made visible only when its field is non-empty,
                            // and the field's text is put into the matching caption below.
                            if(szhaopian1!=null&&!"".equals(szhaopian1)){
                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question1_iv1)).setVisibility(View.VISIBLE);
                            }
                            if(szhaopian2!=null&&!"".equals(szhaopian2)){
                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question1_iv2)).setVisibility(View.VISIBLE);
                            }
                            if(szhaopian3!=null&&!"".equals(szhaopian3)){
                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question1_iv3)).setVisibility(View.VISIBLE);
                            }
                            //显示图片中的文字
                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question1_iv1, szhaopian1);
                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question1_iv2, szhaopian2);
                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question1_iv3, szhaopian3);
                            //绑定图片的事件
                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question1_iv1)).setOnClickListener(this);
                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question1_iv2)).setOnClickListener(this);
                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question1_iv3)).setOnClickListener(this);

                            // Only the first child writes the check-table description, so the page
                            // shows the first child's description.
                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.zucha_miaoshu_tv, json.getString("检查表描述"));

                            //显示整个题目
                            ((RelativeLayout) mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion1)).setVisibility(View.VISIBLE);
                            ((LinearLayout) mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion11)).setVisibility(View.VISIBLE);
                            // Both the header row and the body of this slot are made visible only
                            // once the slot has been filled.
                            break;
                        // Same steps as slot 0 for the second child, using the question-2 views,
                        // but without setting the description.
                        case 1:
                            //控制问题的显示
                            String squestion12 = String.format("%s.%s"
                                    , json.getString("检查项编号")
                                    , json.getString("检查项内容"));
                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.old_question2, squestion12);
                            String sshifouhege2 = json.getString("是否合格");
                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.old_question2_result, PublicTools.getDisplayValue(sshifouhege2));

                            //显示照片
                            String szhaopian21 = json.getString("照片1");
                            String szhaopian22 = json.getString("照片2");
                            String szhaopian23 = json.getString("照片3");
                            if(szhaopian21!=null&&!"".equals(szhaopian21)){
                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question2_iv1)).setVisibility(View.VISIBLE);
                            }
                            if(szhaopian22!=null&&!"".equals(szhaopian22)){
                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question2_iv2)).setVisibility(View.VISIBLE);
                            }
                            if(szhaopian23!=null&&!"".equals(szhaopian23)){
                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question2_iv3)).setVisibility(View.VISIBLE);
                            }
                            //显示图片中的文字
                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question2_iv1, szhaopian21);
                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question2_iv2, szhaopian22);
                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question2_iv3, szhaopian23);
                            //绑定图片的事件
                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question2_iv1)).setOnClickListener(this);
                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question2_iv2)).setOnClickListener(this);
                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question2_iv3)).setOnClickListener(this);

                            //显示整个题目
                            ((RelativeLayout) mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion2)).setVisibility(View.VISIBLE);
                            ((LinearLayout) mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion22)).setVisibility(View.VISIBLE);
                            break;
                        // Same steps for the third child, using the question-3 views.
                        case 2:
                            //控制问题的显示
                            String squestion13 = String.format("%s.%s"
                                    , json.getString("检查项编号")
                                    , json.getString("检查项内容"));
                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.old_question3, squestion13);
                            String sshifouhege3 = json.getString("是否合格");
                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.old_question3_result, PublicTools.getDisplayValue(sshifouhege3));

                            //显示照片
                            String szhaopian31 = json.getString("照片1");
                            String szhaopian32 = json.getString("照片2");
                            String szhaopian33 = json.getString("照片3");
                            if(szhaopian31!=null&&!"".equals(szhaopian31)){
                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question3_iv1)).setVisibility(View.VISIBLE);
                            }
                            if(szhaopian32!=null&&!"".equals(szhaopian32)){
                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question3_iv2)).setVisibility(View.VISIBLE);
                            }
                            if(szhaopian33!=null&&!"".equals(szhaopian33)){
                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question3_iv3)).setVisibility(View.VISIBLE);
                            }
                            //显示图片中的文字
                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question3_iv1, szhaopian31);
                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question3_iv2, szhaopian32);
                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question3_iv3, szhaopian33);
                            //绑定图片的事件
                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question3_iv1)).setOnClickListener(this);
                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question3_iv2)).setOnClickListener(this);
                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question3_iv3)).setOnClickListener(this);

                            //显示整个题目
                            ((RelativeLayout) mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion3)).setVisibility(View.VISIBLE);
                            ((LinearLayout) mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion33)).setVisibility(View.VISIBLE);
                            break;
                        // Same steps for the fourth child, the last slot the layout has.
                        case 3:
                            //控制问题的显示
                            String squestion14 = String.format("%s.%s"
                                    , json.getString("检查项编号")
                                    , json.getString("检查项内容"));
                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.old_question4, squestion14);
                            String sshifouhege4 = json.getString("是否合格");
                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.old_question4_result, PublicTools.getDisplayValue(sshifouhege4));

                            //显示照片
                            String szhaopian41 = json.getString("照片1");
                            String szhaopian42 = json.getString("照片2");
                            String szhaopian43 = json.getString("照片3");
                            if(szhaopian41!=null&&!"".equals(szhaopian41)){
                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question4_iv1)).setVisibility(View.VISIBLE);
                            }
                            if(szhaopian42!=null&&!"".equals(szhaopian42)){
                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question4_iv2)).setVisibility(View.VISIBLE);
                            }
                            if(szhaopian43!=null&&!"".equals(szhaopian43)){
                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question4_iv3)).setVisibility(View.VISIBLE);
                            }
                            //显示图片中的文字
                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question4_iv1, szhaopian41);
                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question4_iv2, szhaopian42);
                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question4_iv3, szhaopian43);
                            //绑定图片的事件
                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question4_iv1)).setOnClickListener(this);
                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question4_iv2)).setOnClickListener(this);
                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question4_iv3)).setOnClickListener(this);

                            //显示整个题目
                            ((RelativeLayout) mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion4)).setVisibility(View.VISIBLE);
                            ((LinearLayout) mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion44)).setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares view ids, so the same handler serves the matching buttons on every page; the ids
     * are shared across pages.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.comm_title_back){
            onBackPressed();
        }else if(v.getId() == R.id.last_btn_baseinfo){
            // Moves back only while a page before this one exists; otherwise it shows a toast and
            // leaves the page unchanged.
            if ((m_curpageindex - 1) >= 0) {
                m_curpageindex --;
                mViewPager.setCurrentItem(m_curpageindex);
            } else {
                PublicTools.displayToast(RenWu_XiaoXiangAct.this, "暂无更多");
            }
        }else if(v.getId() == R.id.next_btn_baseinfo){
            // Bounded by the number of pages built, so with 2 pages the index goes from 0 to 1 and
            // then stops with the toast.
            if ((m_curpageindex + 1) < mPageViews.size()) {
                m_curpageindex ++;
                mViewPager.setCurrentItem(m_curpageindex);
            } else {
                PublicTools.displayToast(RenWu_XiaoXiangAct.this, "暂无更多");
            }
        }else if (v.getId() == R.id.old_question1_iv1 ||
                v.getId() == R.id.old_question1_iv2 ||
                v.getId() == R.id.old_question1_iv3 ||
                v.getId() == R.id.old_question2_iv1 ||
                v.getId() == R.id.old_question2_iv2 ||
                v.getId() == R.id.old_question2_iv3 ||
                v.getId() == R.id.old_question3_iv1 ||
                v.getId() == R.id.old_question3_iv2 ||
                v.getId() == R.id.old_question3_iv3 ||
                v.getId() == R.id.old_question4_iv1 ||
                v.getId() == R.id.old_question4_iv2 ||
                v.getId() == R.id.old_question4_iv3) {

        }
    }

}
