/*
 * Builds an expandable teacher menu in which each group is a menu entry with its own icon, name
 * and expand indicator, and its single child row is a grid listing the entry's items. The menu id
 * of a group chooses both its icon and circle color in getGroupView and the screen a grid cell
 * opens in getChildView's click handler, so a new menu id needs a case in both switches. Item
 * parameters are query-style strings that the click handler splits to pull out ids before starting
 * the target activity. setMenuList swaps the whole list and refreshes the view.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.ClassStudentActivity_;
import cn.alvarel.alvarel2bv3.activity.DaoxueListActivity_;
import cn.alvarel.alvarel2bv3.activity.HuodongIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.KaoshiActivity_;
import cn.alvarel.alvarel2bv3.activity.KetangListActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiClassListActivity_;
import cn.alvarel.alvarel2bv3.activity.PingJiaIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.TiZhiActivity_;
import cn.alvarel.alvarel2bv3.activity.WorkListActivity_;
import cn.alvarel.alvarel2bv3.activity.XingQuStudentListActivity_;
import cn.alvarel.alvarel2bv3.activity.YunDongActivity_;
import cn.alvarel.alvarel2bv3.response.TeaMenuModel;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.ScrollLessGridView;

import java.util.List;

public class TeachMenuAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Held by reference; replaced only through setMenuList.
     */
    private List<TeaMenuModel.MenuEntity> menuList;

    public TeachMenuAdapter(Context context, List<TeaMenuModel.MenuEntity> menuList) {
        this.context = context;
        this.menuList = menuList;
    }

    @Override
    public int getGroupCount() {
        return menuList.size();
    }

    /**
     * One child per group, unconditionally: that child is the grid holding all of the group's
     * items, not one row per item.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return menuList.get(groupPosition);
    }

    /**
     * With one child per group the list view asks only for child 0, so this returns the group's
     * first item.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return menuList.get(groupPosition).getItem_list().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions, so they do not stay attached to an entry when the list changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teach_menu_group, parent, false);
            holder = new GroupHolder();
            holder.icon = (IconTextView) convertView.findViewById(R.id.item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            holder.indicator = (IconTextView) convertView.findViewById(R.id.item_indicator);
            holder.divider = convertView.findViewById(R.id.group_divider);
            holder.dividerMax = convertView.findViewById(R.id.group_divider_max);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder)convertView.getTag();
        }

        // Each listed menu id picks an icon glyph and a circle background, with 301 and 302
        // sharing one look; an id with no case leaves the icon's text and background untouched.
        switch(menuList.get(groupPosition).getMenu_id()){
            case 301:
            case 302://体质测试
                holder.icon.setText(context.getString(R.string.icon_menu_physical));
                holder.icon.setBackground(context.getResources().getDrawable(R.drawable.circle_blue));
                break;
            case 303://运动指导
                holder.icon.setText(context.getString(R.string.icon_menu_exercise_guidance));
                holder.icon.setBackground(context.getResources().getDrawable(R.drawable.circle_purple));
                break;
            case 304://教务活动
                holder.icon.setText(context.getString(R.string.icon_menu_edu_act));
                holder.icon.setBackground(context.getResources().getDrawable(R.drawable.circle_yellow));
                break;
            case 305://活动
                holder.icon.setText(context.getString(R.string.icon_menu_activity));
                holder.icon.setBackground(context.getResources().getDrawable(R.drawable.circle_yellow));
                break;
            case 306://练习
                holder.icon.setText(context.getString(R.string.icon_menu_exercise));
                holder.icon.setBackground(context.getResources().getDrawable(R.drawable.circle_light_purple));
                break;
            case 307://考试
                holder.icon.setText(context.getString(R.string.icon_menu_exam));
                holder.icon.setBackground(context.getResources().getDrawable(R.drawable.circle_blue));
                break;
            case 308://导学任务
                holder.icon.setText(context.getString(R.string.icon_menu_daoxue));
                holder.icon.setBackground(context.getResources().getDrawable(R.drawable.circle_blue));
                break;
            case 309://课堂
                holder.icon.setText(context.getString(R.string.icon_menu_ketang));
                holder.icon.setBackground(context.getResources().getDrawable(R.drawable.circle_light_green));
                break;
            case 310://兴趣社团
                holder.icon.setText(context.getString(R.string.icon_menu_xingqu));
                holder.icon.setBackground(context.getResources().getDrawable(R.drawable.circle_blue));
                break;
            case 312://评价
                holder.icon.setText(context.getString(R.string.icon_menu_pingjia));
                holder.icon.setBackground(context.getResources().getDrawable(R.drawable.circle_yellow));
                break;
            case 314://作业
                holder.icon.setText(context.getString(R.string.icon_menu_homework));
                holder.icon.setBackground(context.getResources().getDrawable(R.drawable.circle_blue_qian));
                break;
            case 315://档案
                holder.icon.setText(context.getString(R.string.icon_dangan));
                holder.icon.setBackground(context.getResources().getDrawable(R.drawable.circle_red));
                break;
        }

        // Groups at positions 0, 2, 5 and 7 get the thick divider and hide the thin one, and every
        // other position does the reverse. The choice goes by position alone, not by menu id, so
        // reordering the menu moves the thick dividers to different entries.
        if (groupPosition == 0||groupPosition == 2||groupPosition == 5||groupPosition==7){
            holder.divider.setVisibility(View.GONE);
            holder.dividerMax.setVisibility(View.VISIBLE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
            holder.dividerMax.setVisibility(View.GONE);
        }
        holder.name.setText(menuList.get(groupPosition).getName());
        // The indicator glyph follows the expanded state passed in by the list view: down when
        // open, right when closed.
        if (isExpanded){
            holder.indicator.setText(R.string.icon_indicator_down);
        }else{
            holder.indicator.setText(R.string.icon_indicator_right);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teach_menu_child, parent, false);
            holder = new ChildHolder();
            holder.gridView = (ScrollLessGridView) convertView.findViewById(R.id.child_gridview);
            convertView.setTag(holder);
        }else{
            holder = (ChildHolder)convertView.getTag();
        }

        // A null or empty item list hides the grid and returns before any adapter or click handler
        // is set.
        if (menuList.get(groupPosition).getItem_list() == null||menuList.get(groupPosition).getItem_list().size() == 0){
            holder.gridView.setVisibility(View.GONE);
            return convertView;
        }else{
            holder.gridView.setVisibility(View.VISIBLE);
        }
        // A new grid adapter is built on each bind that has items, so the grid shows this group's
        // current item list.
        holder.gridView.setAdapter(new GridItemAdapter(menuList.get(groupPosition).getItem_list()));
        // Copied to a final local so the anonymous click handler can use the grid as the anchor
        // view for error toasts.
        final ChildHolder finalHolder = holder;
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] params;
                String classid;
                String courseid;
                // The group position is captured from this bind and the cell position comes from
                // the click, so the item read below is entry position of this group's item list.
                switch (menuList.get(groupPosition).getMenu_id()){
                    case 301:
                    case 302:
                        // Passes the item's raw parameter on with a fixed group id.
                        TiZhiActivity_.intent(context).extra("tizhi_param",menuList.get(groupPosition).getItem_list().get(position).getParameter()).extra("group_id",106).start();
                        break;
                    case 303:
                        // The item's parameter is appended after a fixed base address as its query
                        // string.
                        YunDongActivity_.intent(context).extra("url","http://b.school-cloud.example/app/sports/app_sports_guide/index?"+menuList.get(groupPosition).getItem_list().get(position).getParameter()).start();
                        break;
                    case 304:
                        // Menu ids 304 and 305 open the same screen with the item's parameter;
                        // they differ only in the is_show flag and the type value.
                        HuodongIndexActivity_.intent(context).extra("is_show",false).extra("huodong_param", menuList.get(groupPosition).getItem_list().get(position).getParameter()).extra("type", 2).start();
                        break;
                    case 305:
                        HuodongIndexActivity_.intent(context).extra("is_show",true).extra("huodong_param", menuList.get(groupPosition).getItem_list().get(position).getParameter()).extra("type", 1).start();
                        break;
                    case 306:
                        // The parameter is split on '&' and the text after '=' in the first and
                        // second parts becomes the class id and course id; for example 'a=12&b=34'
                        // gives 12 and 34. Key names are not checked and parts after the second
                        // are ignored. Any exception in this block, from parsing or from starting
                        // the screen, shows the parse-error toast instead.
                        try {
                            params = menuList.get(groupPosition).getItem_list().get(position).getParameter().split("&");
                            classid = params[0].split("=")[1];
                            courseid = params[1].split("=")[1];
                            // The screen title is the item name with a fixed suffix appended.
                            LianxiClassListActivity_.intentBuilder(context).extra("type",10).extra("class_id",classid).extra("course_id",courseid).extra("title", menuList.get(groupPosition).getItem_list().get(position).getItem_name()+"练习").start();
                        }catch (Exception e){
                            ToastUtils.show(finalHolder.gridView,"解析参数出错");
                        }
                        break;
                    case 307:
                        // Exams open by the item's url field, not its parameter.
                        KaoshiActivity_.intentBuilder(context).extra("url",menuList.get(groupPosition).getItem_list().get(position).getUrl()).start();
                        break;
                    case 308:
                        // Any parameter with fewer than two "&" parts, or a part without "=",
                        // is reported as a parse error.
                        try {
                            params = menuList.get(groupPosition).getItem_list().get(position).getParameter().split("&");
                            classid = params[0].split("=")[1];
                            courseid = params[1].split("=")[1];
                            DaoxueListActivity_.intent(context).extra("class_id",classid).extra("course_id",courseid).extra("item_name",menuList.get(groupPosition).getItem_list().get(position).getItem_name()).start();
                        }catch (Exception e){
                            ToastUtils.show(finalHolder.gridView,"解析参数出错");
                        }
                        break;
                    case 309:
                        // Same two-part class and course parsing, and the same error toast, as the
                        // cases above.
                        try {
                            params = menuList.get(groupPosition).getItem_list().get(position).getParameter().split("&");
                            classid = params[0].split("=")[1];
                            courseid = params[1].split("=")[1];
                            KetangListActivity_.intentBuilder(context).extra("class_id",classid).extra("course_id",courseid).extra("item_name",menuList.get(groupPosition).getItem_list().get(position).getItem_name()).start();
                        }catch (Exception e){
                            ToastUtils.show(finalHolder.gridView,"解析参数出错");
                        }
                        break;
                    case 310:
                        // For an item name like 'Art (Grade 3)', splitting on '(' gives two parts,
                        // so the class name becomes '(Grade 3)'; a name with no '(' or with more
                        // than one keeps the whole name. The class id is the text after the first
                        // '=' in the parameter.
                        String itemname = menuList.get(groupPosition).getItem_list().get(position).getItem_name();
                        String clsid = menuList.get(groupPosition).getItem_list().get(position).getParameter().split("=")[1];
                        String[] names = itemname.split("\\(");
                        String clsname ;
                        if (names.length == 2)
                            clsname = "("+names[1];
                        else
                            clsname = itemname;
                        XingQuStudentListActivity_.intent(context).extra("title",itemname).extra("class_id",clsid).extra("class_name",clsname).extra("type",3).start();
                        break;
                    case 314:
                        // Same class and course parsing as case 306, with both ids written to the
                        // debug log before the work list opens.
                        String parameters = menuList.get(groupPosition).getItem_list().get(position).getParameter();
                        String title = menuList.get(groupPosition).getItem_list().get(position).getItem_name();
                        try {
                            String[] paramarray = parameters.split("&");
                            String class_id = paramarray[0].split("=")[1];
                            Logger.debug("classid ="+class_id);
                            String course_id = paramarray[1].split("=")[1];
                            Logger.debug("course_id ="+course_id);
                            WorkListActivity_.intent(context).extra("class_id",class_id).extra("course_id",course_id).extra("title",title).start();
                        }catch (Exception e){
                            ToastUtils.show(finalHolder.gridView,"解析参数出错");
                        }
                        break;
                    case 312:
                        // Logs the item's name and url, then opens the evaluation screen with
                        // both.
                        Logger.info("pingjia name = "+menuList.get(groupPosition).getItem_list().get(position).getItem_name()+" url = "+menuList.get(groupPosition).getItem_list().get(position).getUrl());
                        PingJiaIndexActivity_.intentBuilder(context).extra("item_name",menuList.get(groupPosition).getItem_list().get(position).getItem_name()).extra("pingjia_url",menuList.get(groupPosition).getItem_list().get(position).getUrl()).start();
                        break;
                    case 315:
                        // Only the text after the first '=' is used as the class id, e.g. 'x=7'
                        // gives 7; the item name is passed as the class name.
                        String p = menuList.get(groupPosition).getItem_list().get(position).getParameter();
                        String p_name = menuList.get(groupPosition).getItem_list().get(position).getItem_name();
                        p = p.split("=")[1];
                        ClassStudentActivity_.intent(context).extra("from_type", "10000").extra("class_id",p).extra("class_name",p_name).start();
                        break;
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    class GroupHolder{
        IconTextView icon;
        TextView name;
        IconTextView indicator;
        View divider;
        View dividerMax;
    }

    class ChildHolder{
        ScrollLessGridView gridView;
    }

    /**
     * Adapter for the cells of one group's grid, showing each item's name; it inflates with the
     * outer adapter's context.
     */
    private class GridItemAdapter extends BaseAdapter {

        private List<TeaMenuModel.MenuEntity.ItemListEntity> items;

        public GridItemAdapter(List<TeaMenuModel.MenuEntity.ItemListEntity> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            if (convertView == null){
                holder = new GridItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_teach_menu_child_grid, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.item_grid_name);
                convertView.setTag(holder);
            }else{
                holder = (GridItemHolder)convertView.getTag();
            }

            holder.name.setText(items.get(position).getItem_name());
            return convertView;
        }

        class GridItemHolder{
            TextView name;
        }
    }

    /**
     * Replaces the menu list and refreshes, so groups, icons and grids are rebuilt from the new
     * entries.
     */
    public void setMenuList(List<TeaMenuModel.MenuEntity> menuList) {
        this.menuList = menuList;
        notifyDataSetChanged();
    }
}
