package welnonor.com.gktapp.w020400_firemanage;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.RowDataItem;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.PublicTools;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows building info and its inspection items on paged views, and builds the submission for the
 * check result.
 */
public class LouDongXinXiXiangQingMainActivity extends BPowerRPCActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * 页面视图：第0页为楼栋信息，之后每页对应一个巡检项
	 */
	private ArrayList<View> mPageViews;

	private List<RowDataItem> m_rowdatalist;
	// **************下面的是巡查结果*********//
	/**
	 * 作用：保存检查项明细信息
	 */
	private List<JianChaXiangMuMingXiInfor> m_jianchaxiangmingxiitems = new ArrayList<JianChaXiangMuMingXiInfor>();
	
	/**
	 * 楼栋巡检项的Adapter
	 */
	private LouDongXinXiXiangQingItemAdpter m_loudongxinxiitemAdapter;
	
	/**
	 * 作用：生成巡查参数(巡查结果)
	 * @return
	 */
	private String genParams_jianchaxiangxinxi() { 
		StringBuffer sParams = new StringBuffer();
		sParams.append("<消防纳管任务检查表>");
		sParams.append("<数据项>");
		// 检查人id 
		sParams.append(PublicTools.genParam("检查人ID",
				ClientKernel.getKernel().getUserNum()));
		// 检查人
		sParams.append(PublicTools.genParam("检查人",
				ClientKernel.getKernel().getUserName()));
		// 检查时间
		sParams.append(PublicTools.genParam("检查时间",
				PublicTools.getServerTime()));
		//任务明细流水号
		String strtmp=PublicTools.getRowDataItemValue(m_rowdatalist,
				"任务明细流水号");
		sParams.append(PublicTools.genParam("任务明细流水号",strtmp));
		// 建筑物编码
		strtmp=PublicTools.getRowDataItemValue(
				m_rowdatalist, "建筑物编码");
		sParams.append(PublicTools.genParam("建筑物编码",strtmp)); 
		// 描述
		strtmp=PublicTools.getTextViewText(mPageViews.get(0), R.id.miaoshu_edit);
		sParams.append(PublicTools.genParam("描述",strtmp));
		// 是否合格
		String sshifouhege=PublicTools.getSpText(mPageViews.get(0), R.id.reason_sp);
		// Any selection other than exactly "合格", including an empty one, is sent as "0".
		if("合格".equals(sshifouhege))
			sshifouhege="1";
		else
			sshifouhege="0";
		sParams.append(PublicTools.genParam("是否合格",sshifouhege));
		// 签名
		strtmp=PublicTools.getTextViewText(mPageViews.get(0), R.id.txt_loudongqianmingzhaopian_iv);
		sParams.append(PublicTools.genParam("签名",strtmp));
		
		//环节
		strtmp=PublicTools.getRowDataItemValue(m_rowdatalist,
				"下一环节");
		// The row's "下一环节" becomes the stage of this check, and it is also sent below as the
		// current stage.
		sParams.append(PublicTools.genParam("检查环节",strtmp));
		
		sParams.append("</数据项>");
		sParams.append("</消防纳管任务检查表>");
		
		sParams.append("<消防纳管任务明细>");
		sParams.append("<数据项>");
		//下一环节处理期限
		strtmp=PublicTools.getDateTime(PublicTools.getDateAfter(PublicTools.getServerTime_Date(),7));
		sParams.append(PublicTools.genParam("下一环节处理期限",strtmp));
		//当前环节
		String sdangqianhuanjie=PublicTools.getRowDataItemValue(m_rowdatalist, "下一环节");
		sParams.append(PublicTools.genParam("当前环节",sdangqianhuanjie));	
		
		//下一环节
		String sxiayihuanjie=getXiaYiHuanJie(sdangqianhuanjie,sshifouhege);
		sParams.append(PublicTools.genParam("下一环节",sxiayihuanjie));	
		
		
		sParams.append("</数据项>");
		sParams.append("</消防纳管任务明细>");
		sParams.append("<消防纳管任务检查表项目>");
		

		//全部巡查项内容的结果数量
		int icount_mingxi=m_loudongxinxiitemAdapter.getCount();
		for(int i=0;i<icount_mingxi;i++){
			//保存父节信息至item
			JianChaXiangMuMingXiInfor itemfu=new JianChaXiangMuMingXiInfor();
			// The item's hidden field value holds the parent's row data: serials, building code
			// and content.
			List<RowDataItem> rowdatalistfu = PublicTools.initRowDataItemList(m_loudongxinxiitemAdapter.getItem(i).getFieldHideValue());
			itemfu.setJianChaXiangLiuShuiHao(PublicTools.getRowDataItemValue(rowdatalistfu, "检查项流水号") );
			itemfu.setJianChaBiaoLiuShuiHao(PublicTools.getRowDataItemValue(rowdatalistfu, "检查表流水号") );
			itemfu.setJianChaXiangMingCheng(PublicTools.getRowDataItemValue(rowdatalistfu, "检查项内容") );
			itemfu.setJianZhuWuBianMa(PublicTools.getRowDataItemValue(rowdatalistfu, "建筑物编码") );
			itemfu.setRenWuMingXiLiuShuiHao(PublicTools.getRowDataItemValue(rowdatalistfu, "任务明细流水号") );
			
			//把子item保存至List中
			//循环4个子项
			boolean ishege=true;
			//循环未跳过的子项
            for(int j=0;j<4;j++){
            	int ijianchaxiangliushuihao=0;
            	int ihidevalues=0;
            	int iresult=0;
            	int iiv1=0;
            	int iiv2=0;
            	int iiv3=0;
            	switch(j){
            		case 0:
            			ijianchaxiangliushuihao=R.id.question1;
            			ihidevalues=R.id.txt_question1_hidevalues;
            			iresult=R.id.question1_result;
            			iiv1=R.id.txt_question1_iv1;
            			iiv2=R.id.txt_question1_iv2;
            			iiv3=R.id.txt_question1_iv3;
            			break;
            		case 1:
            			ijianchaxiangliushuihao=R.id.question2;
            			ihidevalues=R.id.txt_question2_hidevalues;
            			iresult=R.id.question2_result;
            			iiv1=R.id.txt_question2_iv1;
            			iiv2=R.id.txt_question2_iv2;
            			iiv3=R.id.txt_question2_iv3;
            			break;
            		case 2:
            			ijianchaxiangliushuihao=R.id.question3;
            			ihidevalues=R.id.txt_question3_hidevalues;
            			iresult=R.id.question3_result;
            			iiv1=R.id.txt_question3_iv1;
            			iiv2=R.id.txt_question3_iv2;
            			iiv3=R.id.txt_question3_iv3;
            			break;
            		case 3:
            			ijianchaxiangliushuihao=R.id.question4;
            			ihidevalues=R.id.txt_question4_hidevalues;
            			iresult=R.id.question4_result;
            			iiv1=R.id.txt_question4_iv1;
            			iiv2=R.id.txt_question4_iv2;
            			iiv3=R.id.txt_question4_iv3;
            			break;
            	}
            	//获取子项是否有数据，通过判断是否可见
            	int isvisible=((TextView)mPageViews.get(i+1).findViewById(ijianchaxiangliushuihao)).getVisibility();
            	
            	//可见则保存检查项明细信息
            	if(isvisible==View.VISIBLE){
					//新建一个子项的检查明细表的item
            		JianChaXiangMuMingXiInfor item = new JianChaXiangMuMingXiInfor();
		    		item.setJianChaBiaoLiuShuiHao(PublicTools.getRowDataItemValue(rowdatalistfu,
		    				"检查表流水号"));
		    		item.setJianZhuWuBianMa(PublicTools.getRowDataItemValue(rowdatalistfu,
		    				"建筑物编码"));
		    		item.setRenWuMingXiLiuShuiHao(PublicTools.getRowDataItemValue(rowdatalistfu,
		    				"任务明细流水号"));
		    		
		    		//从子项中获取全部信息，并保存至子项
		    		List<RowDataItem> rowdatalist = PublicTools.initRowDataItemList(PublicTools.getTextViewText(
		    				mPageViews.get(i+1), ihidevalues));
		    		item.setJianChaXiangLiuShuiHao(PublicTools.getRowDataItemValue(rowdatalist,
		    				"检查项流水号"));
		    		item.setJianChaXiangMingCheng(PublicTools.getRowDataItemValue(rowdatalist,
		    				"检查项内容"));
		    		sshifouhege=PublicTools.getTextViewText(mPageViews.get(i+1),iresult);
		    		//保存子项是否合格的值
		    		if(sshifouhege.startsWith("合格")){
		    			item.setShiFouHeGe("1");
		    			if(ishege)
		    				ishege=true;
		    		}
		    		else{
		    			item.setShiFouHeGe("0");
		    			ishege=false;
		    		}		         
		    		item.setZhaoPian1(PublicTools.getTextViewText(
		    				mPageViews.get(i+1), iiv1));
		    		item.setZhaoPian2(PublicTools.getTextViewText(
		    				mPageViews.get(i+1), iiv2));
		    		item.setZhaoPian3(PublicTools.getTextViewText(
		    				mPageViews.get(i+1), iiv3));
		    		item.setMiaoShu(PublicTools.getTextViewText(mPageViews.get(i+1), R.id.xuncha_miaoshu_tv));  
		    		item.setJianChaXiangFuLiuShuiHao(PublicTools.getRowDataItemValue(
		    				rowdatalist, "父流水号"));
		    		//新建item并保存至列表中
		    		m_jianchaxiangmingxiitems.add(item);
            	}
            }
            //检查子项是否有不合格项：若是有一个不合格项 则是否合格为否
            if(ishege)
            	itemfu.setShiFouHeGe("1");
            else
            	itemfu.setShiFouHeGe("0");
            
            itemfu.setJianChaXiangLiuShuiHao(PublicTools.getRowDataItemValue(rowdatalistfu, "检查项流水号") );
            itemfu.setJianChaXiangMingCheng(PublicTools.getRowDataItemValue(rowdatalistfu, "检查项内容") );
            itemfu.setJianChaXiangFuLiuShuiHao(PublicTools.getRowDataItemValue(rowdatalistfu, "父流水号"));
            itemfu.setMiaoShu(PublicTools.getTextViewText(mPageViews.get(i+1), R.id.xuncha_miaoshu_tv));  
       	    // The parent row is added after its own children, so the output lists each item's
       	    // children before their parent.
       	    m_jianchaxiangmingxiitems.add(itemfu);
		}
		
		//********保存所有子项内容
		
		//获取子项内容的数量大小
		int icount_mingxi1=m_jianchaxiangmingxiitems.size();
		//循环添加巡查项的xml格式
		for(int i=0;i<icount_mingxi1;i++){
			JianChaXiangMuMingXiInfor item= m_jianchaxiangmingxiitems.get(i);
			sParams.append("<数据项>");
			sParams.append(PublicTools.genParam("检查项父流水号",
					item.getJianChaXiangFuLiuShuiHao()));
			sParams.append(PublicTools.genParam("检查项流水号",
					item.getJianChaXiangLiuShuiHao()));
			sParams.append(PublicTools.genParam("检查项名称", 
					item.getJianChaXiangMingCheng()));
			sParams.append(PublicTools.genParam("检查表流水号",
					item.getJianChaBiaoLiuShuiHao()));
			sParams.append(PublicTools.genParam("建筑物编码",
					item.getJianZhuWuBianMa()));
			sParams.append(PublicTools.genParam("任务明细流水号",
					item.getRenWuMingXiLiuShuiHao()));
			sParams.append(PublicTools.genParam("是否合格",
					item.getShiFouHeGe()));
			sParams.append(PublicTools.genParam("照片1",
					item.getZhaoPian1()));
			sParams.append(PublicTools.genParam("照片2",
					item.getZhaoPian2()));
			sParams.append(PublicTools.genParam("照片3",
					item.getZhaoPian3()));
			sParams.append(PublicTools.genParam("描述",
					item.getMiaoShu()));
			sParams.append("</数据项>");
		}
		sParams.append("</消防纳管任务检查表项目>");
		return sParams.toString();
	}
	/**
	  * 作用：根据当前环节和是否合格获取下一环节
	  * @param sdangqianhuanjie 当前环节
	  * @param sshifouhege "1"表示合格
	  * @return
	  */
	  private String getXiaYiHuanJie(String sdangqianhuanjie,String sshifouhege){
		  // Stays "0" when the check failed and the current stage is null or outside "0" to "8".
		  String sxiayihuanjie="0";
		  // A pass always jumps straight to "9". A fail moves one stage on, except that "0" and
		  // "1" both go to "2". For example, current "3" with a fail gives "4", and "8" gives "9".
		  if("1".equals(sshifouhege))//合格
			  sxiayihuanjie="9";
		  else  if("0".equals(sdangqianhuanjie))
			  sxiayihuanjie="2";
		  else  if("1".equals(sdangqianhuanjie))
			  sxiayihuanjie="2";
		  else  if("2".equals(sdangqianhuanjie))
			  sxiayihuanjie="3";
		  else  if("3".equals(sdangqianhuanjie))
			  sxiayihuanjie="4";
		  else  if("4".equals(sdangqianhuanjie))
			  sxiayihuanjie="5";
		  else  if("5".equals(sdangqianhuanjie))
			  sxiayihuanjie="6";
		  else  if("6".equals(sdangqianhuanjie))
			  sxiayihuanjie="7";
		  else  if("7".equals(sdangqianhuanjie))
			  sxiayihuanjie="8";
		  else  if("8".equals(sdangqianhuanjie))
			  sxiayihuanjie="9";
		  
		  return sxiayihuanjie;
	  }
	  
	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
			int nArg1, int nArg2) {
		Message msgdata = new Message();
		// Remote results come in offset by 100 and are shifted back before reaching the GUI
		// handler. For example, nWhat 105 arrives there as 5.
		msgdata.what = nWhat - 100;
		msgdata.arg1 = nArg1;
		msgdata.arg2 = nArg2;
		msgdata.obj = cObj;
		this.handleGui(msgdata);
	}

}
