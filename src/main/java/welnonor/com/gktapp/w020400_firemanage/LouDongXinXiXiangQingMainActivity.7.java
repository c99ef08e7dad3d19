package welnonor.com.gktapp.w020400_firemanage;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.CustonViewPage;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.qrcode.android.CaptureActivity;
import java.io.File;
import java.util.ArrayList;

public class LouDongXinXiXiangQingMainActivity extends BPowerRPCActivity
		implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener{

	private LouDongXinXiXiangQingItemAdpter m_loudongxinxiitemAdapter;
	private ArrayList<View> mPageViews;
	private CustonViewPage mViewPager;
	/**
	 * This is the index into mPageViews that every per-page lookup below uses. The building code
	 * and the address are always read from page 0 instead.
	 */
	private int m_curpageindex = 0;
	private static final String ImagesPath = PublicTools.PATH_BPOWER  +"dir_img/";

	private int m_vid;
	private String m_workeitem;

	/**
	 * Handles clicks on the building-information detail page: text views, check boxes,
	 * image views, navigation buttons and the title bar back control.
	 */
	@Override
	public void onClick(View v) {
		// The clicked id is kept in a field as well as being passed as the request code to
		// startActivityForResult below.
		m_vid = v.getId();
		// The branch is chosen by the suffix of the view's runtime class name, so a subclass named
		// like AppCompatTextView still lands in the TextView branch. A view whose class name ends
		// with none of the listed suffixes is ignored.
		String sclassname = v.getClass().toString();

		if (sclassname.endsWith("TextView")) {
			if (m_vid == R.id.bianhao_tv) {

				// This is an implicit intent, so the target is resolved by intent filter from the
				// action and the calltype URI. The WorkItem extra repeats the same code.
				Intent intent=new Intent("welnonor.com.gktapp.w020400_firemanage.LouDongXinXiActivity", Uri.parse("calltype://w020403"));

				intent.putExtra("WorkItem", "w020403");
				// Formatting with %s turns a null text into the string "null" rather than passing
				// null on.
				String sloudongbianma = String.format("%s", PublicTools.getTextViewText(mPageViews.get(0), R.id.bianhao_tv));
				intent.putExtra("LouDongBianMa", sloudongbianma);
				this.startActivity(intent);

			} else if (m_vid == R.id.rwdd_address_tv) {
				// The address text and the address icon start the same executor with ID and call
				// id 4.
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
				cExecutor.setID(4);
				cExecutor.setCallId(4);
				cExecutor.setWorkItem(m_workeitem);
				cExecutor.setFormTitle(R.string.c040_yinhuanzhaopian);

				cExecutor.setLouDongDiZhi(PublicTools.getTextViewText(mPageViews.get(0), R.id.rwdd_address_tv));
				cExecutor.start();
			}
		}else if(sclassname.endsWith("CheckBox")){
			// Each question's two check boxes are kept mutually exclusive: exactly one stays
			// checked. The result label follows cb1: checked shows the blue result, otherwise the
			// red one.
			if(m_vid == R.id.question1_cb1){
				CheckBox chk =(CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question1_cb1);
				CheckBox chk2 = (CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question1_cb2);
				TextView tv = (TextView)mPageViews.get(m_curpageindex).findViewById(R.id.question1_result);
				if(chk.isChecked()){
					setTextViewHege(tv);
					chk2.setChecked(false);
				}else{
					setTextViewBuHege(tv);
					chk2.setChecked(true);
				}
			}else if (m_vid == R.id.question1_cb2){
				CheckBox chk =(CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question1_cb1);
				CheckBox chk2 = (CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question1_cb2);
				TextView tv = (TextView)mPageViews.get(m_curpageindex).findViewById(R.id.question1_result);
				if(chk2.isChecked()){
					setTextViewBuHege(tv);
					chk.setChecked(false);
				}else{
					setTextViewHege(tv);
					chk.setChecked(true);
				}
			}else if(m_vid == R.id.question2_cb1){
				CheckBox chk =(CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question2_cb1);
				CheckBox chk2 = (CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question2_cb2);
				TextView tv = (TextView)mPageViews.get(m_curpageindex).findViewById(R.id.question2_result);
				if(chk.isChecked()){
					setTextViewHege(tv);
					chk2.setChecked(false);
				}else{
					setTextViewBuHege(tv);
					chk2.setChecked(true);
				}
			}else if (m_vid == R.id.question2_cb2){
				CheckBox chk =(CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question2_cb1);
				CheckBox chk2 = (CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question2_cb2);
				TextView tv = (TextView)mPageViews.get(m_curpageindex).findViewById(R.id.question2_result);
				if(chk2.isChecked()){
					setTextViewBuHege(tv);
					chk.setChecked(false);
				}else{
					setTextViewHege(tv);
					chk.setChecked(true);
				}
			}else if(m_vid == R.id.question3_cb1){
				CheckBox chk =(CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question3_cb1);
				CheckBox chk2 = (CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question3_cb2);
				TextView tv = (TextView)mPageViews.get(m_curpageindex).findViewById(R.id.question3_result);
				if(chk.isChecked()){
					setTextViewHege(tv);
					chk2.setChecked(false);
				}else{
					setTextViewBuHege(tv);
					chk2.setChecked(true);
				}
			}else if (m_vid == R.id.question3_cb2){
				CheckBox chk =(CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question3_cb1);
				CheckBox chk2 = (CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question3_cb2);
				TextView tv = (TextView)mPageViews.get(m_curpageindex).findViewById(R.id.question3_result);
				if(chk2.isChecked()){
					setTextViewBuHege(tv);
					chk.setChecked(false);
				}else{
					setTextViewHege(tv);
					chk.setChecked(true);
				}
			}else if(m_vid == R.id.question4_cb1){
				CheckBox chk =(CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question4_cb1);
				CheckBox chk2 = (CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question4_cb2);
				TextView tv = (TextView)mPageViews.get(m_curpageindex).findViewById(R.id.question4_result);
				if(chk.isChecked()){
					setTextViewHege(tv);
					chk2.setChecked(false);
				}else{
					setTextViewBuHege(tv);
					chk2.setChecked(true);
				}
			}else if (m_vid == R.id.question4_cb2){
				CheckBox chk =(CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question4_cb1);
				CheckBox chk2 = (CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question4_cb2);
				TextView tv = (TextView)mPageViews.get(m_curpageindex).findViewById(R.id.question4_result);
				if(chk2.isChecked()){
					setTextViewBuHege(tv);
					chk.setChecked(false);
				}else{
					setTextViewHege(tv);
					chk.setChecked(true);
				}
			}

		} else if (sclassname.endsWith("ImageView")) {
			if (m_vid == R.id.address_icon) {
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
				cExecutor.setID(4);
				cExecutor.setCallId(4);
				cExecutor.setWorkItem(m_workeitem);
				cExecutor.setFormTitle(R.string.c040_yinhuanzhaopian);
				cExecutor.setLouDongDiZhi(PublicTools.getTextViewText(mPageViews.get(0), R.id.rwdd_address_tv));
				cExecutor.start();
			} else if (m_vid == R.id.loudongqianmingzhaopian_iv) {
				Intent intent = new Intent(this, HuaBanActivity.class);
				// The request code is the signature image view's id.
				startActivityForResult(intent, R.id.loudongqianmingzhaopian_iv);
			} else if (m_vid == R.id.old_question1_iv1
					|| m_vid == R.id.old_question1_iv2
					|| m_vid == R.id.old_question1_iv3
					|| m_vid == R.id.old_question2_iv1
					|| m_vid == R.id.old_question2_iv2
					|| m_vid == R.id.old_question2_iv3
					|| m_vid == R.id.old_question3_iv1
					|| m_vid == R.id.old_question3_iv2
					|| m_vid == R.id.old_question3_iv3
					|| m_vid == R.id.old_question4_iv1
					|| m_vid == R.id.old_question4_iv2
					|| m_vid == R.id.old_question4_iv3) {
				// ID 3 opens an existing photo. Its path is read from the hidden text view paired
				// with the clicked icon on the current page.
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
				cExecutor.setID(3);
				cExecutor.setCallId(3);
				cExecutor.setWorkItem(m_workeitem);
				cExecutor.setFormTitle(R.string.c040_yinhuanzhaopian);
				// This default is only used if the condition list above and the switch cases fall
				// out of step. Today the switch covers all twelve ids.
				int txtimgresid = R.id.txt_old_question3_iv1;
				switch (m_vid) {
					case R.id.old_question1_iv1:
						txtimgresid = R.id.txt_old_question1_iv1;
						break;
					case R.id.old_question1_iv2:
						txtimgresid = R.id.txt_old_question1_iv2;
						break;
					case R.id.old_question1_iv3:
						txtimgresid = R.id.txt_old_question1_iv3;
						break;
					case R.id.old_question2_iv1:
						txtimgresid = R.id.txt_old_question2_iv1;
						break;
					case R.id.old_question2_iv2:
						txtimgresid = R.id.txt_old_question2_iv2;
						break;
					case R.id.old_question2_iv3:
						txtimgresid = R.id.txt_old_question2_iv3;
						break;
					case R.id.old_question3_iv1:
						txtimgresid = R.id.txt_old_question3_iv1;
						break;
					case R.id.old_question3_iv2:
						txtimgresid = R.id.txt_old_question3_iv2;
						break;
					case R.id.old_question3_iv3:
						txtimgresid = R.id.txt_old_question3_iv3;
						break;
					case R.id.old_question4_iv1:
						txtimgresid = R.id.txt_old_question4_iv1;
						break;
					case R.id.old_question4_iv2:
						txtimgresid = R.id.txt_old_question4_iv2;
						break;
					case R.id.old_question4_iv3:
						txtimgresid = R.id.txt_old_question4_iv3;
						break;
				}
				cExecutor.setImageUrl(PublicTools.getTextViewText(mPageViews.get(m_curpageindex), txtimgresid));
				cExecutor.start();
			} else if (m_vid == R.id.jianzhuwubianma_iv) {
				Intent intent = new Intent(this, CaptureActivity.class);
				// The request code is the scan icon's id.
				startActivityForResult(intent, R.id.jianzhuwubianma_iv);
			} else {
				// Photos go under a per-slot folder plus a unique name. For example, work item
				// w020406 and question2_iv3 give ImagesPath + "w020406_消防纳管任务检查表项目_照片3/" +
				// <id>.jpg. All four questions share the same folder for the same photo slot. Any
				// other ImageView id saves into ImagesPath itself.
				String sPath = ImagesPath;

				String sImageName = String.format("%s.%s", PublicTools.generateUniqueID(), "jpg");
				String sFullFileImageName = "";
				try {
					File out = new File(sPath);
					if (!out.exists()) {
						out.mkdirs();
					}
					if (m_vid == R.id.question1_iv1) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片1");
					} else if (m_vid == R.id.question1_iv2) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片2");
					} else if (m_vid == R.id.question1_iv3) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片3");
					}
					if (m_vid == R.id.question2_iv1) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片1");
					} else if (m_vid == R.id.question2_iv2) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片2");
					} else if (m_vid == R.id.question2_iv3) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片3");
					}
					if (m_vid == R.id.question3_iv1) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片1");
					} else if (m_vid == R.id.question3_iv2) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片2");
					} else if (m_vid == R.id.question3_iv3) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片3");
					}
					if (m_vid == R.id.question4_iv1) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片1");
					} else if (m_vid == R.id.question4_iv2) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片2");
					} else if (m_vid == R.id.question4_iv3) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片3");
					}

					File out1 = new File(sPath);
					if (!out1.exists()) {
						out1.mkdirs();
					}
					// If anything above throws, this line is skipped and the empty string is
					// written to the text view below.
					sFullFileImageName = String.format("%s%s", sPath, sImageName);
				} catch (Exception ex) {
				}
				// The intended path is recorded before the camera starts, so it is set even if no
				// photo is taken.
				if (m_vid == R.id.question1_iv1) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question1_iv1, sFullFileImageName);
				} else if (m_vid == R.id.question1_iv2) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question1_iv2, sFullFileImageName);
				} else if (m_vid == R.id.question1_iv3) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question1_iv3, sFullFileImageName);
				}

				if (m_vid == R.id.question2_iv1) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question2_iv1, sFullFileImageName);
				} else if (m_vid == R.id.question2_iv2) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question2_iv2, sFullFileImageName);
				} else if (m_vid == R.id.question2_iv3) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question2_iv3, sFullFileImageName);
				}

				if (m_vid == R.id.question3_iv1) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question3_iv1, sFullFileImageName);
				} else if (m_vid == R.id.question3_iv2) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question3_iv2, sFullFileImageName);
				} else if (m_vid == R.id.question3_iv3) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question3_iv3, sFullFileImageName);
				}

				if (m_vid == R.id.question4_iv1) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question4_iv1, sFullFileImageName);
				} else if (m_vid == R.id.question4_iv2) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question4_iv2, sFullFileImageName);
				} else if (m_vid == R.id.question4_iv3) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question4_iv3, sFullFileImageName);
				}
				try {

					// The file name matches the path just recorded, so the saved photo and the
					// text view refer to the same file.
					Uri uri = Uri.fromFile(new File(sPath, sImageName));

					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					// The clicked view id serves as the request code, so a result can be matched
					// to its photo slot. If the launch throws, for example when no camera app
					// exists, nothing further happens.
					startActivityForResult(intent, m_vid);
				} catch (Exception ex) {
				}

			}
		} else if (sclassname.endsWith("RelativeLayout")) {
			if (v.getId() == R.id.comm_title_back) {
				// For work item w020406, the title bar back control refreshes the list instead of
				// leaving the screen.
				if ("w020406".equals(m_workeitem)) {
					refreshListView();
				}else{
					onBackPressed();
				}
			}
		} else if (sclassname.endsWith("Button")) {
			if (v.getId() == R.id.last_btn_baseinfo) {
				m_curpageindex--;
				if (m_curpageindex >= 0) {
					mViewPager.setCurrentItem(m_curpageindex);
				}
			} else if (v.getId() == R.id.next_btn_baseinfo) {
				m_curpageindex++;
				if (m_curpageindex <= m_loudongxinxiitemAdapter.getCount()) {
					mViewPager.setCurrentItem(m_curpageindex);
				}
			} else if (v.getId() == R.id.commit_btn) {
				saveData();
			} else if (v.getId() == R.id.finish_btn) {
				refreshListView();
			}
		}
	}

	/**
	 * This marks a question's result label with blue text and a blue background.
	 */
	private void setTextViewHege(TextView tv){
		tv.setText("合格");
		tv.setTextColor(this.getResources().getColor(R.color.jyblue));
		tv.setBackgroundResource(R.drawable.text_blue_white_bg);
	}
	/**
	 * This marks a question's result label with red text and a red background.
	 */
	private void setTextViewBuHege(TextView tv){
		tv.setText("不合格");
		tv.setTextColor(this.getResources().getColor(R.color.red));
		tv.setBackgroundResource(R.drawable.text_red_white_bg);
	}
}
