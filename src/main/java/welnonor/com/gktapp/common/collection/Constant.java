/*
 * Builds the rows of a data-entry form from attribute maps, and sends button taps and spinner
 * selections back to a host object by reflection. iniRelativeLayout is called once per row. It
 * places a bold label at 30% of the screen width beside an input chosen by inputType, stores that
 * input in mViewMap under the current viewId, then increments viewId so the next row gets a new
 * id. The shared CaiJiHolder picks the target of the reflective calls: its fragment when one is
 * set, otherwise its context. Action buttons carry the method name and row id as view tags, which
 * onClick reads back to find the row's input in mViewMap.
 */
package welnonor.com.gktapp.common.collection;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.common.collection.bean.PhotoItem;
import welnonor.com.gktapp.common.utils.DateTimePickDialogUtil;
import welnonor.com.gktapp.common.utils.PicUtils;
import welnonor.com.gktapp.common.utils.StringUtils;
import welnonor.com.gktapp.lib.CPResourceUtil;
import welnonor.com.gktapp.lib.DensityUtil;
import welnonor.com.gktapp.lib.LogUtil;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/********************************************************************
 * 〈方法的功能〉:常量
 */
public class Constant implements OnClickListener {
	public static final int RETURNPHOTO = 1000;
	/**
	 * Used both as the label's view id and as the mViewMap key for the next row built. It starts
	 * at 1 and rises by one per row, so rows built by the same instance never share an id.
	 */
	private int viewId = 1;
	/**
	 * Passed to setTextSize for labels and inputs, which treats it as scaled pixels.
	 */
	private float text_item = 16;
	/**
	 * Maps each row's viewId to its input view; button clicks and the autofill callback look the
	 * input up here.
	 */
	private Map<Integer, View> mViewMap;
	private Constant caiji_constant;
	private CaiJiHolder caijiHolder;

	/**
	 * The holder must be non-null before any action button or spinner with an onClick value fires,
	 * because both dereference it.
	 */
	public Constant(CaiJiHolder caijiHolder) {
		super();
		this.caijiHolder = caijiHolder;
		mViewMap = new HashMap<>();
	}

