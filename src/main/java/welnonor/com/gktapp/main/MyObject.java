/*
 * Serves as the JavaScript bridge for a WebView page, giving it data and starting native work on
 * request. Calls from the page arrive off the main thread, so anything that touches the view or
 * the activity is posted to the handler. Data requests return JSON strings shaped
 * {"key":...,"value":...}, built from the kernel's static auth list and the user type. A click
 * runs as a round trip: callFunction picks a function and resets the counter, getMessage asks the
 * page once per key listed in BPGM.ini, and setMessage gathers the answers until the count reaches
 * the total, then runs the action.
 */
package welnonor.com.gktapp.main;

import android.webkit.JavascriptInterface;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Toast;

import bpower.common.INIFile;
import bpower.mobile.kernel.BPowerAuthItem;
import bpower.mobile.kernel.BPowerAuthList;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.lib.PublicTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyObject {

	private INIFile iniFile;
	private Handler handler = null;

	public WebView webView = null;

	JSONObject personObject = new JSONObject();

	JSONObject eventObject = new JSONObject();

	/**
	 * Number of setMessage replies received so far for the current function; reset by both
	 * callFunction overloads.
	 */
	public int m_MsCount = 0;
	/**
	 * Number of replies expected, taken from the Count value that getMessage reads from the ini
	 * file.
	 */
	public int m_msTotal = 0;
	/**
	 * Function chosen by callFunction; setMessage branches on it to decide what the collected
	 * replies are for.
	 */
	public String m_sFunc = "";

	/**
	 * Replies from the page, keyed by column name; cleared at the start of each getMessage round.
	 */
	HashMap<String, String> m_clickHM = new HashMap<String, String>();

	private String m_sPhoto;

	private static final String BPCEParam = PublicTools.PATH_BPOWER
			+ "BPCEParam.ini";

	private static final String GParam = PublicTools.PATH_BPOWER + "BPGM.ini";

	Activity hostActivity;

	/**
	 * Static, so it is shared by every instance; it is refreshed from the kernel before each use
	 * in init, getElementObject and runTheWork.
	 */
	private static BPowerAuthList m_WorkList;

	static JSONArray jsonArray = new JSONArray();

	/**
	 * Looks up the WebView by the R.id.homeWebView id in the given activity.
	 */
	public MyObject(Activity htmlActivity, Handler handler, int resid) {

		hostActivity = htmlActivity;

		webView = (WebView) htmlActivity.findViewById(R.id.homeWebView);
		this.handler = handler;

	}

	public MyObject(Activity htmlActivity, Handler handler, WebView webview) {

		hostActivity = htmlActivity;

		webView = webview;
		this.handler = handler;

	}

	public MyObject(ClientMainActivity htmlActivity, Handler handler, int resid) {

		hostActivity = htmlActivity;

		webView = (WebView) htmlActivity.findViewById(R.id.homeWebView);
		this.handler = handler;

	}

	/**
	 * 返回上一个页面
	 */
	@JavascriptInterface
	public void backPress() {

		// The page calls this on the WebView's bridge thread; the back press runs on the main
		// thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				hostActivity.onBackPressed();
			}
		});

	}

	/**
	 * 初始化的数据
	 */
	@JavascriptInterface
	public void init() {
		Toast.makeText(hostActivity, "init", 1).show();
		// The list is stored before the post because getJsonStr, run later on the handler thread,
		// reads it from this static field.
		m_WorkList = ClientKernel.getKernel().getAuthList();
		handler.post(new Runnable() {

			@Override
			public void run() {
				// The serialized list goes to the page function setContactInfo as a quoted
				// JavaScript string literal.
				webView.loadUrl("javascript:setContactInfo(" + jsString(getJsonStr())
						+ ")");
			}
		});

	}

	@JavascriptInterface
	public void setTitle(String name) {

	}

	/**
	 * 跳转到指定的 html
	 */
	@JavascriptInterface
	public void jumpTheWork(String name) {
		// Names that resolve outside the html folder are dropped without loading anything.
		if (!isInsideHtmlFolder(name)) {
			return;
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl("file://" +PublicTools.INNER_BPOWER + "html/" + name);
				webView.getSettings().setDefaultTextEncodingName("gbk");
			}
		});
	}

	/**
	 * Canonical paths resolve ".." segments, so "a/b.html" passes while "../x.html" ends up
	 * outside base and fails; "." resolves to base itself, which lacks the trailing separator and
	 * also fails.
	 */
	private static boolean isInsideHtmlFolder(String name) {
		if (name == null) {
			return false;
		}
		try {
			String base = new File(PublicTools.INNER_BPOWER + "html")
					.getCanonicalPath();
			String target = new File(base, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private static String jsString(String value) {
		return JSONObject.quote(value).replace("%", "\\u0025")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

	/**
	 * 获取指定页面元素
	 */
	@JavascriptInterface
	public String getElementObject(String name) {
		String sResult = "";
		JSONObject jsonObject = new JSONObject();
		// Joins every item number with a trailing comma, so items "a" and "b" give "a,b,".
		if ("getMenuCode".equals(name)) {
			m_WorkList = ClientKernel.getKernel().getAuthList();
			for (int i = 0; i < m_WorkList.size(); i++) {
				BPowerAuthItem item = m_WorkList.get(i);
				String sWorkID = item.getItemNum();

				sResult = sResult + sWorkID + ",";
			}

			try {
				jsonObject.put("key", "getMenuCode");
				jsonObject.put("value", sResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (sResult.length() > 0) sResult.substring(0, sResult.length() - 1);
			System.out.println("sresult is " + jsonObject.toString());
			return jsonObject.toString();
		}

		else if ("usertype".equals(name)) {
			// Returns the same {"key":"usertype",...} object that the page can also get from
			// getUserType.
			return getUserType();
		}

		else if ("person".equals(name)) {
			// The person and event branches cast the host to ClientMainActivity, so they throw
			// ClassCastException under any other host.
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("key", name);
				System.out.println("personObject is "
						+ ((ClientMainActivity) hostActivity).personObject);
				jObject.put("value",
						((ClientMainActivity) hostActivity).personObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println(">>>>>>>>>>> the obj is " + jObject.toString());
			return jObject.toString();
		} else if ("event".equals(name)) {
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("key", name);
				jObject.put("value",
						((ClientMainActivity) hostActivity).eventObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println(">>>>>>>>>>> the obj is " + jObject.toString());
			return jObject.toString();
		}

		// Unknown names get an empty string rather than a JSON object.
		return "";
	}

	/**
	 * 执行指定的 work
	 */
	@JavascriptInterface
	public void runTheWork(String name) {

		handler.post(new Runnable() {

			@Override
			public void run() {
				System.out.println("runthework name is " + name);
				m_WorkList = ClientKernel.getKernel().getAuthList();
				// Three aliases map to fixed item numbers; any other name is looked up as an item
				// number as it stands.
				String itemnum = name;
				if ("set".equals(name)) {
					itemnum = "w006000";
				} else if ("message".equals(name)) {
					itemnum = "w006001";
				} else if ("backtrans".equals(name)) {
					itemnum = "w006002";
				}

				BPowerAuthItem item = m_WorkList.findItemByNum(itemnum);
				if (item != null) {
					try {
						String sWorkType = item.getType();
						String sItemFileName = item.getFileName();
						String sWorkName = item.getItemName();
						String sWorkID = item.getItemNum();
						if (!"".equals(sItemFileName)) {
							// A file name ending in "Service" is used as a service action, with
							// the item's params passed as "cmd"; the page's HomePageFirstMenuClick
							// runs before the service starts.
							if (sItemFileName.endsWith("Service")) {
								Intent intent = new Intent(sItemFileName);
								intent.putExtra("cmd", item.getParams());
								((ClientMainActivity) hostActivity).webView
										.loadUrl("javascript:HomePageFirstMenuClick()");
								hostActivity.startService(intent);
							} else {
								if("w006120".equals(name))
								{
								}
								else if("w009080".equals(name)||"w009090".equals(name)||"w009087".equals(name))
								{
									// These three item numbers open an activity whose action has
									// "Old" appended.
									sItemFileName = sItemFileName+"Old";
								}
								String sParam = item.getParams();
								Intent intent;
								if (sParam.contains("://")) {
									intent = new Intent(sItemFileName, Uri
											.parse(sParam));
								} else {
									intent = new Intent(sItemFileName);
								}
								intent.putExtra("WorkParam", sParam);
								intent.putExtra("WorkID", sWorkID);
								intent.putExtra("WorkName", sWorkName);
								intent.putExtra("WorkType", sWorkType);
								intent.putExtra("WorkIcon", item.getIcon());
								intent.putExtra("Folder", item.getFolder());
								hostActivity.startActivity(intent);
							}
						} else {
							PublicTools.showWebDialog(hostActivity,
									ClientConst.getAppTitle(), "对不起，此功能还在建设中！",
									true, R.drawable.dialog_wrong);
						}
					} catch (Exception e) {
						PublicTools.showWebDialog(hostActivity, "出错了",
								e.toString(), true, R.drawable.dialog_wrong);
					}
				} else if ("autoUpdate".equals(name)) {

				} else if ("about".equals(name)) {

				} else if ("message".equals(name)) {
					Intent intent = new Intent(
							"bpower.mobile.bpgmsg.BPGMsgService");
					intent.putExtra("cmd", "show");
					((ClientMainActivity) hostActivity).webView
							.loadUrl("javascript:HomePageFirstMenuClick()");
					hostActivity.startService(intent);
				} else if ("exit".equals(name)) {

				} else {
					PublicTools.showWebDialog(hostActivity,
							ClientConst.getAppTitle(), "对不起，此功能还在建设中！",
							true, R.drawable.dialog_wrong);
				}
			}
		});
	}

	// 将信息转化为json
	public static String getJsonStr() {
		// Each item becomes {"id":position,"pic":icon,"title":name}; it needs m_WorkList already
		// loaded and returns null on a JSON error.
		jsonArray = new JSONArray();
		try {

			for (int i = 0; i < m_WorkList.size(); i++) {

				JSONObject object = new JSONObject();

				BPowerAuthItem item = m_WorkList.get(i);

				object.put("id", i);
				object.put("pic", item.getIcon());
				object.put("title", item.getItemName());

				jsonArray.put(object);

			}

		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}

		try {
			return jsonArray.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取登录人的身份
	 */
	@JavascriptInterface
	public String getUserBigType() {
		String sResult = "";
		String userType = ClientKernel.getKernel().getUserType();
		System.out.println(">>>>>>>>>>>>>>>>>>vthe sresult is " + userType);
		// Two types are returned unchanged, five are grouped under one common label, and any other
		// type yields an empty string.
		if ("基层单元巡查人员".equals(userType) || "执法人员".equals(userType)) {
			sResult = userType;
		} else if ("交通设施养护人员".equals(userType) || "道路养护人员".equals(userType)
				|| "公交设施养护人员".equals(userType) || "道路监理单位".equals(userType)
				|| "企业".equals(userType)) {
			sResult = "抢修企业";
		}
		System.out.println("the sresult is " + sResult);
		return sResult;
	}

	/**
	 * 获取用户身份
	 */
	@JavascriptInterface
	public String getUserType() {
		/**
		 * 获取登录人员所属的类型
		 */
		JSONObject jsonObject = new JSONObject();
		String sResult = getUserBigType();
		try {
			jsonObject.put("key", "usertype");
			jsonObject.put("value", sResult);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@JavascriptInterface
	public void prepareGetData() {

	}

	/**
	 * 选中的功能
	 */
	@JavascriptInterface
	public void callFunction(String name) {
		// Only records the function and resets the counter; unlike the two-argument overload, it
		// asks the page for nothing.
		m_sFunc = name;
		m_MsCount = 0;
		System.out.println("callFunction name is " + name);
		if ("查询".equals(name)) {
		} else if ("列表".equals(name)) {

		}
	}

	/**
	 * 选中的功能
	 */
	@JavascriptInterface
	public void callFunction(final String name, final String webMessage) {
		m_sFunc = name;
		m_MsCount = 0;
		System.out.println("name is " + name);

		handler.post(new Runnable() {

			@Override
			public void run() {
				// Each of the five names runs the same getMessage call; other names do nothing.
				if ("人员详细资料".equals(name))
					getMessage(name, webMessage);
				else if ("案件详细资料".equals(name))
					getMessage(name, webMessage);
				else if ("发短信".equals(name))
					getMessage(name, webMessage);
				else if ("电话呼叫".equals(name))
					getMessage(name, webMessage);
				else if ("取照片".equals(name))
					getMessage(name, webMessage);
			}
		});
	}

	/**
	 * 执行到js 中，获取数据的函数
	 * 
	 * @param name
	 *            : 功能的名称
	 */
	@JavascriptInterface
	public void getMessage(String name, String webMessage) {
		System.out.println("getmessage");

		m_clickHM.clear();

		int iCount;
		String sKeyID;
		int i;

		try {
			// The ini file is reopened and decoded as GBK on every call; if it is missing, a toast
			// is shown and the total stays unchanged.
			FileInputStream cFileIn = new FileInputStream(GParam);
			iniFile = new INIFile("BPGM.ini", cFileIn, "GBK");
		} catch (FileNotFoundException e) {
			PublicTools.displayLongToast(String.format("打开文件%s失败", GParam));
			return;
		}
		// Count is read from the section named after the function, defaulting to 0, in which case
		// the page is never called.
		iCount = iniFile.getIntegerProperty(name, "Count", 0);
		String[] aryyuanyin = new String[iCount];
		m_msTotal = iCount;
		for (i = 0; i < iCount; i++) {
			sKeyID = String.valueOf(i + 1);
			aryyuanyin[i] = iniFile.getStringProperty(name, sKeyID, "");
			// Count=3 reads keys "1","2","3" and makes three page calls, each passing that value
			// and the caller's message.
			webView.loadUrl("javascript:getMessage(" + jsString(aryyuanyin[i])
					+ "," + jsString(webMessage) + ")");
		}
	}

	/**
	 * 设置message 的属性
	 */
	@JavascriptInterface
	public void setMessage(String col, String message) {
		System.out.println("setmessage");
		System.out.println("col is " + col);

		// Each reply is stored under its column and the action fires when the count reaches the
		// total: with a total of 2, the second reply triggers it. A repeated column overwrites its
		// value but still counts, and a total of 0 never fires.
		if ("人员详细资料".equals(m_sFunc)) {
			m_clickHM.put(col, message);
			if (++m_MsCount == m_msTotal) {
				getPersonDetail();
			}
		} else if ("案件详细资料".equals(m_sFunc)) {

			m_clickHM.put(col, message);
			if (++m_MsCount == m_msTotal) {
				getEventDetail();
			}
		} else if ("发短信".equals(m_sFunc)) {

			m_clickHM.put(col, message);
			if (++m_MsCount == m_msTotal) {
				sendSMS(m_clickHM.get("短信"), m_clickHM.get("电话"));
			}
		} else if ("电话呼叫".equals(m_sFunc)) {

			m_clickHM.put(col, message);
			if (++m_MsCount == m_msTotal) {
				callPhone(m_clickHM.get("电话呼叫"));
			}
		} else if ("取照片".equals(m_sFunc)) {

			m_clickHM.put(col, message);
			if (++m_MsCount == m_msTotal) {
				m_sPhoto = m_clickHM.get("取照片");
				getPhoto();

			}
		}

	}

	private void sendSMS(String sMessage, String phone) {

		// An empty phone or an empty message ends with a toast, and no message is sent.
		if ("".equals(phone)) {
			PublicTools.displayToast("无电话号码!");
			return;
		}

		if ("".equals(sMessage)) {
			PublicTools.displayToast("短信内容为空,不可发送!");
			return;
		}

		ClientKernel.getMobile().makeMess(phone, 0);
	}

	private void callPhone(String phone) {
		if ("".equals(phone)) {
			PublicTools.displayToast("无电话号码!");
			return;
		} else {
			ClientKernel.getMobile().makeCall(phone, 0);
		}

	}

	private void getPhoto() {
		System.out.println("getPhoto");
		m_sPhoto = m_clickHM.get("取照片");
		String s = m_clickHM.get("电话");
		// Only a toast is shown when no photo value was collected.
		if (m_sPhoto == null || m_sPhoto.equals("")) {
			PublicTools.displayToast("没有照片!");
		}
	}

	private void getPersonDetail() {

	}

	private void getEventDetail() {
		String s = m_clickHM.get("案件编号");

	}

	// 用栈逐个删除缓存目录下的文件和子目录
	private boolean clearApplicationCache() {

		// Deletes the cache contents depth first, using the list as a stack. A directory's delete
		// succeeds only once it is empty, so a non-empty one stays on the stack with its children
		// pushed above it. For cache/a/b.txt, the first try on a fails, b.txt is pushed and
		// deleted, and then a is deleted. Any exception makes the method return false.
		File dir = hostActivity.getCacheDir();

		if (dir == null || !dir.isDirectory()) {

			return false;

		}

		try {

			ArrayList<File> list = new ArrayList<File>();

			for (File f : dir.listFiles()) {

				list.add(f);

			}

			while (list.size() > 0) {

				File f = list.get(list.size() - 1);

				if (f.isDirectory()) {

					boolean empty = f.delete();

					if (!empty) {

						File[] files = f.listFiles();

						if (files.length != 0) {

							for (File tmp : files) {

							list.add(tmp);

							}

						}

					}

					else {

						list.remove(list.size() - 1);

					}

				}

				else {

					f.delete();

					list.remove(list.size() - 1);

				}

			}

			return true;

		} catch (Exception e) {

			return false;
		}

	}
}
