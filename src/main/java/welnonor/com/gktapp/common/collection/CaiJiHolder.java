/*
 * Builds a data-collection form from a CollectionTable and returns what the user entered.
 * refreshView stores the button row limit and calls updateUi, which rebuilds the photo,
 * basic-info, GPS, example and button sections inside content_llt and btn_group. Each input view
 * that Constant creates is registered in its view map under ids counting up from 1, and
 * updateBasicContent copies them back into the BasicItems by position. Buttons dispatch by
 * reflection: onClick calls the public method named by the button's call type on the fragment if
 * one was given, otherwise on the context. For "submit", it serialises the data as XML or JSON and
 * runs checkDatas before calling that method.
 */
package welnonor.com.gktapp.common.collection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.caiji.C031_caiji_example;
import welnonor.com.gktapp.caiji.bean.Example;
import welnonor.com.gktapp.common.collection.bean.BasicGroup;
import welnonor.com.gktapp.common.collection.bean.BasicItem;
import welnonor.com.gktapp.common.collection.bean.BtnGroup;
import welnonor.com.gktapp.common.collection.bean.BtnItem;
import welnonor.com.gktapp.common.collection.bean.CollectionTable;
import welnonor.com.gktapp.common.collection.bean.ExampleGroup;
import welnonor.com.gktapp.common.collection.bean.GpsGroup;
import welnonor.com.gktapp.common.collection.bean.GpsItem;
import welnonor.com.gktapp.common.collection.bean.PhotoGroup;
import welnonor.com.gktapp.common.collection.bean.PhotoItem;
import welnonor.com.gktapp.common.collection.handler.PhotoHandler;
import welnonor.com.gktapp.common.utils.XMLUtils;
import welnonor.com.gktapp.customui.ListViewForScrollView;
import welnonor.com.gktapp.framework.common.ViewUtils;
import welnonor.com.gktapp.lib.DensityUtil;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder whose data is a CollectionTable; it handles clicks for every generated form button
 * itself.
 */
