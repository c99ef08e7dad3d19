/*
 * Lets the user choose a date range, either from a preset in a spinner or with two date pickers,
 * and lists the patrol plans in that range page by page. Pressing the query button turns the two
 * date texts into datefrom and dateend. asynTask then starts a GetParamOrSubmitExecutor, which
 * asks CommonAPI for data set 10006 with those dates, the page number and the current user. The
 * result comes back through onREUser to handleGui, which builds the list for the first page,
 * merges later pages into one MergeCursor and advances page. Back from the list returns to the
 * query panel and resets page, planCount, the adapter and the stored cursors, so the next query
 * starts again at page 1.
 */
package welnonor.com.gktapp.xuncha;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;

import butterknife.Bind;
import butterknife.ButterKnife;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.caiji.QueryListAdapter;
import welnonor.com.gktapp.caiji.utils.CursorList;
import welnonor.com.gktapp.customui.MarqueeTextView;
import welnonor.com.gktapp.customui.XListView;
import welnonor.com.gktapp.framework.API.CommonAPI;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 巡查计划查询界面<br>
 */
public class QueryPlanActivity extends BPowerRPCActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	@Bind(R.id.comm_title_back)
	RelativeLayout commTitleBack;
	@Bind(R.id.c001_datetype)
	Spinner c001Datetype;
	@Bind(R.id.startTime)
	TextView startTime;
	@Bind(R.id.endTime)
	TextView endTime;
	@Bind(R.id.c001_spyijiquyu)
	Spinner c001Spyijiquyu;
	@Bind(R.id.c001_llquyu)
	LinearLayout c001Llquyu;
	@Bind(R.id.c001_bchaxun)
	Button c001Bchaxun;
	@Bind(R.id.lv_list_plan)
	XListView lvPlan;
	@Bind(R.id.llt_query_plan)
	LinearLayout lltQueryPlan;
	/**
	 * Created lazily in asynTask; the executor's internalRun reads it, so it must be set before
	 * the executor starts.
	 */
	private CommonAPI commonApi;
	@Bind(R.id.comm_title_tv)
	MarqueeTextView commTitleTv;

	/**
	 * Start of the queried range: the start text plus " 00:00:00". Set by onClick and reused
	 * unchanged by onLoadMore.
	 */
	private String datefrom;
	private String dateend;
	/**
	 * False until updateDate has run once, so the first preset selection fills in the dates
	 * without starting a query.
	 */
	private boolean isFirstInit;
    /**
     * Running total of rows received since the last reset in showOrHideUI; it only appears in the
     * title when the first page is empty.
     */
    private int planCount;

	private QueryListAdapter adapter;
	private String[] datetype;

	/**
	 * Serves as the executor's flags and callType. After onREUser removes the 100 offset, it is
	 * also the message code that handleGui switches on.
	 */
	private static final int GETPLANLIST = 0;

	/**
	 * Page size and one-based page number sent with each request. page grows by one after each
	 * successful result, except an empty first page, and returns to 1 when the query panel is
	 * shown again.
	 */
	private int pageSize = 50;
	private int page = 1;

	/**
	 * Holds every page cursor received since the last reset, in arrival order, so they can be
	 * merged for display and closed together.
	 */
	private CursorList cursorMerge;

	private static final int UI_QUERY = 600;
	private static final int UI_LIST = 602;
	/**
	 * Which panel is showing, UI_QUERY or UI_LIST. It starts at 0, which matches neither, so the
	 * first showOrHideUI call always takes effect.
	 */
	private int UI_STATE;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
		initView();
	}

	private void init() {
		Bundle data = getIntent().getExtras();
	}

	private void initView() {
		// The layout must be set before ButterKnife.bind, because binding looks the annotated
		// views up in it.
		this.setContentView(R.layout.xuncha_query_ui);
		ButterKnife.bind(this);
		((TextView)this.findViewById(R.id.comm_title_tv)).setText("巡查记录查询");
		commTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		c001Bchaxun.setOnClickListener(this);

		// The preset labels come from a string array. updateDate reads only the selected position:
		// it handles positions 0 to 4 and treats any other position as today.
		datetype = this.getResources().getStringArray(R.array.c001_datetype);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item_style, datetype);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		c001Datetype.setAdapter(adapter);
		c001Datetype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// updateDate always resets both date texts and, from its second call on, also
				// presses the query button.
				updateDate(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		startTime.setOnClickListener(new View.OnClickListener() {
			// The dialog is built once, on the first click, starting at today's date, and is
			// reused after that. It therefore reopens on the last date picked, and it keeps the
			// listener passed on that first click.
			private DatePickerDialog dialog;

			@Override
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener listen = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

						try {
                            // The picker's month is zero-based, hence the +1. Both parts are
                            // zero-padded so the text matches yyyy-MM-dd; month 2 and day 7 give
                            // "-02-07".
                            String month = String.format("%02d", view.getMonth() + 1 );
                            String day   = String.format("%02d", view.getDayOfMonth());
                            String startTimeStr = view.getYear() + "-" + month+ "-" + day;
                            
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date dateStart = sdf.parse(startTimeStr);
                            // Both texts are parsed with the same pattern so they can be compared.
                            // A start after the end is rejected with a toast and the old start
                            // text stays. If the end text does not parse, the exception is printed
                            // and the start also stays unchanged.
                            Date dateEnd = sdf.parse(endTime.getText().toString());
                            if(dateStart.compareTo(dateEnd)>0){
                                PublicTools.displayToast(QueryPlanActivity.this,"时间选择错误,开始日期大于结束日期.");
                            }else {
                                startTime.setText(startTimeStr);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
					}
				};
				if (dialog == null) {
					Calendar calendar = Calendar.getInstance();
					dialog = new DatePickerDialog(QueryPlanActivity.this,R.style.AppTheme_Dialog, listen,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
				}
				dialog.show();
			}
		});
		endTime.setOnClickListener(new View.OnClickListener() {
			private DatePickerDialog dialog;

			@Override
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener listen = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Unlike the start picker, this one writes the end date without comparing
                        // it to the start date.
                        String month = String.format("%02d", view.getMonth() + 1 );
                        String day = String.format("%02d", view.getDayOfMonth());
						endTime.setText(view.getYear() + "-" + month+ "-" + day);
					}
				};
				if (dialog == null) {
					Calendar calendar = Calendar.getInstance();
					dialog = new DatePickerDialog(QueryPlanActivity.this,R.style.AppTheme_Dialog, listen,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
				}
				dialog.show();

			}
		});
	}

	private void updateDate(int position){
		// calendar starts at now and is moved back by the preset; its date becomes the start,
		// while the end is always today.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		String nowStr = sdf.format(date);
		endTime.setText(nowStr);
		// Calendar is lenient by default, so a day or month below 1 rolls back into earlier
		// months. Position 2 on the 10th sets day 4, a seven-day range counting today. Position 1
		// on the 1st sets day -1, which becomes the second-to-last day of the previous month.
		// Position 0, and any position not listed, leaves the calendar at today.
		switch(position){
			case 0: startTime.setText(nowStr);
					break;
			case 1: calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)-2);
					break;
			case 2: calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)-6);
					break;
			case 3: calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)-1);
					break;
			case 4: calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)-3);
					break;
		}
		Date endDate = calendar.getTime();
		String endStr  = sdf.format(endDate);
		startTime.setText(endStr);
		// Skipped on the first call so that setting up the dates does not start a query; later
		// preset changes run the query as if the button had been pressed.
		if(isFirstInit) {
			c001Bchaxun.performClick();
		}
		isFirstInit = true;
	}

	private void asynTask(int callType, int callId) {
		if (commonApi == null) {
			commonApi = new CommonAPI(QueryPlanActivity.this);
		}
		// This activity is the callback, so results return through onREUser. A callType of 0 is
		// GETPLANLIST, the only case internalRun handles.
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, GETPLANLIST);
		cExecutor.setID(callId);
		cExecutor.setCallType(callType);
		cExecutor.start();
	}

	@Override
	public void onClick(View v) {
		StringBuffer strBuffer = new StringBuffer();

		try {
			datefrom = String.format("%s 00:00:00", startTime.getText().toString());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String endStr = endTime.getText().toString();
			Date date = sdf.parse(endStr);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// The range ends at 23:59:00 of the chosen end date.
			int year = cal.get(Calendar.YEAR);
			// Month and day are not zero-padded here, unlike in datefrom: an end date on the 5th
			// of month 3 gives "-3-5 23:59:00". If the end text fails to parse, the error is
			// logged and dateend keeps its previous value, which is null before the first
			// successful parse.
			dateend = String.format("%s-%s-%s 23:59:00",cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,cal.get(Calendar.DAY_OF_MONTH));

		} catch (ParseException e) {
			LogUtil.d(this.getClass().getSimpleName(), e.toString());
		}

		// Requests the current page, which is 1 after a reset or on first use.
		asynTask(0, 0);
	}

	/**
	 * Copies the column labels for the list adapter from a string resource into a new list on each
	 * call.
	 */
	private List<String> array2list() {
		List<String> list = new ArrayList<String>();
		String[] temp = this.getResources().getStringArray(R.array.plan_list_show);
		for (String str : temp) {
			list.add(str);
		}
		return list;
	}

	private void showOrHideUI(int ui_param) {
		Animation show_action = AnimationUtils.loadAnimation(this, R.anim.show_action);
		Animation hide_action = AnimationUtils.loadAnimation(this, R.anim.hide_action);
		// A call for the panel already showing does nothing, so animations and resets only happen
		// when the panel changes.
		if (UI_STATE != ui_param) {
			if (UI_QUERY == ui_param) {
				lltQueryPlan.startAnimation(show_action);
				lvPlan.startAnimation(hide_action);
				lltQueryPlan.setVisibility(View.VISIBLE);
				lvPlan.setVisibility(View.GONE);
				c001Bchaxun.setVisibility(View.VISIBLE);
				commTitleTv.setText("巡查记录查询");
				// Leaving the list closes all page cursors and clears the adapter, page and count,
				// so the next query rebuilds the list from page 1 instead of appending to the old
				// results.
				if (cursorMerge != null) {
					cursorMerge.close();
				}
				lvPlan.setAdapter(null);
				adapter = null;
				page = 1;
                planCount = 0;
			} else if (UI_LIST == ui_param) {
				lltQueryPlan.startAnimation(hide_action);
				lvPlan.startAnimation(show_action);
				lltQueryPlan.setVisibility(View.GONE);
				// An empty first result leaves adapter null, so the list stays hidden and only the
				// title with the zero count shows.
				if (adapter == null) {
					lvPlan.setVisibility(View.GONE);
				} else {
					lvPlan.setVisibility(View.VISIBLE);
				}
				c001Bchaxun.setVisibility(View.GONE);
			}
			UI_STATE = ui_param;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The row tag is expected to hold "#"-separated parts; its second part holds
            // "!@!"-separated parts, and the second of those is the plan number. A tag that is not
            // a String, or that has too few parts, throws, and the catch only logs the exception.
            String planNum = ((String) view.getTag()).split("#")[1].split("!@!")[1];
            Intent intent = new Intent("welnonor.com.gktapp.caiji.EvenQueryListActivity",Uri.parse("calltype://综合巡查事件查询.xml"));
            intent.putExtra("PlanId", planNum);
            startActivity(intent);
        } catch (Exception e) {
            LogUtil.d(this.getClass().getSimpleName(), e.toString());
            e.printStackTrace();
        }
	}

	@Override
	public void onBackPressed() {
		// From the list panel, back returns to the query panel instead of closing the activity.
		if (UI_STATE == UI_LIST) {
			showOrHideUI(UI_QUERY);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Left empty because pull-to-refresh is turned off when handleGui sets up the list.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Reuses datefrom and dateend from the last query. page was already advanced by the last
		// result, so this fetches the next page.
		asynTask(0, 0);
	}

	class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor {
		private int callType;

		public int getCallType() {
			return callType;
		}
        
		public void setCallType(int callType) {
			this.callType = callType;
		}

		public GetParamOrSubmitExecutor(BPowerKernelWaitCallback callback, int flags) {
			super(ClientKernel.getKernel(), QueryPlanActivity.this, callback, flags);
		}

		@Override
		protected int internalRun() {
			switch (callType) {
				case GETPLANLIST:
					// The request is a comma-separated key=value string, and the user field joins
					// the kernel's user name and organisation with "@". On page 2 it starts
					// "pagesize=50,page=2,kaishishijian=" followed by datefrom.
					String queryText = String.format("pagesize=%s,page=%s,kaishishijian=%s,jieshushijian=%s," +
							"xuncharen=%s@%s",pageSize,page,datefrom,dateend,
                            ClientKernel.getKernel().getUserName(),ClientKernel.getKernel().getUserOrg());
					Cursor cursor = commonApi.getFromMobileData(this, 10006, queryText);
					// getCount() is never below 0, so only a null cursor counts as a failure; an
					// empty cursor reaches handleGui as a success. arg1 0 marks success and -1
					// marks failure, and onREUser removes the 100 added to what.
					if (cursor != null && cursor.getCount() > -1) {
						sendUserMessage(callType + 100, cursor, 0, 0);
					} else {
						sendUserMessage(callType + 100, "获取计划列表失败！", -1, 0);
					}
					break;
				default:
					break;
			}
			return super.internalRun();
		}
	}

	/**监听网络回调数据*/
	@Override
	public void onREUser(BPowerRemoteExecutor exec, int what, Object obj, int arg1, int arg2) {
		// Subtracting 100 undoes the offset added in internalRun, which gives back GETPLANLIST for
		// handleGui.
		Message msgdata = new Message();
		msgdata.what = what - 100;
		msgdata.arg1 = arg1;
		msgdata.arg2 = arg2;
		msgdata.obj = obj;
		handleGui(msgdata);
	}

	@SuppressWarnings("deprecation")
	private void handleGui(Message message) {
		switch (message.what) {
			case GETPLANLIST:
				// A failure with arg1 -1 shows its message in a toast and ends a load-more. Any other
				// non-zero arg1 puts the message in the title.
				if (message.arg1 == 0) {
					Cursor cursor = (Cursor) message.obj;
					List<String> showList = array2list();
					int iCount = cursor.getCount();
                    planCount += iCount;
					if (adapter == null) {               //当adapter为空，iCount为0或>0
						if (iCount <= 0) {
							commTitleTv.setText(String.format("%s(%d单)", "计划列表",planCount));
							showOrHideUI(UI_LIST);
							// Leaves before page is advanced and before the list's click and
							// load-more listeners are set up.
							break;
						} else {
							// The adapter is built on this first cursor. cursorMerge keeps the
							// cursor too, so later pages can be merged with it and it can be
							// closed with them.
							adapter = new QueryListAdapter(this, cursor, true, showList);
							if (cursorMerge == null) {
								cursorMerge = new CursorList();
							}
							cursorMerge.addCursor(cursor);
							lvPlan.setAdapter(adapter);
							lvPlan.setOnItemClickListener(this);
							// Enables load-more, which calls onLoadMore through the listener set
							// below, and disables pull-to-refresh.
							lvPlan.setPullLoadEnable(true);
							lvPlan.setPullRefreshEnable(false);
							lvPlan.setXListViewListener(this);
						}
					} else {          //当适配器不为空，追加游标并合并
						// Later pages, including empty ones, are appended, and the adapter is
						// switched to a MergeCursor over all stored cursors in arrival order;
						// pages of 50, 50 and 12 rows show as 112 rows.
						cursorMerge.addCursor(cursor);
						Cursor[] cursors = new Cursor[cursorMerge.getmCursors().size()];  //创建游标数组
						for(int i = 0; i < cursorMerge.getmCursors().size(); i++ ) {      //取出列表游标对象赋值给数组游标
							cursors[i] = (Cursor) cursorMerge.getmCursors().get( i );
						}
						Cursor cursorNew = new MergeCursor(cursors);                      //数组游标合并
						adapter.swapCursor(cursorNew);

					}
                    commTitleTv.setText(String.format("%s", "计划列表"));
					// Advances after every successful result that reaches this point, empty ones
					// included, so a further load-more after an empty page asks for the page after
					// it.
					page++;
					showOrHideUI(UI_LIST);
                    lvPlan.stopLoadMore();
                    // An empty result marks the footer as having no more data, but load-more stays
                    // enabled.
                    if(iCount <= 0) {
                        lvPlan.getmFooterView().setFooterText("暂无更多");
                    }
				} else {
					if (message.arg1 != -1) {
						PublicTools.setActivityTitle(this, (String) message.obj);
					} else {
						PublicTools.displayToast(this, (String) message.obj);
						lvPlan.stopLoadMore();
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the stored page cursors when the activity ends.
		if (cursorMerge != null) {
			cursorMerge.close();
		}
		super.onDestroy();
	}

}
