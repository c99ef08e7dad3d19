/*
 * Builds a data-entry screen inside a fragment from an XML description that a subclass supplies.
 * onActivityCreated first calls the subclass's inits, then parses the XML into a CollectionTable.
 * It can merge local records and sample photos passed in the arguments bundle, then hands the
 * table to a CaiJiHolder, whose content view is added under base_main_content. Subclasses provide
 * the XML stream, the conversion of stored data into items, the result type and submit. AfterInits
 * runs once the view is attached, and every getter that goes through caiJiHolder needs
 * onActivityCreated to have finished first.
 */
package welnonor.com.gktapp.common.collection.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.caiji.bean.Example;
import welnonor.com.gktapp.common.collection.CaiJiHolder;
import welnonor.com.gktapp.common.collection.Constant;
import welnonor.com.gktapp.common.collection.bean.BasicItem;
import welnonor.com.gktapp.common.collection.bean.CollectionTable;
import welnonor.com.gktapp.common.collection.handler.CaiJiHandler;
import welnonor.com.gktapp.common.collection.handler.PhotoHandler;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;

import java.io.InputStream;
import java.util.List;

/**
 * 基类:</br> 创建数据录入fragment，添加到当前布局</br>
 */
public abstract class BaseCaijiFragment extends Fragment {
	// 根据指定的xml文件或者现有的数据来初始化数据录入的界面
	private CollectionTable table;
	/**
	 * Null until onActivityCreated creates it; getConstant, getItemView, showBottomBar and
	 * onActivityResult dereference it directly.
	 */
	private CaiJiHolder caiJiHolder;
	/**
	 * Set in onCreateView; the holder's content view is added into it after a successful setup.
	 */
	RelativeLayout content;
	public static final String XMLPATH = "xmlpath";//xml路径 key
	/**
	 * The string under this key is handed to getLocalDatas, which turns it into items.
	 */
	public static final String SHOWDATAS = "datas";//数据的xml key
	/**
	 * The value under this key is read as a serializable List of Example.
	 */
	public static final String EXAMPLEPHOTO = "examplePhoto";//示例图片的key
	/**
	 * @return the caiJiHolder
	 */
	public CaiJiHolder getCaiJiHolder() {
		return caiJiHolder;
	}
	
	
	
	/**
	 * @return the table
	 */
	public CollectionTable getTable() {
		return table;
	}



	public Constant getConstant() {
		return caiJiHolder.getConstant();
	}

	/**
	 * 
	 * @Title: AfterInits
	 * @Description: cjframgnet对象初始化创建完成之后在调用方法
	 */
	protected abstract void AfterInits();

	/**
	 * 在onActivityCreated方法中最先调用
	 * 
	 * @Title: inits
	 * @Description: 自定义配置了，内部方法对该值引用。
	 */
	protected abstract void inits();

	/**
	 * 返回数据录入界面的xml输入流，由子类实现
	 * 
	 * @Title: getXmlParam
	 * @return xml输入流
	 */
	protected abstract InputStream getXmlParam();

	/**
	 * @return 返回本地数据库的数据，由子类实现。打开界面时候，首先获取本地数据库的数据，转成BeanList,如果没有则传null返回
	 * 
	 */
	protected abstract List<BasicItem> getLocalDatas(String data);

	/**
	 * @return 返回录入结果的方式
	 * */
	protected abstract int getResultType();
	/**
	 * 提交方法返回结果至activity
	 * @param v 当前view
	 * @param datas 属性与属性值集合
	 */
	public abstract void submit(View v,String datas);
 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only requests made with ONLYREAD_UI, the code PhotoHandler uses when it starts the photo
		// screen from this fragment, are forwarded; the handler checks the result code itself.
		if (caiJiHolder.getPhotoHandler() != null && requestCode==PhotoHandler.ONLYREAD_UI) {
			caiJiHolder.getPhotoHandler().handleResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_caiji,null);
		content = (RelativeLayout) view.findViewById(R.id.base_main_content);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {

		// Runs before getXmlParam, so any configuration the subclass sets here is ready when the
		// XML stream is requested.
		inits();
		try {
			InputStream input = getXmlParam();
			table = CaiJiHandler.iniXml2Object(input);//表实体
			caiJiHolder = new CaiJiHolder(getActivity(), this);
			if (getArguments()!=null){
				String paramStr =getArguments().getString(SHOWDATAS);
				// Merging needs a non-empty data string and a parsed table with a basic group;
				// otherwise only the XML items are shown.
				if (!TextUtils.isEmpty(paramStr)&&table!=null&&table.getBasicGroup()!=null){
					List<BasicItem> tempList=getLocalDatas(paramStr);
					//param不为空继续 添加本地数据时候表实体和本地数据都不为空
					if (tempList!=null){
						// Boolean.parseBoolean gives true only for "true" in any letter case; null
						// or any other text gives false. With XML items [A,B] and local items [X],
						// "true" yields [A,B,X], anything else yields [X,A,B].
						boolean isTop=Boolean.parseBoolean(table.getBasicGroup().getIsTop());
						if (isTop){
							table.getBasicGroup().getbItems().addAll(tempList);
						}else {
							table.getBasicGroup().getbItems().addAll(0,tempList);
						}

					}
				}

				//设置样文datas
				List<Example> examplePhotoList= (List<Example>) getArguments().getSerializable(EXAMPLEPHOTO);
				if (examplePhotoList!=null) {
					caiJiHolder.setExampleList(examplePhotoList);
				}
			}
			// The table is handed over after the merge, so the holder builds its view with the
			// local items included.
			caiJiHolder.setData(table);//初始化数据
			caiJiHolder.setResultType(getResultType());
		} catch (Exception e) {
			// A failure anywhere above is shown and logged, and the view setup below is skipped.
			PublicTools.displayToast(getActivity(), e.toString());
			LogUtil.d(getClass().getSimpleName(), e.toString());
			// super.onActivityCreated must still be called on this early-return path, since the
			// support Fragment throws if a subclass skips it.
			super.onActivityCreated(savedInstanceState);
			return;
		}
		table.getTableName();
			// Makes the holder's view fill the content layout in both directions.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			caiJiHolder.getContentView().setLayoutParams(params);
			content.addView(caiJiHolder.getContentView());
		// Shown by default; because AfterInits runs afterwards, a subclass can hide the bar there.
		showBottomBar(true);

		AfterInits();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 是否允许导入拍照
	 * @param enableImport
     */
	protected void setEnableImport(boolean enableImport){
		// Has no effect if called before the holder exists or when the form has no photo handler.
		if (caiJiHolder!=null&&caiJiHolder.getPhotoHandler()!=null){
			caiJiHolder.getPhotoHandler().setEnableImport(enableImport);
		}
	}
	/**
	 * 根据输入的id对应fragment相应的view</br>
	 * 
	 * @param viewID
	 * @return view
	 */
	public View getItemView(int viewID) {
		View view = (View) caiJiHolder.getConstant().getViewMap().get(viewID);
		return view;
	}

	protected void showBottomBar(boolean show){
		caiJiHolder.showBottomBar(show);
	}

}
