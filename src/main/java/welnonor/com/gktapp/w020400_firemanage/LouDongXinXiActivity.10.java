package welnonor.com.gktapp.w020400_firemanage;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.RowDataItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.common.utils.PicUtils;
import welnonor.com.gktapp.common.utils.StringUtils;
import welnonor.com.gktapp.lib.AttachInfor;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.w020001_diaoduguanli.TuiSongDataItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class LouDongXinXiActivity extends BPowerRPCActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
		PopupMenu.OnMenuItemClickListener, TextWatcher {
	private List<RowDataItem> m_rowdatalist;
	private String m_workeitem;
	private int m_frmTitleResId;
	private List<AttachInfor> m_attaList;
	private boolean bStrated;
	private ArrayList<View> mPageViews;
	private int m_vid;
	private int m_paizhaoordaoru; // 0由拍照，1由导入
	private double m_dblLng, m_dblLat; // 函数返回地址时存储经纬度信息
	private List<String> streetList;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results whose request code equals the id of the last tapped view are handled, so
		// m_vid must be set to that id before the activity is started.
		if (requestCode != m_vid)
			return;
		if (m_vid == R.id.address_icon) {
			try {
				// Coordinates come back only with result code 20 and "lat"/"lng" extras; a missing
				// or non-numeric value throws inside Double.valueOf, is logged, and no request is
				// sent.
				if (resultCode == 20 && data != null && data.getExtras() != null) {
					Bundle b = data.getExtras();
					String sLat = b.getString("lat");
					String sLng = b.getString("lng");
					m_dblLat = Double.valueOf(sLat);
					m_dblLng = Double.valueOf(sLng);
					// Both the ID and the call id are 9 here, and the request is not a task
					// submission.
					GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(LouDongXinXiActivity.this, 0);
					cExecutor.setFormTitle(m_frmTitleResId);
					cExecutor.setID(9);
					cExecutor.setCallId(9);
					cExecutor.setCurLat(m_dblLat);
					cExecutor.setCurLng(m_dblLng);
					cExecutor.setTaskSubmit(false);
					cExecutor.start();
				}
			} catch (Exception e) {
				LogUtil.d(getClass().getSimpleName(), e.toString());
				return;
			}
		} else if (m_vid == R.id.loudongzhaopian_iv || m_vid == R.id.peoplecapture_iv_guanli
				|| m_vid == R.id.idencapture_zheng_iv_guanli || m_vid == R.id.idencapture_fan_iv_guanli
				|| m_vid == R.id.peoplecapture_iv_yezhu || m_vid == R.id.idencapture_zheng_iv_yezhu
				|| m_vid == R.id.idencapture_fan_iv_yezhu || m_vid == R.id.peoplecapture_iv_fangdong
				|| m_vid == R.id.idencapture_zheng_iv_fangdong || m_vid == R.id.idencapture_fan_iv_fangdong) {
			if (resultCode != -1 || resultCode != -1)
				return;
			String sFullFileImageName = "";
			// pageindex is the index in mPageViews of the page that holds the tapped image view: 1
			// for the building photo, 4 for yezhu, 5 for fangdong, 6 for guanli. The hidden text
			// view next to each image holds its target file path.
			int pageindex = 1;
			if (m_vid == R.id.loudongzhaopian_iv) {
				sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(1),
						R.id.c040_txt_loudongzhaopian_iv);
				pageindex = 1;
			} else if (m_vid == R.id.peoplecapture_iv_guanli) {
				sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(6),
						R.id.c040_txt_peoplecapture_iv_guanli);
				pageindex = 6;
			} else if (m_vid == R.id.idencapture_zheng_iv_guanli) {
				sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(6),
						R.id.c040_txt_idencapture_zheng_iv_guanli);
				pageindex = 6;
			} else if (m_vid == R.id.idencapture_fan_iv_guanli) {
				sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(6),
						R.id.c040_txt_idencapture_fan_iv_guanli);
				pageindex = 6;
			} else if (m_vid == R.id.peoplecapture_iv_yezhu) {
				sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(4),
						R.id.c040_txt_peoplecapture_iv_yezhu);
				pageindex = 4;
			} else if (m_vid == R.id.idencapture_zheng_iv_yezhu) {
				sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(4),
						R.id.c040_txt_idencapture_zheng_iv_yezhu);
				pageindex = 4;
			} else if (m_vid == R.id.idencapture_fan_iv_yezhu) {
				sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(4),
						R.id.c040_txt_idencapture_fan_iv_yezhu);
				pageindex = 4;
			} else if (m_vid == R.id.peoplecapture_iv_fangdong) {
				sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(5),
						R.id.c040_txt_peoplecapture_iv_fangdong);
				pageindex = 5;
			} else if (m_vid == R.id.idencapture_zheng_iv_fangdong) {
				sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(5),
						R.id.c040_txt_idencapture_zheng_iv_fangdong);
				pageindex = 5;
			} else if (m_vid == R.id.idencapture_fan_iv_fangdong) {
				sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(5),
						R.id.c040_txt_idencapture_fan_iv_fangdong);
				pageindex = 5;
			}

			Bitmap bmp = null;
			// For a camera shot the bitmap is looked for in the returned URI first, then in the
			// "data" extra, and last in the file the camera wrote at sFullFileImageName.
			if (m_paizhaoordaoru == 0) {
				if (data == null)
					bmp = PicUtils.getBitmapFromFile(new File(sFullFileImageName),
							StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight()).copy(
							Bitmap.Config.ARGB_8888, true);
				else {
					Uri uriphoto = data.getData();
					if (uriphoto != null)
						bmp = PicUtils.getBitmapFromFile(new File(uriphoto.getPath()),
								StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight()).copy(
								Bitmap.Config.ARGB_8888, true);
					else {
						Bundle extras = data.getExtras();
						if (extras != null) {
							bmp = (Bitmap) extras.get("data");
						}
					}
				}
				// 回调intent中没有取到图片时，从拍照文件读取
				if (bmp == null)
					bmp = PicUtils.getBitmapFromFile(new File(sFullFileImageName),
							StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight()).copy(
							Bitmap.Config.ARGB_8888, true);
			} else if (m_paizhaoordaoru == 1) {
				// 导入选择图片后返回处理数据
				List<String> result = data.getStringArrayListExtra("data");
				if (!TextUtils.isEmpty(result.get(0))) {
					bmp = PicUtils.getBitmapFromFile(new File(result.get(0)),
							StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight()).copy(
							Bitmap.Config.ARGB_8888, true);
				}
			}

			// With no bitmap nothing is written and no attachment is recorded.
			if (bmp == null) {
				PublicTools.displayLongToast("导入失败，请重新导入！");
				return;
			}

			// write
			FileOutputStream outputStream = null;
			try {
				File out = new File(sFullFileImageName);
				outputStream = new FileOutputStream(out);
			} catch (final FileNotFoundException e) {
				outputStream = null;
			}
			if (outputStream != null) {
				AttachInfor aitem = new AttachInfor();
				aitem.ID = m_vid;
				aitem.sFilePath = sFullFileImageName;
				aitem.sFileName = sFullFileImageName;
				aitem.sFileType = "1";

				// The scaled bitmap is re-encoded as JPEG at quality 80 over the same path, so the
				// stored file is the scaled copy. A failure to close the stream is ignored.
				boolean result = bmp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
				try {
					outputStream.close();
				} catch (IOException e) {
				}
				// The attachment is recorded and the preview set only when compression succeeded
				// and the file exists. Each success appends a new entry, and entries already in
				// m_attaList are left as they are.
				if (result) {
					if (new File(sFullFileImageName).exists()) {
						PublicTools
								.setImageViewImg(mPageViews.get(pageindex), m_vid, bmp);
						m_attaList.add(aitem);
					}
				}
			}

		} else if (m_vid == R.id.jianzhuwubianma_iv) {
			//调用扫一扫模块，分析信息，导入
			if (resultCode != -1 || data == null)
			{
				PublicTools.displayLongToast("扫描信息失败");
				return ;
			}
            // Decoding the text as ISO-8859-1 recovers its raw bytes, which are then decoded again
            // as UTF-8 or GB2312. The choice rests on isSpecialCharacter applied to the raw
            // string.
            String resultStr = data.getStringExtra("codedContent");
            String GB_Str = "";
            try {
                String UTF_Str = new String(resultStr.getBytes("ISO-8859-1"), "UTF-8");
                boolean is_cN = StringUtils.isChineseCharacter(UTF_Str);
                is_cN = StringUtils.isSpecialCharacter(resultStr);
                if(is_cN == false){

                    GB_Str = new String(resultStr.getBytes("ISO-8859-1"), "GB2312");
                }
                // For w020402 the code field is looked up in the activity's own layout; for
                // w020401 it is on page 0 of the pager.
                if ("w020402".equals(m_workeitem)) {
                    if(is_cN) {
                        PublicTools.setTextViewText(this, R.id.jianzhuwubianma_edit,getLouDongBianMa(UTF_Str));
                    }else{PublicTools.setTextViewText(this, R.id.jianzhuwubianma_edit,getLouDongBianMa(GB_Str));}
                } else if ("w020401".equals(m_workeitem)) {
                    if (is_cN) {
                        PublicTools.setTextViewText(mPageViews.get(0), R.id.jianzhuwubianma_edit,
                                getLouDongBianMa(UTF_Str));
                    } else {PublicTools.setTextViewText(mPageViews.get(0), R.id.jianzhuwubianma_edit,
                            getLouDongBianMa(GB_Str));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
    }
	}

	// 建筑物编码处理
	private String getLouDongBianMa(String sSrc) {
		// Keeps the 13 characters at indices 6 to 18. For example, a 25-character code yields
		// characters 7 to 19. Input shorter than 19 characters throws
		// StringIndexOutOfBoundsException.
		return sSrc.substring(6, 19);
	}

	private void setJieshushijian(String s) {
		PublicTools.setRowDataItemValue(m_rowdatalist, "任务结束时间", s);
	}

	private String getZhaoPianPath(String uri) {
		String sRet = "";
		if (uri == null)
			sRet = "";
		else if (uri.contains("http:"))
			sRet = uri;
		else
			sRet = "file://" + uri;
		return sRet;
	}

	/**
	 * Draws red bold 20px text onto bmp in place, so bmp must be mutable. Landscape or square
	 * images get the text at (20, ntop); portrait images get it along a vertical path offset by
	 * ntop minus the width.
	 */
	private void setTextToBmp(Bitmap bmp, String txt, int ntop) {
		if (bmp == null || txt == null)
			return;
		Canvas canvasTmp = new Canvas(bmp);
		canvasTmp.drawColor(Color.TRANSPARENT);
		Paint p = new Paint(); // 建立画笔
		Typeface font = Typeface.create("宋体", Typeface.BOLD);
		p.setColor(Color.RED);
		p.setTypeface(font); // 设置字体
		/* 设置画笔的字型大小，单位为px */
		p.setTextSize(20);
		/* 使Canvas将要印制的图片于绘图工具bitpaint合并 */
		canvasTmp.drawBitmap(bmp, 0, 0, p);
		/* 在图片的(20, ntop)绘制文字 */
		if (bmp.getWidth() >= bmp.getHeight()) {
			canvasTmp.drawText(txt, 20f, ntop, p);
		} else {
			/* 建立Path资源来存放路线 */
			Path path = new Path();
			/* 设置路线 */
			path.lineTo(0, 500);
			/* 设置文字路线以及偏移量 */
			canvasTmp.drawTextOnPath(txt, path, 20f, ntop - bmp.getWidth(), p);
		}

		/* 保存并恢复画布状态 */
		canvasTmp.save(Canvas.ALL_SAVE_FLAG);
		canvasTmp.restore();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Selections that fire before bStrated is set are ignored, so filling the spinners
		// programmatically does not start requests.
		if (bStrated == true) {
			if (parent.getId() == R.id.wangge_sp) { // 这个是网格专用
				// Grid spinner items are maps; their "liushuihao" value is copied into the edit
				// field.
				String str = (String) ((Map<String, Object>) parent.getItemAtPosition(pos)).get("liushuihao");
				PublicTools.setEditText(mPageViews.get(1), R.id.wangge_sp_edit, str);
			} else if (parent.getId() == R.id.street_sp) {
				// The listener is attached here, so zongguansuo selections only trigger requests
				// after a street has been chosen.
				final Spinner spzongguansuo = (Spinner) mPageViews.get(2).findViewById(R.id.zongguansuo_sp);
				spzongguansuo.setOnItemSelectedListener(this);
				String street = ((TextView) view).getText().toString();
				// The street's position in streetList is reused as the position in the zongguansuo
				// spinner, so both lists must be in the same order. If no street matches, the
				// selection is left unchanged.
				for (int i = 0; i < streetList.size(); i++) {
					if (street.equals(streetList.get(i))) {
						spzongguansuo.setSelection(i, true);
						break;
					}
				}
				// 街道选择后按街道发起请求
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
				cExecutor.setID(10);
				cExecutor.setCallId(10);
				cExecutor.setFormTitle(m_frmTitleResId);
				cExecutor.setJieDao(street);
				cExecutor.setTaskSubmit(false);
				cExecutor.start();
			} else if (parent.getId() == R.id.shequ_sp) {
				// 社区选择后按街道和社区发起请求
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
				// The community request carries the street currently shown on page 1 together with
				// the chosen community.
				cExecutor.setID(11);
				cExecutor.setCallId(11);
				cExecutor.setFormTitle(m_frmTitleResId);
				String shequ = ((TextView) view).getText().toString();
				String street = PublicTools.getSpText(mPageViews.get(1), R.id.street_sp);
				cExecutor.setJieDao(street);
				cExecutor.setSheQu(shequ);
				cExecutor.setTaskSubmit(false);
				cExecutor.start();
			} else if (parent.getId() == R.id.zongguansuo_sp) {
				String sitemvalue = ((TextView) view).getText().toString();
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
				cExecutor.setID(14);
				cExecutor.setCallId(14);
				cExecutor.setFormTitle(m_frmTitleResId);
				cExecutor.setSuoMing(sitemvalue);
				cExecutor.setTaskSubmit(false);
				cExecutor.start();
			} else if (parent.getId() == R.id.zongguanzhan_sp) {
				String sitemvalue = ((TextView) view).getText().toString();
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
				cExecutor.setID(15);
				cExecutor.setCallId(15);
				cExecutor.setFormTitle(m_frmTitleResId);
				cExecutor.setZhanMing(sitemvalue);
				// The station request also carries the zongguansuo currently selected on page 2.
				cExecutor.setSuoMing(PublicTools.getSpText(mPageViews.get(2), R.id.zongguansuo_sp));
				cExecutor.setTaskSubmit(false);
				cExecutor.start();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	// 推送信息响应helper
	public void onTuiSongNotify(TuiSongDataItem item) {
		// For w020002 a non-empty cancel reason is shown, and confirming it ends the task with
		// code 4.
		if ("w020002".equalsIgnoreCase(m_workeitem)) {
			String squxiaoyuanyin = item.getQuXiaoYuanYin();
			if (squxiaoyuanyin != null && !"".equalsIgnoreCase(squxiaoyuanyin)) {
				PublicTools.showMessage(this, squxiaoyuanyin, "取消任务", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						endrenwu(4);
					}
				});
			}
		} else if ("w020112".equalsIgnoreCase(m_workeitem)) {
			String sshenqingquxiaoyuanyin = item.getShenQingQuXiaoYuanYin();
			String sfankuineirong = item.getFanKuiNeiRong();
			String shint = "";
			String smsg = "";
			// The apply-cancel reason takes priority over feedback content. If both are empty the
			// dialog is still shown, with empty title and message.
			if (sshenqingquxiaoyuanyin != null && !"".equalsIgnoreCase(sshenqingquxiaoyuanyin)) {
				smsg = sshenqingquxiaoyuanyin;
				shint = "申请取消任务";
			} else if (sfankuineirong != null && !"".equalsIgnoreCase(sfankuineirong)) {
				smsg = sfankuineirong;
				shint = "反馈内容";
			}
			PublicTools.showMessage(this, smsg, shint, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					refreshData();
				}
			});
		}
	}

	private boolean checkValueNull(String svalue, String sfield) {
		// Returns true when the value is empty, i.e. the check failed, after showing a toast
		// naming sfield. svalue must not be null.
		if (svalue.length() < 1) {
			PublicTools.displayLongToast(String.format("%s不能为空", sfield));
			return true;
		}
		return false;
	}

	private boolean checkValueLength(String svalue, String sfield, int length) {
		// Returns true and shows a toast when the length is anything other than exactly length.
		if (svalue.length() != length) {
			PublicTools.displayLongToast(String.format("请输入正确的%s", sfield));
			return true;
		}
		return false;
	}

	/**
	 * Carries the parameters of one background request. The setters only store values, so every
	 * value must be set before start().
	 */
	class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor {
		private String sParamType;
		private String sParamContex;
		private String liushuihao = "";
		private int zhilingzhuangtai = 0;
		private double curlat;
		private double curlng;
		private boolean bBackTaskSubmit = false;
		private int callThreadType = 0;
		private int tasktype = 0;
		private String workeitem = "";
		private int frmTitleResId;
		private String curPlace = "";
		private String fromplace = "";
		private String imgurl = "";
		private boolean bMap = false;
		private String color = "";
		private String sjiedao = "";
		private String sshequ = "";
		private String sloudongbianma = "";
		private String srenyuanleibie = "";
		private String ssuoming = "";
		private String szhanming = "";
		private String squeryparam = "";
		private String stablename = "";
		private int queryid = 0;

		public GetParamOrSubmitExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			// Runs on the shared ClientKernel kernel with this activity as its owner, reporting to
			// iProc.
			super(ClientKernel.getKernel(), LouDongXinXiActivity.this, iProc, nFlags);
		}

		public void setLouDongBianMa(String value) {
			sloudongbianma = value;
		}

		public void setJieDao(String value) {
			sjiedao = value;
		}

		public void setSheQu(String value) {
			sshequ = value;
		}

		public void setChePaiColor(String value) {
			color = value;
		}

		public void setParamType(String value) {
			sParamType = value;
		}

		public void setParamContex(String value) {
			sParamContex = value;
		}

		public void setHasMap(boolean value) {
			bMap = value;
		}

		public void setImageUrl(String value) {
			imgurl = value;
		}

		public void setCurLng(double value) {
			curlng = value;
		}

		public void setCurLat(double value) {
			curlat = value;
		}

		public void setCurPlace(String value) {
			curPlace = value;
		}

		public void setFromPlace(String value) {
			fromplace = value;
		}

		/**
		 * Only the key "楼栋信息流水号" is recognised; any other key is silently ignored.
		 */
		public void setParam(String key, String value) {
			if ("楼栋信息流水号".equals(key)) {
				liushuihao = value;
			}
		}

		public void setParam(String key, int value) {
			// Only the key "指令状态" is recognised here.
			if ("指令状态".equals(key)) {
				zhilingzhuangtai = value;
			}
		}

		public void setTaskSubmit(boolean value) {
			bBackTaskSubmit = value;
		}

		public void setCallId(int value) {
			callThreadType = value;
		}

		public void setWorkItem(String value) {
			// A null work item keeps the previous value, which defaults to "".
			if (value != null) {
				workeitem = value;
			}
		}

		public void setTaskType(int value) {
			tasktype = value;
		}

		public void setFormTitle(int value) {
			frmTitleResId = value;
		}

		public void setRenYuanLeiBie(String value) {
			srenyuanleibie = value;
		}

		public void setSuoMing(String value) {
			ssuoming = value;
		}

		public void setZhanMing(String value) {
			szhanming = value;
		}

		public void setQueryId(int value) {
			queryid = value;
		}

		public void setQueryParam(String value) {
			squeryparam = value;
		}

		public void setQueryTableName(String value) {
			stablename = value;
		}

	}

	private DisplayImageOptions options;

	private DisplayImageOptions getOptions() {
		// Built once on first use and then shared. An empty URI shows the building icon, and
		// RGB_565 uses half the memory per pixel of ARGB_8888.
		if (options == null) {
			options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.c040_loudongicon)
					.showImageOnFail(R.drawable.error_url).cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
					.resetViewBeforeLoading(true).build();
		}
		return options;
	}
}
