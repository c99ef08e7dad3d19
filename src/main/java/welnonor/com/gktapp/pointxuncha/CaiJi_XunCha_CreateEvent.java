/*
 * Builds an event report from a collection form and uploads it along with its photos.
 * getLocalDatas turns the form's key/value JSON into read-only items and stores the address,
 * region and coordinates in fields. submit checks the region and asks for confirmation.
 * doSubmitAgain then builds the payload with getcommitData, makes sure a web-service token exists
 * (logging in when needed), uploads, and routes the reply to handleResult. A chain of three
 * spinners (type, major category, minor category) is filled from records loaded in the background;
 * the minor choice sets the event code. Captured photos are stamped, added to the photo handler's
 * list, Base64-encoded into the payload and deleted after a successful submit.
 */
package welnonor.com.gktapp.pointxuncha;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.lib.ClientKernel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.caiji.bean.Params;
import welnonor.com.gktapp.caiji.utils.AccountTools;
import welnonor.com.gktapp.caiji.utils.UploadDatasUtils;
import welnonor.com.gktapp.common.CommonAsyncTask;
import welnonor.com.gktapp.common.ResultCallBack1;
import welnonor.com.gktapp.common.collection.ConstantValue;
import welnonor.com.gktapp.common.collection.bean.BasicItem;
import welnonor.com.gktapp.common.collection.bean.PhotoItem;
import welnonor.com.gktapp.common.collection.module.CommonCaiJiActivity;
import welnonor.com.gktapp.common.utils.FileUtils;
import welnonor.com.gktapp.common.utils.NetUtil;
import welnonor.com.gktapp.common.utils.PicUtils;
import welnonor.com.gktapp.common.utils.SystemUtils;
import welnonor.com.gktapp.customui.model.CommonDetailsPageModel;
import welnonor.com.gktapp.framework.API.CommonAPI;
import welnonor.com.gktapp.framework.common.ViewUtils;
import welnonor.com.gktapp.lib.Base64Encoder;
import welnonor.com.gktapp.lib.FileUtil;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.map.e511.Map_Show_Activity;
import welnonor.com.gktapp.pointxuncha.data.model.BussinessTypeInfoBean;
import welnonor.com.gktapp.utils.TimeUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

public class CaiJi_XunCha_CreateEvent extends CommonCaiJiActivity {

	/**
	 * Holds one bean per business type; its JSON maps each major category to an array of
	 * single-key objects {minor name: description + "!@!" + event code}. It is rebuilt in the
	 * background by getServiceTypeData and read by autoSpinnerData and the refresh methods.
	 */
	private List<BussinessTypeInfoBean> typeList;

	private String address="";
	/**
	 * Holds the region as "first/second"; the two segments become reg1 and reg2 in the payload,
	 * and the first one must be non-empty before submit proceeds.
	 */
	private String quyu="";

	/**
	 * Stays 0 unless the form supplies a parseable value; both coordinates must be strictly
	 * positive to be used, otherwise the payload falls back to current GPS and the map button
	 * refuses.
	 */
	private double mdbLng;
	private double mdbLat;

	/**
	 * Event code chosen through the minor-category spinner and sent as "eventcode"; it stays ""
	 * until refreshthree succeeds.
	 */
	private String shixiangbianhao = "";
	/**
	 * Both values are created once and then reused, so a resubmission after re-login sends the
	 * same createtime and uuid.
	 */
	private String submitTime = "";
	private String uuid = "";

