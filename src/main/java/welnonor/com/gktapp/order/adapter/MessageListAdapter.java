/*
 * Binds rows of a cursor whose columns carry the aliases produced by MessageProvider's
 * conversation query (消息编号, 内容, 未读数 and so on) to list items. Each item shows the other party's
 * name, a content preview, a formatted time and an unread badge. A delete mode adds a checkbox per
 * row, and the checkbox state is kept in itemCheckFlags, indexed by cursor position.
 * initItemCheckedFlags must run after the cursor is set and whenever its row count changes,
 * because bindView and swithItemChecked index that list directly. The observer must be set before
 * delete mode is used, since every checkbox toggle reports to it.
 */
package welnonor.com.gktapp.order.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import bpower.mobile.lib.ClientKernel;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.customui.BadgeView;
import welnonor.com.gktapp.lib.PublicTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 消息界面
 */
public class MessageListAdapter extends CursorAdapter {

    /**
     * Reassigned in every newView and bindView call, so it only refers to the holder of the view
     * being created or bound at that moment.
     */
    private ViewHolder mHolder;
    /**
     * One flag per cursor row, in cursor order; its size is set only by initItemCheckedFlags.
     */
    private ArrayList<Boolean> itemCheckFlags = new ArrayList<>();
    /**
     * When true, bindView shows checkboxes; when false, bindView resets every flag to false.
     */
    private boolean isDeleteStatus = false;
    /**
     * Loaded on first use by getScaleAnim and then shared by every badge.
     */
    private Animation scaleAnim;
    private TitleRightSelectAllListener observer;//右上角全选

    /**
     * May be null; when present, it is scrolled to its end on each content change.
     */
    private ListView lv;
    private Context context;

    public MessageListAdapter(Context context, Cursor c, boolean autoRequery, ListView lv) {
        super(context, c, autoRequery);
        this.lv = lv;
        this.context = context;
    }

    public TitleRightSelectAllListener getTitleRightSelectAllListener() {
        return observer;
    }

    public void setTitleRightSelectAllListener(TitleRightSelectAllListener observer) {
        this.observer = observer;
    }

    //右上角全选 删除回调
    public interface TitleRightSelectAllListener {
        /**
         * Receives true while at least one row is unchecked and false once every row is checked,
         * as computed by isInSelectAll.
         */
        void setTitleRightSelectAll(boolean selectAll);
    }

    public void setDeleteStatus(boolean deleteStatus) {
        isDeleteStatus = deleteStatus;
    }

    public boolean getDeleteStatus() {
        return isDeleteStatus;
    }

