package welnonor.com.gktapp.w020400_firemanage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import bpower.mobile.lib.RowDataItem;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.common.utils.PicUtils;
import welnonor.com.gktapp.lib.AttachInfor;
import welnonor.com.gktapp.lib.PublicTools;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LouDongXinXiXiangQingMainActivity extends BPowerRPCActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {
    private ArrayList<View> mPageViews;
    /**
     * Index into mPageViews used to find the views for a returned photo.
     */
    private int m_curpageindex = 0;
    /**
     * Attachments collected on this screen, keyed by the image view id that produced them.
     */
    private List<AttachInfor> m_attaList = new ArrayList<AttachInfor>();
    private LouDongXinXiXiangQingItemAdpter m_loudongxinxiitemAdapter;
    private String m_workeitem;
    private String m_sWangGeId;
    private int m_vid;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the signature request, result code 20 means a signature file was saved. Its path
        // comes in the "SignFileName" extra.
        if (R.id.loudongqianmingzhaopian_iv == requestCode) {
            if (20 == resultCode) {
                String sFullFileImageName;
                Bundle extras = data.getExtras();
                if (extras != null) {
                    sFullFileImageName = (String) extras.get("SignFileName");
                    AttachInfor aitem = new AttachInfor();
                    aitem.ID = R.id.loudongqianmingzhaopian_iv;
                    aitem.sFilePath = sFullFileImageName;
                    aitem.sFileName = sFullFileImageName;
                    aitem.sFileType = "1";
                    // The signature is shown on page 0 and recorded as an attachment of type "1".
                    PublicTools.setImageViewImg(mPageViews.get(0), R.id.loudongqianmingzhaopian_iv, BitmapFactory.decodeFile(sFullFileImageName));
                    m_attaList.add(aitem);
                }
            }
        } else if (R.id.c040_lvxinxixiangqing == requestCode) {
            // Result code 20 from the detail screen starts a reload of the task list. The query id
            // and parameter are set only for work items "w020405" and "w020409".
            if (20 == resultCode) {
                GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
                cExecutor.setID(1);
                cExecutor.setCallId(1);
                cExecutor.setWorkItem(m_workeitem);
                cExecutor.setFormTitle(R.string.c040_xiaofangnaguanrenwu);
                if ("w020405".equals(m_workeitem)) {
                    cExecutor.setQueryParam(m_sWangGeId);
                    cExecutor.setQueryId(20408);
                } else if ("w020409".equals(m_workeitem)) {
                    cExecutor.setQueryParam("");
                    cExecutor.setQueryId(20409);
                }
                cExecutor.setQueryTableName("消防纳管任务");
                cExecutor.start();
            }
        } else if (requestCode == m_vid) {
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
            // The target path is held in the hidden text view paired with each image view on the
            // current page. The path stays empty if m_vid matches none of the twelve slots.
            String sFullFileImageName = "";
            if (m_vid == R.id.question1_iv1) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question1_iv1);
            } else if (m_vid == R.id.question1_iv2) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question1_iv2);
            } else if (m_vid == R.id.question1_iv3) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question1_iv3);
            }
            if (m_vid == R.id.question2_iv1) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question2_iv1);
            } else if (m_vid == R.id.question2_iv2) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question2_iv2);
            } else if (m_vid == R.id.question2_iv3) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question2_iv3);
            }
            if (m_vid == R.id.question3_iv1) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question3_iv1);
            } else if (m_vid == R.id.question3_iv2) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question3_iv2);
            } else if (m_vid == R.id.question3_iv3) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question3_iv3);
            }
            if (m_vid == R.id.question4_iv1) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question4_iv1);
            } else if (m_vid == R.id.question4_iv2) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question4_iv2);
            } else if (m_vid == R.id.question4_iv3) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question4_iv3);
            }
            Bitmap bmp = null;
            if (data == null) {
                // Decoded to the service image width and height, then copied as a mutable
                // ARGB_8888 bitmap.
                bmp = PicUtils.getBitmapFromFile(new File(sFullFileImageName), StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight()).copy(Bitmap.Config.ARGB_8888, true);
            } else {
                Uri uriphoto = data.getData();
                if (uriphoto != null) {
                    bmp = PicUtils.getBitmapFromFile(new File(uriphoto.getPath()), StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight()).copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        bmp = (Bitmap) extras.get("data");
                    }
                }
            }
            if (bmp == null) {
                bmp = PicUtils.getBitmapFromFile(new File(sFullFileImageName), StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight()).copy(Bitmap.Config.ARGB_8888, true);
            }
            if (bmp == null) {
                PublicTools.displayLongToast("拍照失败，请检查你的相机！");
                return;
            }
            // Opening the stream truncates the file at that path, so the saved photo is replaced
            // by the re-encoded bitmap. If the open fails, nothing is attached and no error is
            // shown.
            FileOutputStream outputStream = null;
            try {
                File out = new File(sFullFileImageName);
                out.getName();
                outputStream = new FileOutputStream(out);
            } catch (FileNotFoundException e) {
            }
            if (outputStream != null) {
                AttachInfor aitem = new AttachInfor();
                aitem.ID = m_vid;
                aitem.sFilePath = sFullFileImageName;
                aitem.sFileName = sFullFileImageName;
                aitem.sFileType = "1";
                // Re-encoded as JPEG at quality 80.
                final boolean b = bmp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
                File out = null;
                // The attachment is recorded and the preview updated only when compression
                // succeeded and the file exists afterwards. Retaking a photo for the same slot
                // appends another entry with the same ID.
                if (b) {
                    out = new File(sFullFileImageName);
                    if (out.exists()) {
                        PublicTools.setImageViewImg(mPageViews.get(m_curpageindex), m_vid, bmp);
                        m_attaList.add(aitem);
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Returns true, after a toast naming the field, when the value is empty. The value must not be
     * null.
     */
    private boolean checkValueNull(String svalue, String sfield) {
        if (svalue.length() < 1) {
            PublicTools.displayLongToast(String.format("%s不能为空", sfield));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true as soon as any required value is missing, after a toast naming it. Returns
     * false only when every page passes.
     */
    private boolean checkValueNull() {
        boolean isok = false;
        int icount_mingxi = m_loudongxinxiitemAdapter.getCount();
        for (int i = 0; i < icount_mingxi; i++) {
            // Page 0 holds the shared fields, and page i + 1 belongs to adapter item i, so
            // mPageViews must have one more page than the adapter has items.
            int pageindex = 1 + i;
            List<RowDataItem> rowdatalistfu = PublicTools.initRowDataItemList(m_loudongxinxiitemAdapter.getItem(i).getFieldHideValue());
            if (PublicTools.checkValueNull(mPageViews.get(pageindex), R.id.xuncha_miaoshu_tv, String.format("%s%s", PublicTools.getRowDataItemValue(rowdatalistfu, "检查项内容"), "检查描述"))) {
                isok = true;
                break;
            }
            // Page 0's description is checked again on every iteration. With no adapter items it
            // is never checked.
            if (PublicTools.checkValueNull(mPageViews.get(0), R.id.miaoshu_edit, "检查描述")) {
                isok = true;
                break;
            }
            int isvisible = ((TextView) mPageViews.get(pageindex).findViewById(R.id.question1)).getVisibility();
            if (View.VISIBLE == isvisible) {
                List<RowDataItem> rowdatalist = PublicTools.initRowDataItemList(PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question1_hidevalues));
                // The three photo paths are joined, so the question passes if any one slot holds a
                // path. Hidden questions are skipped.
                if (checkValueNull(String.format("%s%s%s", PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question1_iv1), PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question1_iv2), PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question1_iv3)), String.format("%s%s", PublicTools.getRowDataItemValue(rowdatalist, "检查项内容"), "照片"))) {
                    return true;
                }
            }
            isvisible = ((TextView) mPageViews.get(pageindex).findViewById(R.id.question2)).getVisibility();
            if (View.VISIBLE == isvisible) {
                List<RowDataItem> rowdatalist = PublicTools.initRowDataItemList(PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question2_hidevalues));
                if (checkValueNull(String.format("%s%s%s", PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question2_iv1), PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question2_iv2), PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question2_iv3)), String.format("%s%s", PublicTools.getRowDataItemValue(rowdatalist, "检查项内容"), "照片"))) {
                    return true;
                }
            }
            isvisible = ((TextView) mPageViews.get(pageindex).findViewById(R.id.question3)).getVisibility();
            if (View.VISIBLE == isvisible) {
                List<RowDataItem> rowdatalist = PublicTools.initRowDataItemList(PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question3_hidevalues));
                if (checkValueNull(String.format("%s%s%s", PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question3_iv1), PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question3_iv2), PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question3_iv3)), String.format("%s%s", PublicTools.getRowDataItemValue(rowdatalist, "检查项内容"), "照片"))) {
                    return true;
                }
            }
            isvisible = ((TextView) mPageViews.get(pageindex).findViewById(R.id.question4)).getVisibility();
            if (View.VISIBLE == isvisible) {
                List<RowDataItem> rowdatalist = PublicTools.initRowDataItemList(PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question4_hidevalues));
                if (checkValueNull(String.format("%s%s%s", PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question4_iv1), PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question4_iv2), PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question4_iv3)), String.format("%s%s", PublicTools.getRowDataItemValue(rowdatalist, "检查项内容"), "照片"))) {
                    return true;
                }
            }

        }
        return isok;
    }

}