	public int getViewId() {
		return viewId;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public Map<Integer, View> getViewMap() {
		return mViewMap;
	}

	/**
	 * Replacing the map means onClick only finds rows whose inputs the new map holds.
	 */
	public void setViewMap(Map<Integer, View> mViewMap) {
		this.mViewMap = mViewMap;
	}

	/********************************************************************
	 * 〈初始化图片选择器〉
	 */
	public LinearLayout initPhoto(final Context ctx, List<PhotoItem> attachList, String[] photoCaiJi) {
		// Returns the inflated photo widget with one shared click listener attached to both the
		// gallery strip and its container.
		LinearLayout llt = inflateByRes(ctx, R.layout.common_photo_widget);
		RelativeLayout myphotorl = (RelativeLayout) llt.findViewById(R.id.myphotorl);
		LinearLayout mLinearLayout = (LinearLayout) llt.findViewById(R.id.mygallery);
		OnClickListener onClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
		mLinearLayout.setOnClickListener(onClick);
		myphotorl.setOnClickListener(onClick);
		return llt;
	}

	/**
	 * 图片布局
	 * 
	 * @param ctx
	 * @param absolutePath
	 *            图片路径
	 */
	public static View getImageView(Context ctx, String absolutePath) {
		// The thumbnail is a 60dp square cell centring a 50dp image, which leaves 5dp on each
		// side. The bitmap is decoded against 200 by 200 bounds before CENTER_CROP fills the 50dp
		// box.
		int llParams = DensityUtil.dip2px(ctx, 60);
		int imgParams = DensityUtil.dip2px(ctx, 50);
		Bitmap bitmap = PicUtils.decodeBitmapFromFile(absolutePath, 200, 200);
		LinearLayout layout = new LinearLayout(ctx);
		LinearLayout.LayoutParams params_ll = new LinearLayout.LayoutParams(llParams, llParams);
		layout.setLayoutParams(params_ll);
		layout.setGravity(Gravity.CENTER);
		ImageView imageView = new ImageView(ctx);
		LinearLayout.LayoutParams params_imgview = new LinearLayout.LayoutParams(imgParams, imgParams);
		imageView.setLayoutParams(params_imgview);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		imageView.setImageBitmap(bitmap);
		layout.addView(imageView);
		return layout;
	}

	/**
	 * 线性布局
	 * 
	 * @param ctx
	 * @param res
	 *            布局文件
	 */
	public static LinearLayout inflateByRes(Context ctx, int res) {
		// Inflating with a null parent leaves the root without layout params, so the fallback
		// below applies. The cast requires the resource's root to be a LinearLayout.
		LinearLayout llt = (LinearLayout) View.inflate(ctx, res, null);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llt.getLayoutParams();
		// 如果没在xml中设置则默認是match,wrap
		if (params == null) {
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			llt.setLayoutParams(params1);
		}
		return llt;
	}

	/**
	 * 
	 * 初始化每一项 Relativelayout = [ textView Logo,child(inputType) ]
	 * 
	 * @param ctx
	 *            Context
	 * @param map
	 *            从xml文件中获取name,value等值
	 */
	public RelativeLayout iniRelativeLayout(Context ctx, Map<String, Object> map, iniViewCallBack callBack) {
		// Reads the row's attributes from map. isnessesary is unboxed, so it must be present. hint
		// and value are passed through heandleNullValue before use, while showName, inputType and
		// format are used as given.
		boolean onClickFlag = false;
		int jianxi = DensityUtil.dip2px(ctx, 5);// 间隔
		int padding = DensityUtil.dip2px(ctx, 5);
		int height = DensityUtil.dip2px(ctx, 40);// 高

		String showName = (String) map.get("showName");
		String inputType = (String) map.get("inputType");
		String hint = StringUtils.heandleNullValue((String) map.get("hint"));
		String autofill = (String) map.get("autofill");
		String onclick = (String) map.get("onClick");
		Boolean isnessesary = (Boolean) map.get("isnessesary");
		String value = (String) map.get("value");
		String format = (String) map.get("format");
		value = StringUtils.heandleNullValue(value);
		// 最外层，宽度撑满
		RelativeLayout rlt = new RelativeLayout(ctx);
		LinearLayout.LayoutParams rlt_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		rlt.setLayoutParams(rlt_params);
		// 屏幕宽度
		int width = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		// 左边text
		TextView tv_name = new TextView(ctx);
		tv_name.setTextSize(text_item);
		// A mandatory row gets an asterisk prefix, so a showName of "Name" is shown as "*Name".
		if (isnessesary) {
			tv_name.setText("*" + showName);
		} else {
			tv_name.setText(showName);
		}
		tv_name.setTextColor(ctx.getResources().getColor(R.color.gray_qian));
		tv_name.setPadding(jianxi, jianxi, 0, jianxi);
		tv_name.setGravity(Gravity.CENTER_VERTICAL);
		tv_name.setPadding(jianxi, jianxi, jianxi, jianxi);
		TextPaint paint = tv_name.getPaint();
		paint.setFakeBoldText(true);

		// The label takes the current viewId so that the right-hand container's RIGHT_OF rule can
		// refer to it.
		tv_name.setId(viewId); // 左边
		// 设置子布局的位置，
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams((int) (width * 0.3),
				LayoutParams.WRAP_CONTENT);
		// The label column is 30% of the display width in pixels, truncated; a 1080-pixel-wide
		// display gives 324.
		param1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		param1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		param1.leftMargin = DensityUtil.dip2px(ctx, 10); // 左边距
		rlt.addView(tv_name, param1);
		// 右边
		// 如果onclick不是空，则首先判断是否有onClick属性
		if (onclick != null && !"null".equalsIgnoreCase(onclick) && !"".equalsIgnoreCase(onclick)) {
			// The action is enabled only when onClick is non-null, non-empty and not the text
			// "null" in any letter case.
			onClickFlag = true;
		}
		// 右边linearlayout包裹的是editText或textview,可以与checkbox等分开
		LinearLayout rightLlt = new LinearLayout(ctx); // 右边
		RelativeLayout.LayoutParams param_llt = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		param_llt.addRule(RelativeLayout.RIGHT_OF, viewId); // 设置为name控件右边
		param_llt.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		param_llt.rightMargin = jianxi;
		param_llt.leftMargin = jianxi;
		param_llt.topMargin = jianxi;
		rightLlt.setPadding(padding, rightLlt.getPaddingTop(), rightLlt.getPaddingRight(), rightLlt.getPaddingBottom());

		rightLlt.setGravity(Gravity.CENTER_VERTICAL);
		rlt.addView(rightLlt, param_llt);
		// 根据输入类型放不同的控件
		if ("edittext".equalsIgnoreCase(inputType)) {
			// The EditText gets zero width and weight 1, so it fills whatever space the optional
			// action button leaves.
			EditText child = new EditText(ctx);
			rightLlt.setBackgroundResource(R.drawable.gradient_box_edit);
			child.setBackgroundColor(0x0000000);
			// An empty hint, which is also what null becomes after normalising, falls back to a
			// default prompt.
			if (!"".equalsIgnoreCase(hint)) {
				child.setHint(hint);
			} else {
				child.setHint("请输入...");
			}
			// 数字格式
			if ("digit".equalsIgnoreCase(format)) {
				// DigitsKeyListener(false, true) accepts digits and a decimal point but no sign.
				child.setKeyListener(new DigitsKeyListener(false, true));
				child.setInputType(InputType.TYPE_CLASS_PHONE);
			}
			child.setTextSize(text_item);
			child.setText(value);
			child.setTextColor(ctx.getResources().getColor(R.color.gray_qian));
			child.setGravity(Gravity.CENTER_VERTICAL);
			child.setPadding(padding, child.getPaddingTop(), child.getPaddingRight(), child.getPaddingBottom());
			LinearLayout.LayoutParams editParam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			editParam.gravity = Gravity.CENTER_VERTICAL;
			editParam.weight = 1;
			editParam.rightMargin = jianxi;
			rightLlt.addView(child, editParam);
			if (onClickFlag) {
				int logoSize_width = DensityUtil.dip2px(ctx, 22);
				int logoSize_height = DensityUtil.dip2px(ctx, 22);
				String onClickLogo = (String) map.get("onClickLogo");
				// 调用方法的按钮
				Button clickLogo = new Button(ctx);
				// onClick reads these tags back: the method name from caiji_btn_params and the row
				// id from caiji_btn_viewId. The id must stay an Integer, because onClick unboxes
				// it.
				clickLogo.setTag(R.id.caiji_btn_method, "onclick");
				clickLogo.setTag(R.id.caiji_btn_params, onclick);
				clickLogo.setTag(R.id.caiji_btn_viewId, viewId);
				// onClickLogo为图标资源名
				int findResource = CPResourceUtil.getDrawableId(ctx, onClickLogo);
				clickLogo.setBackgroundResource(findResource);
				LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(logoSize_width, logoSize_height);
				param2.gravity = Gravity.CENTER_VERTICAL;
				param2.rightMargin = jianxi + padding;
				rightLlt.addView(clickLogo, param2);
				// 给按钮设置点击点击调用的方法
				clickLogo.setOnClickListener(this);
			}
			// Stored under the same viewId the button carries, so onClick passes this EditText to
			// the host method.
			mViewMap.put(viewId, child);
		} else if ("spinner".equalsIgnoreCase(inputType)) {
			// Options arrive pipe-separated, so "Yes|No|Unknown" gives three entries. The pipe is
			// escaped because split takes a regex, and a bare pipe would split between every
			// character.
			String content = (String) map.get("content");
			String[] contents = null;
			if (!TextUtils.isEmpty(content)) {
				contents = content.split("\\|");
			}
			rightLlt.setBackgroundResource(R.drawable.gradient_box_edit);
			Spinner child = new Spinner(ctx);
			if (onClickFlag) {
				// params is comma-separated and handed to the host as a list, so "a,b" becomes [a,
				// b]; an empty or missing params gives an empty list.
				String paramStr = (String) map.get("params");
				final List<String> datas = new ArrayList<>();
				if (!TextUtils.isEmpty(paramStr)) {
					String[] params = paramStr.split(",");
					for (int i = 0; i < params.length; i++) {
						datas.add(params[i]);
					}
				}
				final String onclick_temp = (String) map.get("onClick");// 选中后调用的方法名
				// Holds viewId as it was at build time, because the field keeps rising as later
				// rows are built.
				final int viewId_temp = viewId;
				child.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// adapterView 选中之后的值 (the item's: a selection set before layout, as a restored draft's, comes without a view)
						child.setTag(R.id.caiji_spinner_value, String.valueOf(parent.getItemAtPosition(position)));
						try {
							// The host method must be public, since getMethod only finds public
							// methods, and declared as name(List, Integer, Integer) with boxed
							// types, unlike the button's (View, int). It receives the params list,
							// the row id and the selected position. Any failure, including a
							// missing method, is logged and swallowed.
							if (caijiHolder.getFragment() != null) {
								Method method = caijiHolder.getFragment().getClass().getMethod(onclick_temp, List.class,
										Integer.class, Integer.class);
								method.invoke(caijiHolder.getFragment(), datas, viewId_temp, position);
							} else {
								Method method = caijiHolder.getContext().getClass().getMethod(onclick_temp, List.class,
										Integer.class, Integer.class);
								method.invoke((caijiHolder.getContext()), datas, viewId_temp, position);
							}
						} catch (Exception e) {
							LogUtil.d("Constant", e.toString());
							e.printStackTrace();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
			child.setBackgroundResource(R.drawable.arrow_down);
			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			param2.rightMargin = DensityUtil.dip2px(ctx, 5);
			// 设置列表
			if (!TextUtils.isEmpty(content)) {
				// Uses the custom item layout for the closed spinner and the platform dropdown
				// layout for the open list.
				ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(ctx, R.layout.spinner_item_style,
						new ArrayList(Arrays.asList(contents)));
				spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				child.setAdapter(spinnerAdapter);
				// 设置初始值
				for (int i = 0; i < contents.length; i++) {
					if (value.equalsIgnoreCase(contents[i])) {
						child.setSelection(i);
					}
				}
			}
			rightLlt.addView(child, param2);
			// The chosen text is kept in the caiji_spinner_value tag only when a selection
			// listener was attached, that is, when onClickFlag is set.
			mViewMap.put(viewId, child);
		} else if ("textview".equalsIgnoreCase(inputType)) {
			// A read-only row: unlike the edit, spinner and time rows, it gets no boxed
			// background.
			TextView child = new TextView(ctx);
			child.setTextSize(text_item);
			// With format "phone", linkify is turned on for every link kind, so phone numbers, web
			// addresses and email addresses become tappable.
			if (!TextUtils.isEmpty(format) && "phone".equals(format)) {
				child.setAutoLinkMask(Linkify.ALL);
			}
			if (value == null)
				value = "";
			child.setText(value);
			child.setTextColor(ctx.getResources().getColor(R.color.gray_qian));
			child.setPadding(jianxi, jianxi, jianxi, jianxi);
			child.setGravity(Gravity.CENTER_VERTICAL);

			child.setBackgroundColor(0x0000000);
			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			param2.gravity = Gravity.CENTER_VERTICAL;
			param2.weight = 1;
			param2.rightMargin = jianxi;
			rightLlt.addView(child, param2);
			if (onClickFlag) {
				// The action icon here is 25dp, against 22dp for edit rows.
				int logoSize_width = DensityUtil.dip2px(ctx, 25);
				int logoSize_height = DensityUtil.dip2px(ctx, 25);
				String onClickLogo = (String) map.get("onClickLogo");
				// 调用方法的按钮
				Button clickLogo = new Button(ctx);
				clickLogo.setTag(R.id.caiji_btn_method, "onclick");
				clickLogo.setTag(R.id.caiji_btn_params, onclick);
				clickLogo.setTag(R.id.caiji_btn_viewId, viewId);
				// onClickLogo为图标资源名
				int findResource = CPResourceUtil.getDrawableId(ctx, onClickLogo);
				clickLogo.setBackgroundResource(findResource);
				LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(logoSize_width, logoSize_height);
				param3.gravity = Gravity.CENTER_VERTICAL;
				param3.rightMargin = jianxi + padding;
				rightLlt.addView(clickLogo, param3);
				clickLogo.setOnClickListener(this);
			}
			mViewMap.put(viewId, child);
		} else if ("timepicker".equalsIgnoreCase(inputType)) {
			rightLlt.setBackgroundResource(R.drawable.gradient_box_edit);
			final TextView child = new TextView(ctx);
			child.setTextSize(text_item);
			child.setText(value);
			child.setTextColor(ctx.getResources().getColor(R.color.gray_qian));
			child.setPadding(jianxi, jianxi, jianxi, jianxi);
			child.setGravity(Gravity.CENTER_VERTICAL);
			// The time row uses the fixed 40dp height rather than wrapping its content.
			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(0, height);
			param2.weight = 1;
			rightLlt.addView(child, param2);
			DensityUtil.dip2px(ctx, 25);
			// 获取当前时间
			Date date = new Date();
			SimpleDateFormat sp = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			// An empty value shows the current time in the pattern above; otherwise the stored
			// value is shown unchanged.
			String initDateTime = TextUtils.isEmpty(value) ? sp.format(date) : value;
			child.setText(initDateTime);
			// The dialog always opens on the value captured here, either the build-time value or
			// the time at build, not on the text last picked. ctx must be an Activity, or the cast
			// fails when the row is tapped.
			final String finalInitDateTime = initDateTime;
			child.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil((Activity) ctx,
							finalInitDateTime);
					dateTimePicKDialog.dateTimePicKDialog(child);
				}
			});
			mViewMap.put(viewId, child);
		}
		// Autofill runs after the input is in mViewMap and before viewId advances, so
		// mViewMap.get(viewId) returns this row's input. For an unknown inputType nothing was
		// stored, and the callback gets whatever the map already holds under that id, which is
		// null on a fresh map.
		if (callBack != null && isValid(autofill)) {
			callBack.autoFill(mViewMap.get(viewId), viewId, autofill);
		}
		// viewId advances for every row, including unknown types, which keeps label ids unique.
		viewId++;
		return rlt;
	}