	@Override
	protected List<BasicItem> getLocalDatas(String json) {
		List<BasicItem> resultItems = new ArrayList<BasicItem>();
		List<CommonDetailsPageModel> list = JSON.parseArray(json, CommonDetailsPageModel.class);
		for (CommonDetailsPageModel model : list) {
			BasicItem item = new BasicItem();
			String key = model.getKey();
			String value = model.getValue();
			if ("地址".equals(key)) {
				item.setOnClick("gomapact");
				item.setOnClickLogo("pin");
				address = value;
			} else if ("区域".equals(key)) {
				quyu = value;
			} else if ("流水号".equals(key)) {
				continue;
			} else if ("经度".equals(key)) {
				// On a parse failure the coordinate keeps its earlier value (0 at first), which
				// later triggers the GPS fallback in getcommitData.
				try {
					mdbLng = Double.parseDouble(value);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				continue;
			} else if ("纬度".equals(key)) {
				try {
					mdbLat = Double.parseDouble(value);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				continue;
			}
			item.setShowName(key);
			item.setValue(value);
			item.setInputType("textview");
			resultItems.add(item);

		}
		return resultItems;
	}

	/**
	 * Keeps the raw form JSON so that handleResult can call submit again after a re-login when the
	 * server answers flag "2".
	 */
	private String resultData = "";
	@Override
	public void submit(View view, String result) {
		resultData = result;
		if (streetIsEmpty()) {
			PublicTools.displayToast(this, "街道不能为空！");
		} else {
			PublicTools.showWebDialog(this, "询问", "确定提交数据?",
				new PublicTools.DialogAsk() {
					@Override
					public boolean cancel() {
						return true;
					}

					@Override
					public boolean confirm() {
						doSubmitAgain(result);
						return true;
					}
				}, R.drawable.dialog_tip);
		}
	}

	/**
	 * If building the payload throws, sData stays "", and only a debug toast appears. With an
	 * empty token, params are loaded and login runs before the upload. With a token, it is
	 * validated first: on success the upload runs directly, and on failure login runs again.
	 */
	private void doSubmitAgain(String result) {
		String sData = "";
		try {
			sData = getcommitData(result);
		} catch (Exception e) {
			PublicTools.displayDebugToast(this, e.toString());
			e.printStackTrace();
		}

		if (!"".equals(sData)) {
			final String finalSData = sData;

			if (!NetUtil.checkNetWork(this)) {
				NetUtil.showNetSettingDialog(this);
			} else {
				if (TextUtils.isEmpty(PublicTools.WSERVICETOKEN)) {
					if (!AccountTools.getInstance().loadParams(this)) {
						PublicTools.displayToast(this, "params.json参数获取失败！");
					} else {
						loginForTokenAndSubmit(finalSData);
					}
				} else {
					AccountTools.getInstance().isValidateToken(this, PublicTools.WSERVICETOKEN,
						new ResultCallBack1() {
							@Override
							public void resultSuccess(String[] results) {
								UploadDatasUtils.getInstance().submitDatas(CaiJi_XunCha_CreateEvent.this, finalSData,
										"上报",
										new UploadDatasUtils.UploadCallBack() {
											@Override
											public void resultCallBack(String[] result) {
												if (result == null) {
													PublicTools.displayToast(
														CaiJi_XunCha_CreateEvent.this,
														"连接超时,后台登录失败,请重新登录.");
												} else {
													String flag = result[0];
													try {
														String data;
														// The reply array is read defensively: data prefers
														// element 2, then element 1, then "". For example
														// ["1","bad input"] gives handleResult("1","bad
														// input","bad input") and a toast of "bad input". If
														// result[1] itself is missing, the outer catch
														// passes empty strings, so the generic failure toast
														// appears unless the flag is "0" or "2".
														try {
															data = result[2];
														} catch (Exception e) {
															try {
																data = result[1];
															} catch (Exception e1) {
																data = "";
																LogUtil.d("上传数据:", e1.toString());
															}
														}
														handleResult(flag, result[1], data);
													} catch (Exception e) {
														handleResult(flag, "", "");
													}
												}
											}
										});

							}

							@Override
							public void resultFail(String[] result) {
								if (!AccountTools.getInstance().loadParams(CaiJi_XunCha_CreateEvent.this)) {
									PublicTools.displayToast(CaiJi_XunCha_CreateEvent.this, "params.json参数获取失败！");
								} else {
									loginForTokenAndSubmit(finalSData);
								}
							}

							@Override
							public void onError(String msg) {

							}
						});
				}
			}
		}
	}

	/**
	 * Only the first segment decides. For example "A/B" and "A" both give false (the missing
	 * second segment throws after reg1 is already set, and the exception is ignored), while "" and
	 * "/B" give true.
	 */
	private boolean streetIsEmpty() {
		String reg1 = "";
		try {
			String[] strs = quyu.split("/");
			reg1 = strs[0];
			String reg2 = strs[1];
		} catch (Exception e) {
		}
		return TextUtils.isEmpty(reg1);
	}

	/**
	 * Expects AccountTools params to be already loaded, which every caller checks first. Login
	 * code "0" starts the upload and codes "1" to "4" each show their own toast; any other code
	 * shows nothing.
	 */
	private void loginForTokenAndSubmit(final String sData){
		Params own = AccountTools.getInstance().getOwnParams();
		AccountTools.getInstance().loginForToken(CaiJi_XunCha_CreateEvent.this, own.getWebServiceUser(),
			own.getWebServicePassword(), new AccountTools.AccountCallBack() {
				@Override
				public void loginCallBack(String[] resutlts) {
					if (resutlts == null) {
						PublicTools.displayToast(CaiJi_XunCha_CreateEvent.this, "连接超时,后台登录失败,请重新登录.");
					} else {
						if ("0".equals(resutlts[0])) {
							UploadDatasUtils.getInstance().submitDatas(CaiJi_XunCha_CreateEvent.this,
								sData, "上报",
								new UploadDatasUtils.UploadCallBack() {
									@Override
									public void resultCallBack(String[] result) {
										if (result == null) {
											PublicTools.displayToast(CaiJi_XunCha_CreateEvent.this, "连接超时,后台登录失败,请重新登录.");
										} else {
											String flag = result[0];
											try {
												String data;
												try {
													data = result[2];
												} catch (Exception e) {
													try {
														data = result[1];
													} catch (Exception e1) {
														data = "";
														LogUtil.d("上传数据:", e1.toString());
													}
												}
												handleResult(flag, result[1], data);
											} catch (Exception e) {
												handleResult(flag, "", "");
											}
										}

									}
								});

						} else if ("1".equals(resutlts[0])) {
							PublicTools.displayToast(CaiJi_XunCha_CreateEvent.this, "登录,参数错误.");
						} else if ("2".equals(resutlts[0])) {
							PublicTools.displayToast(CaiJi_XunCha_CreateEvent.this, "登录,服务验证失败");
						} else if ("3".equals(resutlts[0])) {
							PublicTools.displayToast(CaiJi_XunCha_CreateEvent.this, "登录,其它错误.");
						} else if ("4".equals(resutlts[0])) {
							PublicTools.displayToast(CaiJi_XunCha_CreateEvent.this, "登录,接口内部异常.");
						}
					}
				}
			}, true);
	}

	/**
	 * Flag "0" shows a success dialog that touching outside cannot close; confirming it deletes
	 * the photo files, sets result code 20 and finishes. Flag "2" reloads params, logs in, and on
	 * success calls submit(null, resultData) again, so the region check and confirmation repeat.
	 * Any other flag shows msg, or a generic network toast when msg is empty.
	 */
	private void handleResult(String flag, String eventid, String msg) {
		if ("0".equals(flag)) {
			PublicTools.showWebTipDialog(this, "提示", "数据已成功提交！", new PublicTools.DialogAsk() {
				@Override
				public boolean cancel() {
					return false;
				}

				@Override
				public boolean confirm() {
					clear();
					setResult(20);
					finish();
					return true;
				}
			}, R.drawable.dialog_tip).setCanceledOnTouchOutside(false);
		} else if ("2".equals(flag)) {
			if (!AccountTools.getInstance().loadParams(this)) {
				PublicTools.displayToast(this, "params.json参数获取失败！");
			} else {
				Params own = AccountTools.getInstance().getOwnParams();
				AccountTools.getInstance().loginForToken(CaiJi_XunCha_CreateEvent.this,
					own.getWebServiceUser(),
					own.getWebServicePassword(),
					new AccountTools.AccountCallBack() {
						@Override
						public void loginCallBack(String[] resutlts) {
							if (resutlts == null) {
								PublicTools.displayToast(CaiJi_XunCha_CreateEvent.this, "连接超时,后台登录失败,请重新登录.");
							} else {
								if ("0".equals(resutlts[0])) {
									submit(null, resultData);
								} else if ("1".equals(resutlts[0])) {
									PublicTools.displayToast(CaiJi_XunCha_CreateEvent.this, "登录,参数错误.");
								} else if ("2".equals(resutlts[0])) {
									PublicTools.displayToast(CaiJi_XunCha_CreateEvent.this, "登录,服务验证失败");
								} else if ("3".equals(resutlts[0])) {
									PublicTools.displayToast(CaiJi_XunCha_CreateEvent.this, "登录,其它错误.");
								} else if ("4".equals(resutlts[0])) {
									PublicTools.displayToast(CaiJi_XunCha_CreateEvent.this, "登录,接口内部异常.");
								}
							}
						}
					}, true);
			}
		} else if (TextUtils.isEmpty(msg)) {
			PublicTools.displayToast(this, "连接失败,可能为网络问题,请重试.");
		} else {
			PublicTools.displayToast(this, msg);
		}
	}

	/**
	 * Deletes the captured photo files after a successful submit; an exception ends the loop early
	 * and is only logged, so finishing still goes ahead.
	 */
	private void clear() {
		try {
			List<PhotoItem> attItems = caiJiHolder.getPhotoHandler().getAttList();
			for (PhotoItem photoItem : attItems) {
				PublicTools.delFile(photoItem.getFilePath());
			}
		} catch (Exception e) {
			LogUtil.d("CaiJi_XunCha_CreateEvent.class", e.toString());
		}
	}

	/**
	 * Produces a one-element JSON array: {"flowinst": the form fields plus the fields added here,
	 * "att": one entry per photo with filename, kind 1 and Base64 bytes}. Keys put here replace
	 * same-named keys from the form. If neither the form coordinates nor GPS are available, lgt
	 * and lat are left out. Example: region "A/B" gives reg1 "A" and reg2 "B"; region "A" gives
	 * reg2 "".
	 */
	private String getcommitData(String result) {
		JSONArray jsonArray1 = new JSONArray();
		JSONObject jsonObj = JSONObject.parseObject(result);
		List<PhotoItem> pItems = caiJiHolder.getPhotoHandler().getAttList();
		BPowerGPSInfo cGPSInfo;
		if (mdbLng > 0 && mdbLat > 0) {
			jsonObj.put("lgt", mdbLng);
			jsonObj.put("lat", mdbLat);
		} else {
			cGPSInfo = new BPowerGPSInfo();
			if (PublicTools.getGPSInfo(cGPSInfo)) {
				jsonObj.put("lgt", cGPSInfo.Longitude);
				jsonObj.put("lat", cGPSInfo.Latitude);
			} 
		}
		String reg1 = "";
		String reg2 = "";
		try{
			String[] strs = quyu.split("/");
			reg1 = strs[0];
			reg2 = strs[1];
		}catch(Exception e){
		}
		jsonObj.put("reg1", reg1);
		jsonObj.put("reg2", reg2);
		jsonObj.put("eventcode", shixiangbianhao);
		jsonObj.put("place", address);
		jsonObj.put("loudongbianhao", "");
		jsonObj.put("loudongxinxi", "");
		jsonObj.put("planid", "");
		jsonObj.put("srcsysname", "管控通");
		jsonObj.put("createtime", getSubmitTime());
		jsonObj.put("createorgname", ClientKernel.getKernel().getUserOrg());
		jsonObj.put("createorgid", ClientKernel.getKernel().getUserOrgID());
		jsonObj.put("createuid", ClientKernel.getKernel().getUserNum());
		jsonObj.put("createby", ClientKernel.getKernel().getUserName());
		jsonObj.put("user", ClientKernel.getKernel().getUserName());
		jsonObj.put("uuid", getUuid());
		jsonObj.put("apkversion", SystemUtils.getAppVersion(this));
		JSONObject resobj;
		resobj = new JSONObject();
		resobj.put("flowinst", jsonObj);
		JSONArray attJsAr = new JSONArray();
		for (PhotoItem item : pItems) {
			JSONObject json = new JSONObject();
			json.put("filename", item.getPhotoName());
			json.put("kind", 1);
			// Each photo file is read whole and embedded in the request, so the payload grows with
			// both the number and the size of the photos.
			String bmStr = Base64Encoder.encode(FileUtil.getBytes(item.getFilePath()));
			json.put("byte", bmStr);
			attJsAr.add(json);
		}
		resobj.put("att", attJsAr);
		jsonArray1.add(resobj);
		return jsonArray1.toString();
	}

	private String getSubmitTime() {
		if (TextUtils.isEmpty(submitTime)) {
			submitTime = TimeUtils.getNowTime();
		}
		return submitTime;
	}

	private String getUuid() {
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
		}
		return uuid;
	}

	@Override
	protected void AfterInits() {}

	/**
	 * Only starts the background load; the spinner with viewID is filled in onFinish once typeList
	 * has been rebuilt.
	 */
	public void oneLevelAutoFill(View v, int viewID) {
		getServiceTypeData(viewID);
	}

	private Map<Integer, View> cashMap;
	/**
	 * Depends on the view ids being consecutive: type at viewId, major at viewId+1, minor at
	 * viewId+2. The chosen type's JSON keys become the major spinner's items. A missing list or
	 * view is caught and only printed.
	 */
	public void refreshone(List<?> mlist, Integer viewId, Integer postion) {
		try {
			JSONObject json = typeList.get(postion).getJson();
			List<String> list = new ArrayList<String>();
			for (Map.Entry<String, Object> entry : json.entrySet()) {
				list.add("" + entry.getKey());
			}
			if (cashMap == null) {
				cashMap = caiJiHolder.getConstant().getViewMap();
			}
			Spinner daleiSpinner = (Spinner) cashMap.get(viewId + 1);
			setSpinnerData(list, daleiSpinner);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private JSONArray xiaoleiArray;
	/**
	 * Reads the type and major selections from the spinners either side of viewId, looks up that
	 * major's array, and lists each element's single key as a minor item. The array is kept in
	 * xiaoleiArray for refreshthree.
	 */
	public void refreshtwo(List<?> mlist, Integer viewId, Integer postion) {
		List<String> list = new ArrayList<String>();
		try {
			if (cashMap == null) {
				cashMap = caiJiHolder.getConstant().getViewMap();
			}
			Spinner typeSpinner = (Spinner) cashMap.get(viewId - 1);
			Spinner daleiSpinner = (Spinner) cashMap.get(viewId);
			Spinner xiaoleiSpinner = (Spinner) cashMap.get(viewId + 1);
			int typePos = typeSpinner.getSelectedItemPosition();
			JSONObject json = typeList.get(typePos).getJson();
			xiaoleiArray = (JSONArray) json.get(daleiSpinner.getSelectedItem().toString());
			for (int i = 0; i < xiaoleiArray.size(); i++) {
				String key = ((JSONObject) xiaoleiArray.get(i)).keySet().iterator().next();
				list.add(key);
			}
			setSpinnerData(list, xiaoleiSpinner);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The position indexes the array stored by refreshtwo, and the selected minor name selects the
	 * value whose part after "!@!" becomes the event code. For example "desc!@!E01" gives "E01".
	 * Any failure leaves the previous code in place.
	 */
	public void refreshthree(List<?> mlist, Integer viewId, Integer postion) {
		try {
			JSONObject json = (JSONObject) xiaoleiArray.get(postion);
			if (cashMap == null) {
				cashMap = caiJiHolder.getConstant().getViewMap();
			}
			Spinner xiaoleiSpinner = (Spinner) cashMap.get(viewId);
			shixiangbianhao = json.getString("" + xiaoleiSpinner.getSelectedItem().toString()).split("!@!")[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private CommonAPI commonApi;

	/**
	 * Groups only consecutive runs of rows. For example (T1,D1,x1), (T1,D1,x2), (T1,D2,x3),
	 * (T2,D3,x4) gives T1 {D1:[x1,x2], D2:[x3]} and T2 {D3:[x4]}. A type that reappears after
	 * another one yields a second bean, and a repeated major within one type replaces the earlier
	 * array. With no rows, one bean with an empty key is still added. A JSONException from a
	 * missing field keeps only the beans built so far.
	 */
	private void getServiceTypeData(final int viewID) {
		CommonAsyncTask<String, Void, List<org.json.JSONObject>> myAsyncTask = new CommonAsyncTask<String, Void, List<org.json.JSONObject>>(this) {
			@Override
			protected List<org.json.JSONObject> internalRun(String... params) throws Exception {
				if (commonApi == null) {
					commonApi = new CommonAPI(CaiJi_XunCha_CreateEvent.this);
				}
				List<org.json.JSONObject> listJson = new ArrayList<>();
				listJson = commonApi.getJsonFromMobileData(new AndroidRPCThreadExecutor(ClientKernel.getKernel(),
						CaiJi_XunCha_CreateEvent.this, null, 0), 10169, "");
				try {
					typeList = new ArrayList<BussinessTypeInfoBean>();
					JSONObject dalei_json;
					JSONArray dalei_Array;
					String oldLeixing = "";
					String oldDalei = "";
					dalei_json = new JSONObject();
					dalei_Array = new JSONArray();
					for (int i = 0; i < listJson.size(); i++) {
						org.json.JSONObject json = listJson.get(i);
						String leixing = json.getString("业务类型");
						String dalei = json.getString("大类");
						String xiaolei = json.getString("小类");
						String shuoming = json.getString("描述");
						String number = json.getString("事项编号");
						if (i == 0) {
							oldDalei = dalei;
							oldLeixing = leixing;
						}
						if (oldDalei.equals(dalei) && oldLeixing.equals(leixing)) {
							JSONObject temp = new JSONObject();
							temp.put(xiaolei, shuoming + "!@!" + number);
							dalei_Array.add(temp);
						} else {
							dalei_json.put(oldDalei, dalei_Array);
							oldDalei = dalei;
							dalei_Array = new JSONArray();
							JSONObject temp = new JSONObject();
							temp.put(xiaolei, shuoming + "!@!" + number);
							dalei_Array.add(temp);
						}
						if (!oldLeixing.equals(leixing)) {
							BussinessTypeInfoBean bean = new BussinessTypeInfoBean();
							bean.setKey(oldLeixing);
							bean.setJson(dalei_json);
							typeList.add(bean);
							oldLeixing = leixing;
							dalei_json = new JSONObject();
							dalei_Array = new JSONArray();
							JSONObject temp = new JSONObject();
							temp.put(xiaolei, shuoming + "!@!" + number);
							dalei_Array.add(temp);
						}
					}
					dalei_json.put(oldDalei, dalei_Array);
					BussinessTypeInfoBean bean = new BussinessTypeInfoBean();
					bean.setKey(oldLeixing);
					bean.setJson(dalei_json);
					typeList.add(bean);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				return listJson;
			}

			@Override
			protected void onError(String msg) {}

			@Override
			protected void onFinish(List<org.json.JSONObject> result) {
				autoSpinnerData(viewID);
			}
		};
		myAsyncTask.execute();
	}

	/**
	 * Lists the type keys in typeList order; if typeList was never assigned, the exception is
	 * caught and the spinner stays unchanged.
	 */
	private void autoSpinnerData(int viewID) {
		try {
			if (cashMap == null) {
				cashMap = caiJiHolder.getConstant().getViewMap();
			}
			Spinner spinner = (Spinner) cashMap.get(viewID);
			ArrayList<String> list1 = new ArrayList<String>();

			for (BussinessTypeInfoBean bean : typeList) {
				list1.add(bean.getKey());
			}
			setSpinnerData(list1, spinner);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call replaces the whole adapter, so the spinner's previous items and selection are
	 * discarded.
	 */
	private void setSpinnerData(List<String> list, Spinner spinner) {
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, list);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
	}

	/**
	 * Uses only the coordinates that came with the form data, never the GPS fallback used in
	 * getcommitData.
	 */
	public void gomapact(View v, int viewID) {
		if (mdbLng > 0 && mdbLat > 0) {
			Intent intent = new Intent();
			intent.putExtra("lng", mdbLng);
			intent.putExtra("lat", mdbLat);
			intent.setClass(this, Map_Show_Activity.class);
			startActivity(intent);
		} else {
			PublicTools.displayToast(this, "无法获取对应gps地址...");
		}
	}

	/**
	 * getPhoto sets these and onActivityResult reads them: the camera writes sImageName into the
	 * temporary folder, and the stamped copy is saved at sFileFullPath under ABSOLUTEPATH.
	 */
	private String sImageName = "";
	private String sFileFullPath = ""; // 拍照产生图片的文件目录
	private final static int PHOTO = 1;

	/**
	 * Example: need 2, most 5, taken 1 gives the prompt "已拍1张仍需要1张". If mostCount fails to
	 * parse, both stay 0, so with no required photos left nothing more can be taken. If only
	 * needCount fails, it stays 0 and the parsed mostCount is kept.
	 */
	public void photo(View v) {
		if (caiJiHolder.getPhotoHandler().getAttList() != null) {
			int needCount = 0;
			int mostCount = 0;
			try {
				mostCount = Integer.parseInt(caiJiHolder.getTable().getPhotoGroup().getMostCount());
				needCount = Integer.parseInt(caiJiHolder.getTable().getPhotoGroup().getNeedCount());
			} catch (NumberFormatException e) {
				needCount = 0;
			}
			int curCount = caiJiHolder.getPhotoHandler().getAttList().size();
			// Below the required count, the dialog's confirm still opens the camera, so the prompt
			// only informs. Once mostCount is reached, no capture is offered.
			if (curCount < needCount) {
				PublicTools.showWebDialog(this, "提示", "请拍摄必需的照片：已拍" + curCount + "张仍需要"
						+ (needCount - curCount) + "张", new PublicTools.DialogAsk() {
					@Override
					public boolean cancel() {
						return false;
					}

					@Override
					public boolean confirm() {
						getPhoto();
						return false;
					}
				}, R.drawable.dialog_tip);
			} else if (curCount < mostCount) {
				getPhoto();// 拍照
			} else {
				PublicTools.showWebDialog(this, "提示", "已拍摄足够的照片，如继续请先删除相应照片，谢谢！", false, R.drawable.dialog_ask);
			}
		}
	}

	/**
	 * Creates both folders if needed and then asks the camera app to write to the temporary file.
	 * Any exception is swallowed, so no camera opens and no message is shown.
	 */
	private void getPhoto() {
		try {
			sImageName = String.format("%s%s", FileUtils.getFileName(), ".jpg");
			File file = new File(ConstantValue.ABSOLUTEPATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(ConstantValue.IMAGESPATH_TMP);

			if (!file.exists()) {
				file.mkdirs();
			}
			sFileFullPath = String.format("%s%s", ConstantValue.ABSOLUTEPATH, sImageName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定图片的存储路径，如果不指定系统会将数据封装到intent中
			Uri uri = Uri.fromFile(new File(ConstantValue.IMAGESPATH_TMP, sImageName));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, PHOTO);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTO) {
			caiJiHolder.getTable().getPhotoGroup();
			Bitmap bmp = null;
			if (data == null) {
				bmp = PicUtils.getBitmapFromFile(new File(ConstantValue.IMAGESPATH_TMP + sImageName),
						StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight());
				if (bmp != null) {
					bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
				}

			} else {
				Uri uriphoto = data.getData();

				if (uriphoto != null) {
					bmp = PicUtils.getBitmapFromFile(new File(uriphoto.getPath()),
							StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight());
					bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
				} else {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						bmp = (Bitmap) bundle.get("data");
					}
				}
			}

			if (bmp == null) {
				ViewUtils.showToast(this, "拍照失败，请检查你的相机！");
			} else {
				try {
					SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					String sTime = formatter1.format(new Date());
					String sbmptxt = String.format("拍摄时间:%s", sTime);
					if (PicUtils.bitmap2fileNew(bmp, sFileFullPath, sbmptxt)) {
						PhotoItem att = new PhotoItem();
						att.setFilePath(sFileFullPath);
						att.setPhotoName(sImageName);
						SimpleDateFormat formatdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						att.setTime(sTime);
						List<PhotoItem> pItems = caiJiHolder.getTable().getPhotoGroup().getpItems();
						pItems.add(att);
						if (caiJiHolder.getPhotoHandler() != null) {
							Intent intent = new Intent();
							intent.putExtra("attachList", (Serializable) pItems);
							caiJiHolder.getPhotoHandler().handleResult(102, Activity.RESULT_OK, intent);

						}
					} else {
						ViewUtils.showToast(this, "拍照失败，请检查你的相机！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Draws the text in red, bold, size 20 at x=20 with its baseline at ntop, directly onto bmp.
	 * The bitmap must therefore be mutable, and nothing happens if either argument is null.
	 */
	private void setTextToBmp(Bitmap bmp, String txt, int ntop) {
		if ((bmp != null) && (txt != null)) {
			Canvas canvasTmp = new Canvas(bmp);
			canvasTmp.drawColor(Color.TRANSPARENT);
			Paint p = new Paint();
			String familyName = "宋体";
			Typeface font = Typeface.create(familyName, Typeface.BOLD);
			p.setColor(Color.RED);
			p.setTypeface(font);
			p.setTextSize(20);
			canvasTmp.drawBitmap(bmp, 0, 0, p);
			canvasTmp.drawText(txt, 20, ntop, p);
			canvasTmp.save(Canvas.ALL_SAVE_FLAG);
			canvasTmp.restore();
		}
	}

}
