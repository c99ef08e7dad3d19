/*
 * Lists the user's conversations from a CursorLoader, filtered by the search box, and opens
 * ChatActivity for the tapped conversation. A long press puts the title bar and adapter into a
 * selection mode in which taps toggle checks, the select-all label follows the adapter through
 * setTitleRightSelectAll, and the delete action updates the checked conversations after
 * confirmation. Loader id 1 is restarted on every search edit and on resume, so the list is
 * rebuilt with the current filter each time.
 */
package welnonor.com.gktapp.order;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import bpower.mobile.lib.ClientKernel;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.IntentUtils;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.order.adapter.MessageListAdapter;
import welnonor.com.gktapp.order.db.MessageRepository;
import welnonor.com.gktapp.order.utils.MessageUtils;

import java.util.ArrayList;

public class MessageListActivity extends BPowerRPCActivity implements 
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        MessageListAdapter.TitleRightSelectAllListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The bound fields are package-visible because the view binder assigns them directly.
     */
    @Bind(R.id.message_list)
    ListView mListView;

    @Bind(R.id.search_edit)
    EditText mSearchET;

    @Bind(R.id.title_select_tv)
    TextView mSelectTV;

    @Bind(R.id.title_add_btn)
    ImageButton mTitleAddBtn;

    @Bind(R.id.title_cancel_tv)
    TextView mCancelTV;

    @Bind(R.id.title_back_btn)
    ImageButton mBackBtn;

    @Bind(R.id.delete_tv)
    TextView mDeleteTV;

    private MessageListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView has to run first, since it sets the layout and binds mListView, which is used
        // on the next line.
        initView();
        // Starts with no cursor; onLoadFinished supplies the data.
        mAdapter = new MessageListAdapter(this, null, true, mListView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mAdapter.setTitleRightSelectAllListener(this);
        getLoaderManager().initLoader(1, null, MessageListActivity.this);
        mSearchET.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit restarts the loader, so onCreateLoader reads the new filter text.
                getLoaderManager().restartLoader(1, null, MessageListActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list each time the activity comes back to the foreground.
        if (getLoaderManager().getLoader(1) != null)
            getLoaderManager().restartLoader(1, null, MessageListActivity.this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The filter is read only when a loader is created, which is why text changes call
        // restartLoader.
        String filter = mSearchET.getText().toString();
        CursorLoader loader = MessageRepository.getConversationList(
                MessageListActivity.this, filter);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mAdapter != null) {
            // setSelection(getCount()) scrolls to the end of the list, and the check flags are
            // reset because row positions may have changed.
            mAdapter.swapCursor(data);
            mListView.setSelection(mListView.getCount());
            mAdapter.initItemCheckedFlags();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter stops referencing data the loader is about to close.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In selection mode a tap only toggles the row's check and does not open a chat.
        if (mAdapter.getDeleteStatus()) {
            mAdapter.swithItemChecked(position);
        } else {
            // The row tag holds '#'-separated key=value pairs; for instance "发送人编号=12#会话编号=9"
            // gives peopleNum "12" and huihuabianhao "9". A pair without '=' gives an empty value,
            // and unknown keys are ignored.
            String queryData = view.getTag(R.id.query_data).toString();
            String[] array = queryData.split("#");
            String mySelfName = "",peopleName = "",mySelfNum = "",peopleNum = "",huihuabianhao = "",weidu = "";
            for (String str : array) {
                String[] strArray = str.split("=");
                String key = strArray[0];
                String val = "";
                if (strArray.length > 1) {
                    val = strArray[1];
                }
                if ("接收人".equals(key)) {
                    mySelfName = val;
                }else if ("发送人".equals(key)) {
                    peopleName =val;
                } else if ("接收人编号".equals(key)) {
                    mySelfNum = val;
                }else if("发送人编号".equals(key)) {
                    peopleNum =val;
                } else if("会话编号".equals(key)){
                    huihuabianhao =val;
                }else if("未读数".equals(key)){
                    weidu =val;
                }
            }

            String toUserId = "",toUserName = "";
            if(peopleNum != null){
                // The chat partner is the side that is not the logged-in user: if the sender
                // number equals the current user's number the receiver fields are used, otherwise
                // the sender fields.
                if(peopleNum.equals(ClientKernel.getKernel().getUserNum())){
                    toUserId = mySelfNum;
                    toUserName = mySelfName;
                }else{
                    toUserId = peopleNum;
                    toUserName = peopleName;
                }
            }

            // The keys from OrderConfig carry the partner, conversation number and unread count to
            // ChatActivity.
            Intent intent = new Intent(MessageListActivity.this, ChatActivity.class);
            intent.putExtra(OrderConfig.KEY_TO_USER_ID, toUserId);
            intent.putExtra(OrderConfig.KEY_TO_USER_NAME, toUserName);
            intent.putExtra(OrderConfig.KEY_CONVERSATION, huihuabianhao);
            intent.putExtra(OrderConfig.KEY_WEIDU, weidu);
            startActivity(intent);
        }
    }

    @OnClick({R.id.title_back_btn, R.id.title_add_btn, R.id.title_cancel_tv,
            R.id.title_select_tv, R.id.delete_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_add_btn:
                IntentUtils.startActivity(MessageListActivity.this, ChooseChatReceiverActivity.class);
                break;
            case R.id.title_select_tv:
                // The label text itself is the state: "全选" selects all rows and switches to "不全选",
                // and the reverse.
                if ("全选".equals(mSelectTV.getText())) {
                    mAdapter.switchSelectAll(true);
                    mSelectTV.setText("不全选");
                } else if ("不全选".equals(mSelectTV.getText())) {
                    mAdapter.switchSelectAll(false);
                    mSelectTV.setText("全选");
                }
                break;
            case R.id.title_cancel_tv:
                showSelectUI(false);
                break;
            case R.id.delete_tv:
                deleteConversation();
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press only enters selection mode; while already in it nothing happens, yet true
        // is still returned, so the press is consumed and no item click follows.
        if (!mAdapter.getDeleteStatus()) {
            mSelectTV.setText("全选");
            showSelectUI(true);
            // The pressed row becomes the first checked item, after showSelectUI has cleared all
            // flags.
            mAdapter.swithItemChecked(position);
        }
        return true;
    }

    @Override
    public void setTitleRightSelectAll(boolean isAll) {
        if (isAll) {
            mSelectTV.setText("全选");
        } else {
            mSelectTV.setText("不全选");
        }
    }

    private void initView() {
        setContentView(R.layout.activity_message_list);
        // Runs the generated binder, which fills the @Bind fields and wires the click handlers.
        ButterKnife.bind(MessageListActivity.this);
        TextView mTitle = (TextView) findViewById(R.id.comm_title_tv);
        mTitle.setText("消息");
    }

    private void deleteConversation() {
        ArrayList<String> conversationIds = mAdapter.getConversationIds();
        // Nothing happens when no conversation is checked.
        if (conversationIds != null && conversationIds.size() > 0) {
            PublicTools.showWebDialog(this, "提示", "是否删除此会话", new PublicTools.DialogAsk() {
                        @Override
                        public boolean confirm() {
                            // The ids are read again at confirm time, and a result of 0 updated
                            // rows is reported as a failure.
                            int count = MessageUtils.updateConversation(mAdapter.getConversationIds());
                            if (count > 0) {
                                PublicTools.displayToast(MessageListActivity.this, "删除成功！");
                            } else {
                                PublicTools.displayToast(MessageListActivity.this, "删除失败！");
                            }
                            // Selection mode is left whether or not the update succeeded.
                            showSelectUI(false);
                            return false;
                        }

                        @Override
                        public boolean cancel() {
                            return false;
                        }
                    }, R.drawable.dialog_ask
            );
        }
    }

    /**
     * Switches the title bar between normal controls (back, add) and selection controls
     * (select-all, cancel, delete), and resets every check flag either way so no earlier selection
     * carries over.
     */
    private void showSelectUI(boolean show) {
        if (show) {
            mTitleAddBtn.setVisibility(View.GONE);
            mBackBtn.setVisibility(View.GONE);
            mSelectTV.setVisibility(View.VISIBLE);
            mCancelTV.setVisibility(View.VISIBLE);
            mDeleteTV.setVisibility(View.VISIBLE);
            mAdapter.setDeleteStatus(true);
            mAdapter.initItemCheckedFlags();
        } else {
            mTitleAddBtn.setVisibility(View.VISIBLE);
            mBackBtn.setVisibility(View.VISIBLE);
            mSelectTV.setVisibility(View.GONE);
            mCancelTV.setVisibility(View.GONE);
            mDeleteTV.setVisibility(View.GONE);
            mAdapter.setDeleteStatus(false);
            mAdapter.initItemCheckedFlags();
        }
    }

}