	/**
	 * Returns true for any non-null, non-empty string; a string of only spaces counts as valid.
	 */
	public static boolean isValid(String value) {
		if (value != null && !"".equalsIgnoreCase(value))
			return true;
		return false;
	}

	/**
	 * Lets the caller prefill or bind a row's input, given its view, its id and the autofill key
	 * from the map.
	 */
	public interface iniViewCallBack {
		public void autoFill(View view, Integer viewId, String autofill);
	}

	/**
	 * 通过反射调用方法
	 * 
	 * @param ctx
	 * @param methodString
	 * @param paramArrayOfObject
	 * @param paramArrayOfClass
	 * @return
	 */
	public static Object invokeMethod(Context ctx, String methodString, Object[] paramArrayOfObject,
			Class<?>[] paramArrayOfClass) {
		// Returns null when ctx is not an Activity, is finishing, or the lookup or call throws.
		// Otherwise it returns the method's result, which is null for a void method. getMethod
		// only finds public methods, including inherited ones, and the parameter types must match
		// paramArrayOfClass exactly.
		Object object = null;
		if (ctx instanceof Activity && ((Activity) ctx).isFinishing() == false) {
			Class<?> clazz = ((Activity) ctx).getClass();
			try {
				Method method = clazz.getMethod(methodString, paramArrayOfClass);
				method.setAccessible(true);
				object = method.invoke((Activity) ctx, paramArrayOfObject);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			object = null;
		}
		return object;
	}

	@Override
	public void onClick(View v) {
		// Only the action buttons built above register this listener, so the cast to Button and
		// all three tags are expected to be present.
		String tag = (String) ((Button) v).getTag(R.id.caiji_btn_method); // 方法类型
		String methodStr = (String) ((Button) v).getTag(R.id.caiji_btn_params); // 方法名
		int viewId = (Integer) ((Button) v).getTag(R.id.caiji_btn_viewId); // 控件id

		try {
			// The target is the holder's fragment if it has one, otherwise its context. The host
			// method must be public with signature name(View, int); it receives the row's input
			// from mViewMap and the row id. Exceptions are only logged at debug level.
			if (caijiHolder.getFragment() != null) {
				Method method = caijiHolder.getFragment().getClass().getMethod(methodStr, View.class, int.class);
				method.invoke(caijiHolder.getFragment(), mViewMap.get(viewId), viewId);
			} else {
				Method method = caijiHolder.getContext().getClass().getMethod(methodStr, View.class, int.class);
				method.invoke((caijiHolder.getContext()), mViewMap.get(viewId), viewId);
			}
		} catch (Exception e) {
			LogUtil.d(getClass().getSimpleName(), e.toString());
		}
	}

}