    /**
     * 全选
     *
     * @param isAllSelect
     */
    public void switchSelectAll(boolean isAllSelect) {
        // Does nothing while the flags are empty, so initItemCheckedFlags must have run first; the
        // observer is not called from here.
        if (itemCheckFlags != null && itemCheckFlags.size() > 0) {
            for (int i = 0; i < itemCheckFlags.size(); i++) {
                itemCheckFlags.set(i, isAllSelect);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 全选监听  判断当前是否还未全部选中
     *
     * @return 选中数与记录数不等时返回true
     */
    private boolean isInSelectAll() {
        //		统计选中数
        int checkedNum = 0;
        for (boolean isChecked : itemCheckFlags) {
            if (isChecked) {
                checkedNum++;
            }
        }
        // Example: with 3 rows and 2 checked this returns true; with all 3 checked it returns
        // false. The result is only meaningful while the flags are sized to the current cursor.
        return checkedNum != getCursor().getCount();
    }

    /**
     * 初始化记录Item是否选中到集合
     */
    public void initItemCheckedFlags() {
        // Rebuilds the list with one false entry per cursor row, so getCursor() must not be null
        // here.
        if (itemCheckFlags != null) {
            itemCheckFlags.clear();
        }
        for (int i = 0; i < getCursor().getCount(); i++) {
            itemCheckFlags.add(false);
        }
    }

    public void swithItemChecked(int position) {
        // position must lie within the flags, and observer must already be set.
        itemCheckFlags.set(position, !itemCheckFlags.get(position));
        observer.setTitleRightSelectAll(isInSelectAll());
        notifyDataSetChanged();
    }

    /**
     * 当前选中的Item
     *
     * @return
     */
    public ArrayList<String> getConversationIds() {
        ArrayList<String> ids = new ArrayList<>();
        if (itemCheckFlags != null && itemCheckFlags.size() > 0 && getCursor() != null) {
            // Moves the adapter's own cursor, pairing flag i with cursor row i; if the cursor runs
            // out of rows first, the loop stops early.
            getCursor().moveToFirst();
            for (int i = 0; i < itemCheckFlags.size(); i++) {
                if (itemCheckFlags.get(i)) {
                    String messageID = getCursor().getString(getCursor().getColumnIndex("消息编号"));
                    ids.add(messageID);
                }
                if (!getCursor().moveToNext()) {//遍历
                    break;
                }
            }
        }
        return ids;
    }


    @Override
    protected void onContentChanged() {
        super.onContentChanged();
        if (lv != null) {
            // Jumps the list to its last position whenever the cursor reports a content change.
            lv.setSelection(lv.getCount());
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        mHolder = new ViewHolder();
        // Inflated without a parent; the holder is stored as the view tag so bindView can reach
        // the child views without looking them up again.
        View view = View.inflate(context, R.layout.adapter_message_list, null);
        mHolder.nameTV = (TextView) view.findViewById(R.id.name);
        mHolder.contentTV = (TextView) view.findViewById(R.id.content);
        mHolder.timeTV = (TextView) view.findViewById(R.id.time);
        mHolder.messageCB = (AppCompatCheckBox) view.findViewById(R.id.item_message_cb);
        view.setTag(mHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        //设置数据
        mHolder = (ViewHolder) view.getTag();
        if (cursor == null || cursor.getCount() <= 0) {
            return;
        }
        String msg = cursor.getString(cursor.getColumnIndex("内容"));
        String type = cursor.getString(cursor.getColumnIndex("消息类型"));
        String contentType = cursor.getString(cursor.getColumnIndex("内容类型"));
        String receiverName = cursor.getString(cursor.getColumnIndex("接收人"));
        String receiverNum = cursor.getString(cursor.getColumnIndex("接收人编号"));
        String senderName = cursor.getString(cursor.getColumnIndex("发送人"));
        String senderNum = cursor.getString(cursor.getColumnIndex("发送人编号"));
        String time = cursor.getString(cursor.getColumnIndex("最新时间"));
        String numberStr = cursor.getString(cursor.getColumnIndex("未读数"));
        // Shows the other party: if the current user sent the latest message, the receiver's name
        // is shown, otherwise the sender's. When senderNum is null, the recycled view keeps its
        // earlier name.
        if (senderNum != null) {
            if (senderNum.equals(ClientKernel.getKernel().getUserNum())) {
                mHolder.nameTV.setText(receiverName);
            } else {
                mHolder.nameTV.setText(senderName);
            }
        }
        // Content types not listed here leave the recycled view's previous preview text in place.
        switch (contentType) {
            case "1"://文本
                mHolder.contentTV.setText("<消息>" + msg);
                break;
            case "2"://图片
                mHolder.contentTV.setText("<图片>");
                break;
            case "3"://音频
                mHolder.contentTV.setText("<语音>");
                break;
            case "6"://加厚
                //设置内容数据
                setContentData(type, mHolder.contentTV, msg);
                break;
            case "4"://文件
                mHolder.contentTV.setText("<文件>");
                break;

        }
        // The time is parsed as yyyy-MM-dd HH:mm:ss. A time from today is shown in the device's
        // time format and any other day in its date format. If parsing fails, the raw string is
        // shown, and the literal text "null" counts as no time.
        if (time != null && !"null".equalsIgnoreCase(time)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = sdf.parse(time);
                long time_long = date.getTime();
                if (DateUtils.isToday(time_long)) {
                    // 时间格式
                    time = DateFormat.getTimeFormat(context).format(time_long);
                } else {
                    // 日期格式
                    time = DateFormat.getDateFormat(context).format(time_long);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            time = "";
        }
        mHolder.timeTV.setText(time);
        // The badge is created once per holder and attached to timeTV, and later binds of the same
        // view reuse it.
        if (mHolder.badgeView == null) {
            BadgeView badgeView = new BadgeView(context);
            mHolder.badgeView = badgeView;
            mHolder.badgeView.setTargetView(mHolder.timeTV);
            mHolder.badgeView.setBadgeGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            mHolder.badgeView.setHideOnNull(true);
            mHolder.badgeView.setBackgroundResource(R.drawable.badge_red);
        }
        // An empty count or "0" hides the badge. Otherwise, for example, 7 shows 7 and 150 shows
        // "99+". A non-numeric count makes parseInt throw.
        if (TextUtils.isEmpty(numberStr) || "0".equals(numberStr)) {
            mHolder.badgeView.setVisibility(View.GONE);
        } else {
            mHolder.badgeView.setVisibility(View.VISIBLE);
            int number = Integer.parseInt(numberStr);
            if (number > 99) {
                mHolder.badgeView.setBadgeCount("99+");
            } else {
                mHolder.badgeView.setBadgeCount(number);
            }
            mHolder.badgeView.startAnimation(getScaleAnim());
        }
        //判断是否将CheckBox显示
        if (isDeleteStatus) {
            mHolder.messageCB.setVisibility(View.VISIBLE);
            // The position is captured in a final local so the listener toggles this row even
            // after the cursor moves. The listener is replaced on each bind because views are
            // recycled.
            final int index = cursor.getPosition();
            if (itemCheckFlags.get(index)) {
                mHolder.messageCB.setChecked(true);
            } else {
                mHolder.messageCB.setChecked(false);
            }
            mHolder.messageCB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swithItemChecked(index);
                }
            });

        } else {
            // Leaving delete mode clears every selection as rows are bound, so the next delete
            // mode starts with nothing checked.
            for (int i = 0; i < itemCheckFlags.size(); i++) {
                itemCheckFlags.set(i, false);
            }
            mHolder.messageCB.setVisibility(View.GONE);
        }

        // Stores every column as "name=value", joined by "#", under the R.id.query_data tag, which
        // is separate from the holder tag.
        StringBuffer sData = new StringBuffer();
        String value = null;
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            value = PublicTools.handleNullValue(cursor.getString(i));
            if (i == 0) {
                sData.append(cursor.getColumnName(i)).append("=").append(value);
            } else {
                sData.append("#").append(cursor.getColumnName(i)).append("=").append(value);
            }
        }
        view.setTag(R.id.query_data, sData.toString());
    }

    /**
     * 设置加固消息内容数据
     *
     * @param type
     * @param contentTV
     * @param msg
     */
    private void setContentData(String type, TextView contentTV, String msg) {
        // The prefix depends on the message type, and an unknown or empty type leaves no prefix.
        // msg is then parsed as HTML and appended after the prefix.
        String content = "";
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "1":
                    content = "<通知>";
                    break;
                case "2":
                    content = "<指令>";
                    break;
                case "3":
                    content = "<消息>";
                    break;
                case "4":
                    content = "<催办通知>";
                    break;
            }
        }
        contentTV.setText(content);
        contentTV.append(Html.fromHtml(msg, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String s) {
                // Every image in the HTML is drawn with the same search drawable, whatever its
                // source string.
                return context.getResources().getDrawable(R.drawable.search);
            }
        }, null));
    }

    public class ViewHolder {
        private TextView nameTV;               //姓名
        private TextView contentTV;            //内容
        private TextView timeTV;               //时间/未读数
        private AppCompatCheckBox messageCB; //编辑
        private BadgeView badgeView;
    }

    /**
     * Loaded lazily so the animation resource is read at most once per adapter.
     */
    private Animation getScaleAnim() {
        if (scaleAnim == null) {
            scaleAnim = AnimationUtils.loadAnimation(context, R.anim.show_scaleaction);
        }
        return scaleAnim;
    }

}
