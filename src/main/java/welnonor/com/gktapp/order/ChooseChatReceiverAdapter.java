/*
 * Backs an expandable list whose groups are the strings in mapKeys and whose children are the
 * JSONObject records that map holds under each key. checkFlags mirrors that shape with one Boolean
 * per child and holds the selection. It is sized once in the constructor, so the lists must keep
 * their sizes while this adapter is in use. A long press on a child turns on selection mode, shows
 * the checkboxes and tells the observer to change the title bar. A group checkbox sets all of its
 * children, and getSelectedPeople turns the checked records into PeopleModel objects.
 */
package welnonor.com.gktapp.order;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.order.db.model.PeopleModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseChatReceiverAdapter extends BaseExpandableListAdapter {
    // 中队名称
    private List<String> mapKeys = new ArrayList<String>();
    private Map<String, List<JSONObject>> map = new HashMap<>();

    //标记选择  用于批量获取
    private ArrayList<List<Boolean>> checkFlags = new ArrayList<>();

    /**
     * True while selection mode is on; it decides whether group and child checkboxes are visible.
     */
    private boolean mIsItemLongClick;
    /**
     * The activity sets this right after construction. onLongClick calls it with no null check, so
     * setObserver must run before any long press.
     */
    private TitleRightHightLightListener mObserver;

    private Context context;

    public ChooseChatReceiverAdapter(Context context, List<String> listMap,
                                     Map<String, List<JSONObject>> map) {
        this.context = context;
        this.mapKeys = listMap;
        this.map = map;

        //初始化boolean
        for (int i = 0; i < listMap.size(); i++) {
            ArrayList<Boolean> flagChild = new ArrayList<>();
            for (int j = 0; j < map.get(listMap.get(i)).size(); j++) {
                flagChild.add(false);
            }
            checkFlags.add(flagChild);
        }
    }

    /*
    * 获取到 已选中的 人
    * 转化为 PeopleModel 列表
    * */
    public ArrayList<PeopleModel> getSelectedPeople(){
        // Walks groups and children in display order, so people come out grouped by 中队 as listed.
        // A record missing _id, 姓名 or 呼叫号码 is skipped after its stack trace is printed.
        ArrayList<PeopleModel> peopleModels = new ArrayList<>();
        for (int i = 0;i<mapKeys.size();i++){
            for (int j = 0;j < checkFlags.get(i).size();j++){
                if(checkFlags.get(i).get(j)){
                    JSONObject obj = map.get(mapKeys.get(i)).get(j);
                    PeopleModel people;
                    if(obj != null){
                        people = new PeopleModel();
                        try {
                            people.set_id(obj.getString("_id"));
                            people.setName(obj.getString("姓名"));
                            people.setPhoneNum(obj.getString("呼叫号码"));
                            peopleModels.add(people);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return peopleModels;
    }

    public TitleRightHightLightListener getObserver() {
        return mObserver;
    }

    public void setObserver(TitleRightHightLightListener mObserver) {
        this.mObserver = mObserver;
    }

    public void cancelLongClickStatus(){
        // Leaves selection mode and clears all flags; the contains(true) test only skips groups
        // with nothing checked. The refresh then hides every checkbox.
        mIsItemLongClick = false;
        for (int i = 0;i < checkFlags.size();i++){
            if (checkFlags.get(i).contains(true)){
                for (int j = 0;j < checkFlags.get(i).size();j++){
                    if (checkFlags.get(i).get(j)){
                        checkFlags.get(i).set(j,false);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mapKeys.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return map.get(mapKeys.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mapKeys.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return map.get(mapKeys.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolder holder;// 声明holder类
        // Rows are recycled: a layout is inflated only when convertView is null, and otherwise the
        // holder kept in its tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();// 创建holder类
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.choose_chatreceive_groupview, null);

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.image = (ImageView) convertView.findViewById(R.id.icon);
            holder.groupCheckBox = (AppCompatCheckBox) convertView.findViewById(R.id.choose_chatreceive_groupview_cb);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置展开/收起图标
        if (isExpanded) {
            holder.image.setImageResource(R.drawable.chat_expand_down);
        } else {
            holder.image.setImageResource(R.drawable.chat_expand_right);
        }
        // 设置值
        String zhongdui = mapKeys.get(groupPosition);
        // The count is the size of this group's list, so during a search it shows that group's
        // matches.
        holder.title.setText(zhongdui + "(" + map.get(zhongdui).size() + ")");

        //是否长按    显示 checkbox
        if (mIsItemLongClick){
            holder.groupCheckBox.setVisibility(View.VISIBLE);
            // The group box shows checked only when no child is unchecked. An empty group has no
            // false entry, so it shows as checked.
            if (checkFlags.get(groupPosition).contains(false)){
                holder.groupCheckBox.setChecked(false);
            }else {
                holder.groupCheckBox.setChecked(true);
            }
        }else {
            holder.groupCheckBox.setVisibility(View.GONE);
        }

        // The listener is set again on every bind, so groupPosition matches the row's current
        // group. A click copies the box's new state to every child in the group and refreshes all
        // rows.
        holder.groupCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0;i < checkFlags.get(groupPosition).size(); i++){
                    checkFlags.get(groupPosition).set(i,((AppCompatCheckBox)v).isChecked());
                }
                ChooseChatReceiverAdapter.this.notifyDataSetChanged();
            }
        });





        return convertView;
    }

    //childholder 类
    class ViewHolderChild {
        TextView name;
        AppCompatCheckBox childCheckBox;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolderChild holder;// 声明holder类
        if (convertView == null) {
            holder = new ViewHolderChild();// 创建ViewHolderChild类
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.choose_chatreceive_childview, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.childCheckBox = (AppCompatCheckBox) convertView.findViewById(R.id.choose_chatreceive_childview_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderChild) convertView.getTag();
        }

        try {
            JSONObject json = map.get(mapKeys.get(groupPosition))
                    .get(childPosition);
            // A non-empty 网格 is appended in parentheses. A missing 网格 or 姓名 is shown as empty.
            String wangge = json.optString("网格");
            if (!TextUtils.isEmpty(wangge))
                wangge = "(" + wangge + ")";
            holder.name.setText(json.optString("姓名") + wangge);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept final so the listeners below reach this row's holder.
        final ViewHolderChild child = holder;
        if (mIsItemLongClick) {
            child.childCheckBox.setVisibility(View.VISIBLE);
            child.childCheckBox.setChecked(checkFlags.get(groupPosition).get(childPosition));
        } else {
            child.childCheckBox.setVisibility(View.GONE);
        }
        // In selection mode a tap toggles the checkbox and records the new state. Otherwise it
        // opens a chat, which needs context to be a ChooseChatReceiverActivity.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsItemLongClick) {
                    child.childCheckBox.setChecked(!child.childCheckBox.isChecked());
                    childCheckboxAction(groupPosition,childPosition,child.childCheckBox.isChecked());
                } else {
                    JSONObject json = map.get(mapKeys.get(groupPosition)).get(childPosition);
                    ((ChooseChatReceiverActivity) context).IntentChatAct(json);
                }
            }
        });

        // A long press turns selection mode on with this person checked, and shows 取消/确定.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mIsItemLongClick = true;
                checkFlags.get(groupPosition).set(childPosition, true);
                notifyDataSetChanged();
                mObserver.setTitleLeft2Cancel(true);
                return true;
            }
        });

        // A direct tap has already flipped the box, so its current state is recorded as it is.
        child.childCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                childCheckboxAction(groupPosition, childPosition, ((AppCompatCheckBox) view).isChecked());
            }
        });


        return convertView;
    }

    /*
    * 由child 的checkbox 触发的 条件 引起的变化
    * */
    private void childCheckboxAction(final int groupPosition,final int childPosition,boolean isTrue){
        // Records the new state, then counts the checked children in this group to decide whether
        // the group header needs a redraw.
        int count = 0;
        checkFlags.get(groupPosition).set(childPosition,isTrue);
        for (int i = 0; i < checkFlags.get(groupPosition).size(); i++) {
            if(checkFlags.get(groupPosition).get(i)){
                count ++;
            }
        }
        // 只在组的全选状态可能变化时刷新
        if (count == checkFlags.get(groupPosition).size() || count == checkFlags.get(groupPosition).size() - 1 || count == 0 || count == 1){
            // Example for a group of 5: a count of 0, 1, 4 or 5 refreshes, and a count of 2 or 3
            // does not.
            ChooseChatReceiverAdapter.this.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ViewHolder {
        TextView title;
        ImageView image;
        AppCompatCheckBox groupCheckBox;
    }

    /**
     * The activity implements this to switch the title bar between normal mode and selection mode.
     */
    public interface TitleRightHightLightListener {
        void setTitleLeft2Cancel(boolean isCanel);
    }
}