public class CaiJiHolder extends BaseHolder<CollectionTable, String> implements
		OnClickListener {
	private static final int TEXTCOLOR_BTN = Color.WHITE;
	private static final int TEXTSIZE_BTN = 16;
	private static final int BACKGROUND_BTN = R.drawable.jybluebtntor;
	//配置结果结构化类型
	public static final int XMLTYPE=0x00;
	public static final int JSONTYPE=0x01;
	//子组件
	private CollectionTable table;
	private ScrollView scroll_view;
	private LinearLayout content_llt;
	private LinearLayout basic_content;
	private BasicGroup bGroup;
	private List<BasicItem> bItems;
	private RelativeLayout gps_title;
	private RelativeLayout gps_content_rlt;
	private ListViewForScrollView gps_caiji_lv;
	private TextView gps_title_tv;
	private TextView example_title_tv;
	private LinearLayout example_photo_llt;
	private GpsGroup gGroup;
	private GpsItem gpsItem;
	private ExampleGroup eGroup;
	private PhotoGroup pGroup;
	private PhotoHandler photoHandler;
	/**
	 * Format used by onClick when a submit button is pressed; XMLTYPE unless setResultType changes
	 * it.
	 */
	private int resultType=XMLTYPE; //结果类型
	//util
	private LinearLayout lyt;
	private PopupWindow pw;
	private Fragment fragment;
	/**
	 * Number of button slots in the bottom bar, taken from the table's button group in
	 * refreshView. If a table has no button group, the previous value (initially 0) is kept.
	 */
	private int limitCount;
	/**
	 * Screen size read once in init; Max_X sets the width of the "more" popup.
	 */
	private int Max_X, Max_Y;// 手机屏幕x,y的最大值
	private Constant constant;
	private List<String> photoCaiJi = new ArrayList<String>();
	private List<Example> exampleList;
	private LinearLayout btn_group;
	private LinearLayout mLinearLayout;


	/**
	 * 图片显示配置
	 */
	private DisplayImageOptions options;


	/**
	 * Builds the image options on first use and then reuses the same instance. They cache in
	 * memory and on disk, scale exactly to the view, decode as RGB_565, round corners with radius
	 * 20, and show error_url for an empty URI or a failed load.
	 */
	public DisplayImageOptions getOptions(){
		if(options==null) {
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.error_url)
					.showImageOnFail(R.drawable.error_url)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY)     //imageScaleType是个很好的属性，避免图片大的时候OOM发生
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.resetViewBeforeLoading(true)
					.displayer(new RoundedBitmapDisplayer(20))
					.build();
		}
		return options;
	}

	
	public CollectionTable getTable(){
		return table;
	}
	
	public List<Example> getExampleList() {
		return exampleList;
	}

	public void setExampleList(List<Example> exampleList) {
		this.exampleList = exampleList;
	}

	public int getResultType() {
		return resultType;
	}
	public void setResultType(int resultType) {
		this.resultType = resultType;
	}
	public Constant getConstant(){
		return constant;
	}
	public PhotoHandler getPhotoHandler() {
		return photoHandler;
	}
	public Fragment getFragment() {
		return fragment;
	}
	/**
	 * The context is cast to Activity, so a non-Activity context throws ClassCastException here.
	 */
	public CaiJiHolder(Context context) {
		super(context);
		init((Activity) context);
	}
	/**
	 * When a fragment is given, it becomes the target for reflective button calls, autofill
	 * callbacks and starting the example activity, in place of the context.
	 */
	public CaiJiHolder(Context context,Fragment fragment) {
		super(context);
		init((Activity) context);
		this.fragment=fragment;
	}
	/**
	 * Records the screen width and height and creates the Constant helper bound to this holder.
	 * Constant keeps the view map shared with updateUi and updateBasicContent.
	 */
	private void init(Activity act) {
		Display My_Display = act.getWindow().getWindowManager()
				.getDefaultDisplay();
		Max_X = My_Display.getWidth();
		Max_Y = My_Display.getHeight();
		constant=new Constant(this);
	}

	/**
	 * Inflates the container layout and keeps the scroll view, content area and button bar.
	 * updateUi clears and fills content_llt and btn_group, so it needs these fields set.
	 */
	@Override
	public View initView() {
		View view = View.inflate(getContext(), R.layout.common_caiji_main_lb,
				null);
		scroll_view = (ScrollView) view.findViewById(R.id.c030_scroll_view);
		content_llt = (LinearLayout) view.findViewById(R.id.content_llt);
		btn_group = (LinearLayout) view.findViewById(R.id.btn_group);
		return view;
	}
	public void showBottomBar(boolean display){
		if(display){
			btn_group.setVisibility(View.VISIBLE);
		}else{
			btn_group.setVisibility(View.GONE);
		}
	}
	/**
	 * The argument is read only for the button limit; the table that is drawn comes from
	 * getData().
	 */
	@Override
	public void refreshView(CollectionTable collectionTable) {
		if (collectionTable.getBtnGroup()!=null) {
			limitCount = collectionTable.getBtnGroup().getRowLimitCount();
		}
		table = this.getData();
		updateUi();
		
	}
	/**
	 *according to the  table to refresh ui
	 */
	private void updateUi() {
		// Clearing the map and restarting ids at 1 makes the inputs created in this rebuild take
		// ids 1..n in creation order, which is what updateBasicContent reads.
		if (constant!=null) {
			constant.getViewMap().clear();
			constant.setViewId(1);
		}//初始化一些值
		DensityUtil.dip2px(getContext(), 10);
		content_llt.removeAllViews();
		btn_group.removeAllViews();		
		// 同步照片控件
		pGroup = table.getPhotoGroup();
		// Photo section: a PhotoHandler takes the photo items and the save path, is given the
		// fragment so results can route through it, and refreshes its thumbnails after the widget
		// is attached.
		if (pGroup != null) {
			List<PhotoItem> pItems = pGroup.getpItems();
			if (pItems != null && !pItems.isEmpty()) {
				for (int i = 0; i < pItems.size(); i++) {
					if (pItems.get(i).isCompulsory()) {
						photoCaiJi.add(pItems.get(i).getPhotoName());
					}
				}
			}
			LinearLayout common_photo_widget = Constant.inflateByRes(
					getContext(), R.layout.common_photo_widget);
			TextView photoTitleTv = (TextView) common_photo_widget
					.findViewById(R.id.photo_title_tv);
			RelativeLayout photo_content = (RelativeLayout) common_photo_widget
					.findViewById(R.id.photo_content);
			photoHandler = new PhotoHandler(getContext(),this,
					photo_content, pGroup.getpItems());
			if(fragment!=null){
				photoHandler.setFragment(fragment);
			}
			photoHandler.setSavePath(pGroup.getSavePath());
			addView(0, content_llt, common_photo_widget);
			photoHandler.updatePhoto();
		}
		// 同步基本信息控件
		bGroup = table.getBasicGroup();
		if (bGroup != null) {
			Boolean isDetailBasic = Boolean.parseBoolean(bGroup.getShrink());
			LinearLayout common_basic_widget = Constant.inflateByRes(
					getContext(), R.layout.common_basic_widget);
			RelativeLayout basic_title = (RelativeLayout) common_basic_widget
					.findViewById(R.id.basic_title);
			basic_content = (LinearLayout) common_basic_widget
					.findViewById(R.id.basic_content);
			final ImageView arrow_right_down_basic = (ImageView) common_basic_widget
					.findViewById(R.id.arrow_right_down_basic);
			// This listener keeps its own expanded flag, starting at true. The first tap sets it
			// to false, rotates the arrow with arrow_rotate_1 and hides the rows; the next tap
			// reverses that.
			basic_title.setOnClickListener(new OnClickListener() {
				private boolean isDetailBasic = true;

				@Override
				public void onClick(View v) {
					isDetailBasic = !isDetailBasic;
					if (isDetailBasic == true) {
						arrow_right_down_basic.startAnimation(AnimationUtils
								.loadAnimation(getContext(),
										R.anim.arrow_rotate_0));
						basic_content.setVisibility(View.VISIBLE);
					} else {
						arrow_right_down_basic.startAnimation(AnimationUtils
								.loadAnimation(getContext(),
										R.anim.arrow_rotate_1));
						basic_content.setVisibility(View.GONE);
					}
				}
			});
			bItems = bGroup.getbItems();
			boolean addFill=false;
			// For each basic item, a map from field name to value is built by calling the matching
			// getter, and Constant turns that map into one form row.
			for (int i = 0; i < bItems.size(); i++) {
				BasicItem bItem = bItems.get(i);
				Map<String, Object> params = new HashMap<String, Object>();
				// Only fields declared directly on the item's class are read. The getter name is
				// the field name with its first letter capitalised after "get", for example
				// showName becomes getShowName. A field with no such public method throws inside
				// the try and is left out because value stays null.
				Field[] fields = bItem.getClass().getDeclaredFields();
				for (Field field : fields) {
					String startM = "";
					Object value = null;
					String name = field.getName();
					// 生成get方法的参数
					String startLetter = name.substring(0, 1);// 属性名的首字母
					String otherLetter = name.substring(1);// 属性名首字母后的字符
					startM = startLetter.toUpperCase() + otherLetter;
					// 生成get方法名
					startM = "get" + startM;
					Method m = null;
					try {
						m = bItem.getClass().getMethod(startM);
						// 获取值
						value = m.invoke(bItem);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (value!=null) {
						params.put(name, value);
						// A row gets an autofill callback only when its autofill value passes
						// Constant.isValid. The value is cast to String outside the try, so any
						// other type throws.
						if("autofill".equalsIgnoreCase(name)&&Constant.isValid((String)value)){
							addFill=true;
						}
					}
				}
				RelativeLayout rlt ;
				if (addFill) {
					rlt = constant.iniRelativeLayout(
							getContext(), params, new Constant.iniViewCallBack() {
						@Override
						public void autoFill(View view,Integer viewID, String methodString){
							Method m;
							try {
								if (getFragment()!=null) {
									m = getFragment().getClass().getMethod(methodString, View.class,int.class);
									m.invoke(getFragment(), view,viewID);
								}else{
									m = getContext().getClass().getMethod(methodString, View.class,int.class);
									m.invoke(getContext(), view,viewID);
								}
							} catch (Exception e) {
								LogUtil.d(getClass().getSimpleName(), e.toString());
							}							
						}
					});	
				}else {
					rlt = constant.iniRelativeLayout(getContext(), params,null);
				}
				// Reset so the next item's callback depends only on its own autofill field.
				addFill=false;
				// Each row is followed by a divider, so in basic_content row i sits at child index
				// 2*i. checkDatas locates rows that way.
				addView(0, basic_content, rlt, 0);
			}
			content_llt.addView(common_basic_widget);
		}
		// 同步GPS 采集控件
		gGroup = table.getGpsGroup();
		// GPS section: its widget is inflated and appended, and its title click listener does
		// nothing.
		if (gGroup != null) {
			List<GpsItem> gList = gGroup.getGpsList();
			LinearLayout common_gps_widget = Constant.inflateByRes(
					getContext(), R.layout.common_gps_widget);
			gps_title = (RelativeLayout) common_gps_widget
					.findViewById(R.id.gps_title);			
			gps_content_rlt = (RelativeLayout) common_gps_widget
					.findViewById(R.id.gps_content_rlt);
			gps_caiji_lv = (ListViewForScrollView) common_gps_widget
					.findViewById(R.id.gps_caiji_lv);
			final ImageView arrowRightDownGps = (ImageView) common_gps_widget
					.findViewById(R.id.arrow_right_down_gps);
			gps_title_tv = (TextView) common_gps_widget
					.findViewById(R.id.gps_title_tv);
			
			content_llt.addView(common_gps_widget);
			
			gps_title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});
		}
		// 同步范例控件
		eGroup = table.geteGroup();
		if (eGroup != null) {
			LinearLayout common_example_widget = Constant.inflateByRes(
					getContext(), R.layout.common_example_widget);
			example_title_tv = (TextView) common_example_widget
					.findViewById(R.id.example_title);
			example_photo_llt = (LinearLayout) common_example_widget
					.findViewById(R.id.example_photo_llt);
			example_title_tv.setText(eGroup.getShowName());
			// Tapping the thumbnail strip opens C031_caiji_example with exampleList under the
			// "example" extra. The cast needs the list to be Serializable, which ArrayList is.
			example_photo_llt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getContext(), C031_caiji_example.class);
					intent.putExtra("example", (Serializable)exampleList);
					if (fragment!=null) {
						fragment.startActivity(intent);
					}else{
						getContext().startActivity(intent);
					}					
				}
			});
			content_llt.addView(common_example_widget);

			// Thumbnails come from exampleList as it is at this moment, so setExampleList must be
			// called before the refresh for them to appear.
			this.initExamplePhotoBar();
		}
		// 同步按钮组
		BtnGroup btnGroup = table.getBtnGroup();
		// Buttons are built only when the table has a button group with at least one item.
		if (btnGroup != null) {
			List<BtnItem> btnItems = btnGroup.getBtnItems();
			if (!btnItems.isEmpty()) {
				iniButton(btnItems);
			}
		}
	}
	/**
	 * 初始化范例图片栏
	 */
	private void initExamplePhotoBar() {
		// Adds one 40dp square, center-cropped thumbnail per example, with an 8px left margin, and
		// loads each URL through the shared ImageLoader with the cached options.
		if (exampleList != null && exampleList.size() > 0) {
			example_photo_llt.removeAllViews();
			int imgParams= DensityUtil.dip2px(getContext(), 40);
			for (int i = 0; i < exampleList.size(); i++) {
				Example example = exampleList.get(i);
				
				ImageView iv = new ImageView(getContext());						
				  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgParams,imgParams);
				  params.leftMargin=8;
			        iv.setLayoutParams(params); 
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				ImageLoader.getInstance().displayImage(example.getUrl(), iv,getOptions());
				
				example_photo_llt.addView(iv);
			}
		}
	}

	/**
	 * When there are more items than slots, the bar shows items 0..limitCount-2 and a last "更多"
	 * button; that button opens a popup holding items limitCount-1 to the end. Example: 6 items
	 * with a limit of 4 put items 0-2 plus "更多" in the bar and items 3-5 in the popup. Otherwise
	 * every item gets an equal-weight slot in the bar.
	 */
	private void iniButton(final List<BtnItem> btnItems) {
        final int size=btnItems.size();
		if (size>limitCount) {
			int scale=limitCount;
			for (int i = 0; i < limitCount; i++) {
				Button btn = new Button(getContext());					
				if (i==limitCount-1) {
					btn.setText("更多");
					btn.setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
							int[] location=new int[2];					
							v.getLocationOnScreen(location);
							// Places the popup above the button by moving up one button height per
							// popup item plus 10px. Example: button at y=1800, height 120, 3 items
							// gives 1800-360-10 = 1430.
							int count_popBtn=size-(limitCount-1);		
							pw.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]-(v.getHeight()*count_popBtn)-10);
							}
					});
				}else{
					btn.setText(btnItems.get(i).getShowName());
					btn.setTag(R.id.caiji_btn_method, btnItems.get(i).getCallType());
					btn.setTag(R.id.caiji_btn_listshow, btnItems.get(i).getListShow());
					btn.setTag(R.id.caiji_btn_localtion, btnItems.get(i).getLocaltion());
					btn.setOnClickListener(this);
				}
				btn.setTextSize(TEXTSIZE_BTN);
				btn.setTextColor(TEXTCOLOR_BTN);
				btn.setBackgroundResource(BACKGROUND_BTN);
				LinearLayout.LayoutParams btnparam = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(
								getContext(), 41));
				btnparam.weight = 1;			
				btnparam.leftMargin = 2;
				btn_group.addView(btn, btnparam);
			}	
			
			// The popup layout is reused across refreshes, so its old buttons are removed before
			// new ones are added.
			if (lyt==null) {
				lyt = new LinearLayout(getContext());			
				lyt.setOrientation( LinearLayout.VERTICAL);
			}else{
				lyt.removeAllViews();
			}					
			for (int j = limitCount-1; j < btnItems.size(); j++) {
				Button btn = new Button(getContext());
				btn.setTextSize(TEXTSIZE_BTN);
				btn.setTextColor(TEXTCOLOR_BTN);
				btn.setBackgroundResource(BACKGROUND_BTN);
				LinearLayout.LayoutParams btnparam = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(
								getContext(), 41));
				btnparam.weight = 1;			
				btnparam.bottomMargin = 2;
				btn.setText(btnItems.get(j).getShowName());
				btn.setTag(R.id.caiji_btn_method, btnItems.get(j).getCallType());
				btn.setTag(R.id.caiji_btn_listshow, btnItems.get(j).getListShow());
				btn.setTag(R.id.caiji_btn_localtion, btnItems.get(j).getLocaltion());
				// This tag tells onClick to dismiss the popup before dispatching the call.
				btn.setTag(R.id.caiji_btn_popup, true);
				btn.setOnClickListener(this);
				
				lyt.addView(btn);
				// Adds a 1px white line after each popup button as a separator.
				View line = new View(getContext());
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 1);
				line.setBackgroundColor(Color.WHITE);
				lyt.addView(line, lineParams);
				ViewUtils.setDividerLine((Activity)getContext(), lyt, Color.WHITE);				

			}	
			// The popup is as wide as one bar slot, screen width divided by limitCount; for
			// example 1080/4 = 270px. The window is created once and then has its content and
			// width replaced.
			if (pw==null) {
				pw=ViewUtils.getPopupWindow(lyt, Max_X / scale, LayoutParams.WRAP_CONTENT);
			}else{						
				pw.setContentView(lyt);
				pw.setWidth(Max_X / scale);
			}
				
		}else {
			for (int i = 0; i < btnItems.size(); i++) {
				Button btn = new Button(getContext());
				btn.setTextSize(TEXTSIZE_BTN);
				btn.setText(btnItems.get(i).getShowName());
				btn.setTag(R.id.caiji_btn_method, btnItems.get(i).getCallType());
				btn.setTag(R.id.caiji_btn_listshow, btnItems.get(i).getListShow());
				btn.setTag(R.id.caiji_btn_localtion, btnItems.get(i).getLocaltion());
				btn.setOnClickListener(this);
				btn.setTextColor(TEXTCOLOR_BTN);
				btn.setBackgroundResource(BACKGROUND_BTN);
				LinearLayout.LayoutParams btnparam = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(
								getContext(), 41));
				btnparam.weight = 1;			
				btnparam.leftMargin = 3;
				btn_group.addView(btn, btnparam);
			}
			
		}
	}
	/**
	 * 增加控件，并在其下方添加分割线
	 * @param jianxi  分割线左右边距
	 * @param content  装载控件的布局
	 * @param rlt   添加控件
	 * @param top   未使用
	 */
	private void addView(int jianxi, LinearLayout content, ViewGroup rlt, int top) {
		// Adds the view and then a 1px gray divider whose left and right margins equal jianxi.
		content.addView(rlt);
		View ruler = new View(getContext());
		LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		lineParam.leftMargin = jianxi;
		lineParam.rightMargin = jianxi;
		ruler.setBackgroundColor(getContext().getResources().getColor(
				R.color.gray_qian));
		content.addView(ruler, lineParam);
	}
	/**
	 * Same as the overload above without the unused top argument; used for the photo widget.
	 */
	private void addView(int jianxi, LinearLayout content, ViewGroup rlt) {
		content.addView(rlt);
		View ruler = new View(getContext());
		LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		lineParam.leftMargin = jianxi;
		lineParam.rightMargin = jianxi;
		ruler.setBackgroundColor(getContext().getResources().getColor(
				R.color.gray_qian));
		content.addView(ruler, lineParam);
	}
	/**
	 * Reads views 1..size from the view map in id order. EditText is tested before TextView
	 * because it is a subclass, so it is never handled as a plain label. A Spinner gives its
	 * selected item's toString, or null with no selection, and any other view gives null.
	 */
	public void updateBasicContent() {
		Map<Integer, View> viewMap=constant.getViewMap();
		List<String> submit_value=new ArrayList<String>();
		for (int i = 1; i < viewMap.size()+1; i++) {
			String value = null;
			if (viewMap.get(i) instanceof EditText) {	
				 value = ((EditText)viewMap.get(i)).getText().toString();
			}else if (viewMap.get(i) instanceof TextView) {			
				 value = ((TextView)viewMap.get(i)).getText().toString();				
			}else if (viewMap.get(i) instanceof Spinner) {			
				Object obj = ((Spinner) viewMap.get(i)).getSelectedItem();
				if (obj !=null) {
					value = obj.toString();
				}
			}			
				submit_value.add(value);
		}
							
		// With no basic group, an empty list lets this loop and the loops in getBasicData and
		// checkDatas run zero times.
		if (bItems == null) {
			bItems = new ArrayList<BasicItem>();
		}
		// Values are matched to items by position, which requires one registered view per basic
		// item in creation order. If there are fewer map entries than items, submit_value.get
		// throws.
		for (int i = 0; i < bItems.size(); i++) {
			bItems.get(i).setValue(submit_value.get(i));
		}
	}

	/**
	 * Refreshes the item values first, then skips items with an empty submit name. XML appends
	 * each value through XMLUtils.getXmlParams with a null value encoded as "". JSON puts the raw
	 * values, and org.json drops a key whose value is null. Any other type returns "".
	 */
	public String getBasicData(int resultType) throws JSONException {
		StringBuilder sbuilder =new StringBuilder();
		this.updateBasicContent();
		switch (resultType) {
		case XMLTYPE:
			for (BasicItem item : bItems) {
				if (!TextUtils.isEmpty(item.getSubmitName())) {
					sbuilder.append(XMLUtils.getXmlParams(item.getSubmitName(), XMLUtils
							.encodeString(item.getValue() == null ? "" : item
									.getValue())));
				}

			}
			break;
		case JSONTYPE:
			JSONObject json=new JSONObject();
			for (BasicItem item : bItems) {
				if (!TextUtils.isEmpty(item.getSubmitName())) {
					json.put(item.getSubmitName(), item.getValue());
				}

			}
			sbuilder.append(json.toString());
			break;
		default:
			break;
		}
		return sbuilder.toString();
			

	}
	/**
	 * Returns null when the table has no photo group.
	 */
	public List<PhotoItem> getSubmitPhoto(){
		if (photoHandler!=null) {
			return photoHandler.getAttList();
		}
		return null;
	}

	/**
	 * The call type stored on the button is used as a method name, and getMethod finds only public
	 * methods. A missing method, null tag or exception from the target is caught and logged, so
	 * the click then does nothing.
	 */
	@Override
	public void onClick(View v) {
		try {
			String calltype=(String)((Button)v).getTag(R.id.caiji_btn_method);
		Object obj=((Button)v).getTag(R.id.caiji_btn_popup);
		if (obj!=null) {
			pw.dismiss();
		}
		// For submit, the data is serialised before validation, which also guarantees bItems is
		// non-null when checkDatas runs. The target method receives the button and the serialised
		// string, and only if checkDatas passes.
		if ("submit".equalsIgnoreCase(calltype)) {
			String result=getBasicData(resultType);
            if (checkDatas()) {
                if(fragment!=null) {
                    Method method = fragment.getClass().getMethod(calltype, View.class, String.class);
                    method.invoke(fragment, v, result);
                }else {
                    Method method = getContext().getClass().getMethod(calltype, View.class, String.class);
                    method.invoke(getContext(), v, result);
                }
            }
			
		}else{	
			Method m;
		if (fragment!=null) {
			m = fragment.getClass().getMethod(calltype, View.class);
			m.invoke(fragment, v);
		} else {
			m = getContext().getClass().getMethod(calltype, View.class);
			m.invoke(getContext(), v);
		}			
		}			
		} catch (Exception e) {
			LogUtil.d(getClass().getSimpleName(), e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks the photo counts first. The maximum defaults to 20 and the required count to 0, and a
	 * non-numeric value throws NumberFormatException, which onClick catches. A required count
	 * above the maximum, too few items or too many items shows a toast and fails.
	 */
	private boolean checkDatas() {		
		if (pGroup != null) {
		// 拍摄附件是否达到要求
			String maxStr = pGroup.getMostCount();
			int photoMostCount=20;
			if (!TextUtils.isEmpty(maxStr)) {
				photoMostCount= Integer.parseInt(maxStr);
			}
			int photoNeedCount=0;
			String needCount_str=pGroup.getNeedCount();
			if (!TextUtils.isEmpty(needCount_str)) {
				photoNeedCount=Integer.parseInt(pGroup.getNeedCount());
			}
			
			
			if (photoNeedCount>photoMostCount) {
				PublicTools.displayToast(getContext(), "附件必须及最大拍摄数量设置有误，请通知管理员！");
				return false;
			}
			if ((pGroup.getpItems().size() )<photoNeedCount) {
				PublicTools.displayToast(
						getContext(),
						"仍需拍摄"+ (photoNeedCount-pGroup.getCollectedCount())+ "张照片附件！");
				return false;
			}
			if (pGroup.getpItems().size() > photoMostCount) {
				PublicTools.displayToast(
						getContext(),
						"超过拍摄附件最大限制,最多" +photoMostCount + "张");
				return false;
			}
		}
		// Walks the basic rows at child index 2*i, skipping dividers, and takes the first child of
		// each row's second child, which is a LinearLayout. An empty required EditText fails with
		// the item's errorTip or a default message; otherwise its text is stored as the value.
		int count=bItems.size();
		if (count>0) {
			View child = null;
			for (int i = 0; i < count; i++) {
				View view= basic_content.getChildAt(i*2);
				if (view instanceof RelativeLayout) {
					View child_llt=((RelativeLayout)view).getChildAt(1);
					child=((LinearLayout)child_llt).getChildAt(0);
				}								
				BasicItem bItem=bItems.get(i);
				if (child instanceof EditText) {
					String temp=((EditText)child).getText().toString();
					if (bItem.getIsnessesary()) {
						if (TextUtils.isEmpty(temp)) {
							String errorTip=bItem.getErrorTip();
							PublicTools.displayToast(getContext(), (TextUtils.isEmpty(errorTip)?"基本信息不能留空！":errorTip));
							return false;
						}
					}
					bItem.setValue(temp);
				}else if(child instanceof Spinner){
					// 隐藏的下拉框不做校验
					if(((RelativeLayout)child.getParent().getParent()).getVisibility()!= View.GONE){
						if (((Spinner)child).getSelectedItem() == null || TextUtils.isEmpty(((Spinner)child).getSelectedItem().toString())){
							String errorTip=bItem.getErrorTip();
							PublicTools.displayToast(getContext(), (TextUtils.isEmpty(errorTip)?"基本信息不能留空！":errorTip));
							return false;
						}
					}
				}
			}
		}
		return true;
	}
}
