/*
 * Shows a sectioned menu in a RecyclerView laid out by SuperSLIM's grid manager, where each
 * ManagerMenuModel is either a section header or a clickable menu entry. getItemViewType returns 1
 * for headers and 0 for entries, and that value chooses both the inflated layout and which views
 * the holder looks up. Binding fills in text, icon glyph and colour from the model's numeric type,
 * then rewrites the item's GridSLM layout params from the shared columnCount and compact settings.
 * Each entry's click handler reads the model's parameter string and starts a different activity
 * with extras, depending on the type. Changing columnCount or compact rebinds only the header
 * rows.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.ChengZhangJiLuActivity_;
import cn.alvarel.alvarel2bv3.activity.ClassStudentActivity_;
import cn.alvarel.alvarel2bv3.activity.GradeClassActivity_;
import cn.alvarel.alvarel2bv3.activity.HuodongIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.KaoshiActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiClassListActivity_;
import cn.alvarel.alvarel2bv3.activity.PingJiaIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.StudentQingJiaGroupListActivity_;
import cn.alvarel.alvarel2bv3.activity.StudentQingJiaListActivity_;
import cn.alvarel.alvarel2bv3.activity.TiZhiActivity_;
import cn.alvarel.alvarel2bv3.activity.XingquClassIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.XingquClassStuActivity_;
import cn.alvarel.alvarel2bv3.activity.YuejuanListActivity_;
import cn.alvarel.alvarel2bv3.activity.YunDongActivity_;
import cn.alvarel.alvarel2bv3.response.ManagerMenuModel;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;

import com.tonicartos.superslim.GridSLM;

import java.util.List;

/**
 * Adapter for rendering the manager menu: section headers and menu items.
 */
public class ManagerMenuAdapter extends RecyclerView.Adapter {

    /**
     * Backing list read by position for counts, view types, binding and clicks; the adapter never
     * copies or changes it, so the caller must notify the adapter of any changes.
     */
    private final List<ManagerMenuModel> items;

    private Context context;
    /**
     * Icon font loaded once in the constructor and shared by every entry row; entries show their
     * icon as a glyph character drawn in this typeface.
     */
    private Typeface iconTypeface;

    /**
     * Number of columns a header spans, written to headerDisplay on each header bind; set by the
     * constructor and by setColumnCount.
     */
    private int columnCount;
    /**
     * Starts false; when true, non-overlay headers stretch to full width and lose their automatic
     * start and end margins.
     */
    private boolean compact;

    /**
     * Reads the font from assets right away, so the context must already have its assets available
     * when the adapter is built.
     */
    public ManagerMenuAdapter(Context context, int column, List<ManagerMenuModel> items) {
        this.context = context;
        this.items = items;
        this.columnCount = column;
        iconTypeface = Typeface.createFromAsset(this.context.getAssets(), "iconfont/fontello.ttf");
    }

    /**
     * Holds the views of one row; header holders look up only nameView, so iconView and
     * childLayout stay null for them.
     */
    public static class ManagerViewHolder extends RecyclerView.ViewHolder {
        public TextView iconView;
        public TextView nameView;
        public RelativeLayout childLayout;

        /**
         * type is the value from getItemViewType: 1 means a header row, any other value an entry
         * row with icon, name and a clickable container.
         */
        ManagerViewHolder(View itemView, int type) {
            super(itemView);
            if (type == 1) {
                nameView = (TextView) itemView.findViewById(R.id.name);
            } else {
                iconView = (TextView) itemView.findViewById(R.id.icon);
                nameView = (TextView) itemView.findViewById(R.id.name);
                childLayout = (RelativeLayout) itemView.findViewById(R.id.manager_child_rl);

            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createManagerViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inflates the group layout for headers (view type 1) and the child layout for entries, then
     * builds a holder that looks up the matching views; attachToRoot is false because RecyclerView
     * attaches the view itself.
     */
    public ManagerViewHolder createManagerViewHolder(ViewGroup parent, int viewType) {

        final ManagerViewHolder evh;
        View itemView;

        if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manager_group, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manager_child, parent, false);
        }
        evh = new ManagerViewHolder(itemView, viewType);

        return evh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast always succeeds because onCreateViewHolder only ever creates ManagerViewHolder
        // instances.
        bindManagerViewHolder((ManagerViewHolder) holder, position);
    }

    /**
     * Binds content first, then replaces the item's layout params so SuperSLIM knows which section
     * the row belongs to and how to place it.
     */
    public void bindManagerViewHolder(final ManagerViewHolder holder, int position) {
        // Retrieve the data for this position.
        final ManagerMenuModel model = items.get(position);
        final View itemView = holder.itemView;
        bindItemContent(holder, model, position);

        // Converts the current layout params into GridSLM params so the section fields below can
        // be set on them.
        final GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
        if (model.isHeader()) {
            // The header spans columnCount columns, so changing the column count changes header
            // layout on the next bind.
            lp.headerDisplay = columnCount;
            // Inline headers, or compact non-overlay headers, fill the row width; all other
            // headers wrap their content.
            if (lp.isHeaderInline() || (compact && !lp.isHeaderOverlay())) {
                lp.width = GridSLM.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = GridSLM.LayoutParams.WRAP_CONTENT;
            }
            // Both auto-margin flags follow compact: they are true when not compact and false when
            // compact.
            lp.headerEndMarginIsAuto = !compact;
            lp.headerStartMarginIsAuto = compact ? false : true;
        }
        // Every row, header or entry, uses the grid section layout manager with the same column
        // width taken from resources.
        lp.setSlm(GridSLM.ID);
        lp.setColumnWidth(context.getResources().
                getDimensionPixelOffset(R.dimen.grid_column_width));
        // SuperSLIM groups rows by the adapter position of their section's first item, so every
        // row in a section must carry that same value.
        lp.setFirstPosition(model.getSectionFirstPos());
        // Setting the params back on the view is what makes the changes above take effect.
        itemView.setLayoutParams(lp);
    }

    /**
     * Binds a view for an item at a given position in the data set.
     *
     * @param holder   ViewHolder instance
     * @param item     Menu item to show
     * @param position Adapter item position
     */
    private void bindItemContent(final ManagerViewHolder holder, final ManagerMenuModel item, final int position) {

        // Captured here so the click listener below switches on the type as it was when the row
        // was bound.
        final int type = item.getType();
        // Header rows only set their name, because their holder has no icon view or click
        // container.
        if (1 == getItemViewType(position)) {
            holder.nameView.setText(item.getName());

        } else {
            // Type 333 entries show their name in the icon slot with the default font, text size
            // 16 and normal colour, and a count with a suffix in the name slot, so no glyph is
            // drawn.
            if (type == 333) {
                //特殊的type：显示名称和人数
                holder.iconView.setText(item.getName());
                holder.iconView.setTypeface(Typeface.DEFAULT);
                holder.iconView.setTextColor(context.getResources().getColor(R.color.font_color));
                holder.iconView.setTextSize(16);

                holder.nameView.setText(item.getNumber() + "人");
                holder.nameView.setTextColor(context.getResources().getColor(R.color.text_color));

            } else {
                // Entries of other types switch back to the icon font and size 25, which also
                // resets rows recycled from a type 333 entry.
                holder.iconView.setTypeface(iconTypeface);
                holder.iconView.setTextSize(25);
                // Each listed type picks a glyph string and a colour; a type not listed here keeps
                // whatever glyph text and colour the recycled view already had.
                switch (type) {
                    case 310:
                        holder.iconView.setText(context.getResources().getString(R.string.icon_menu_xingqu));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_blue));
                        break;

                    case 0:
                        holder.iconView.setText(context.getResources().getString(R.string.icon_menu_medical));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_green));
                        break;

                    case 301:
                        holder.iconView.setText(context.getResources().getString(R.string.icon_menu_sport_boy));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_blue));
                        break;

                    case 302:
                        holder.iconView.setText(context.getResources().getString(R.string.icon_menu_sport_girl));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_brown));
                        break;
                    case 303:
                        holder.iconView.setText(context.getResources().getString(R.string.icon_menu_exercise_guidance));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_purple));
                        break;

                    case 305:
                        holder.iconView.setText(context.getResources().getString(R.string.icon_menu_activity));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_yellow));
                        break;

                    case 304:
                        holder.iconView.setText(context.getResources().getString(R.string.icon_menu_edu_act));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_yellow));
                        break;

                    case 306:
                        holder.iconView.setText(context.getResources().getString(R.string.icon_menu_exercise));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_light_purple));
                        break;

                    case 307:
                        holder.iconView.setText(context.getResources().getString(R.string.icon_menu_exam));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_blue));
                        break;

                    case 311:
                        holder.iconView.setText(context.getResources().getString(R.string.icon_student_qingjia));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_brown));
                        break;

                    case 312:
                        holder.iconView.setText(context.getString(R.string.icon_menu_pingjia));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_yellow));
                        break;
                    case 313:
                        holder.iconView.setText(context.getString(R.string.icon_menu_yuejuan));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_blue));
                        break;

                    case 315:
                        holder.iconView.setText(context.getString(R.string.icon_dangan));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.dialog_pos_color));
                        break;

                    case 316:
                        holder.iconView.setText(context.getString(R.string.icon_chengzhangjilu));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color._4CD964));
                        break;
                }
                // Name text and colour are reset here on each bind, undoing the count text and
                // colour left by a recycled type 333 row.
                holder.nameView.setText(item.getName());
                holder.nameView.setTextColor(context.getResources().getColor(R.color.font_color));
            }
            // A new listener is set on every bind and replaces the one from the row's earlier
            // item; types without a case below, such as 333 or 0, only log when clicked.
            holder.childLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Logger.info("item.getType() = " + item.getType() + "param = " + item.getParameter());
                    switch (type) {

                        case 301:
                        case 302:
                        String param = item.getParameter();
                        // For group 106 the grade is put before the stored parameter; for example
                        // gradeId 4 and parameter "x=1" give "grade_id=4&x=1".
                        if (item.getGroupId() == 106) {
                            param = "grade_id=" + item.getGradeId() + "&" + item.getParameter();
                        }
                        TiZhiActivity_.intent(context)
                                .extra("tizhi_param", param)
                                .extra("group_id", item.getGroupId())
                                .start();
                        break;
                        case 303:
							
							// Opens the guide page by adding the item's parameter string as the
							// query after the fixed base URL.
							YunDongActivity_.intent(context)
                                .extra("url", "http://b.school-portal.example/app/sports/app_sports_guide/index?" + item.getParameter())
                                .start();
							break;
                        case 305:
                            //活动
                            Logger.debug("parameter = " + item.getParameter());
                            HuodongIndexActivity_.intent(context)
                                    .extra("is_show", true)
                                    .extra("huodong_param", item.getParameter())
                                    .extra("type", 1)
                                    .start();

                            break;
                        // Education activities pass is_show as true only for group 106, while type
                        // 305 always passes true; the type extra is 2 here and 1 for 305.
                        case 304:
                            //教育活动
                            Logger.debug("parameter = " + item.getParameter());
                            HuodongIndexActivity_.intent(context)
                                    .extra("is_show", item.getGroupId() == 106 ? true : false)
                                    .extra("huodong_param", item.getParameter())
                                    .extra("type", 2)
                                    .start();
                            break;

                        case 306:

                            String par = item.getParameter();
                            try {
                                // Expects "key=value&key=value": "grade_id=3&course_id=7" gives
                                // grade_id "3" and course_id "7"; a null parameter or missing
                                // parts throw and are caught below.
                                String[] ss = par.split("&");
                                String grade_id = ss[0].split("=")[1];
                                String course_id = ss[1].split("=")[1];

                                LianxiClassListActivity_.intentBuilder(context)
                                        .extra("type", 11)
                                        .extra("grade_id", grade_id)
                                        .extra("course_id", course_id)
                                        .extra("title", item.getGradle_name() + item.getCourse_name() + "练习")
                                        .start();
                            } catch (Exception e) {
                                // Any parse failure shows a toast anchored on the icon view and
                                // starts no activity.
                                ToastUtils.show(holder.iconView, "解析参数出错");
                            }
                            break;
                        case 307:
                            KaoshiActivity_.intentBuilder(context)
                                    .extra("url", item.getUrl())
                                    .start();
                            break;
                        case 310:
                            // Outside group 106 the list is opened by grade id; group 106 opens
                            // one class's students using the parameter instead.
                            if (item.getGroupId() != 106) {
                                XingquClassIndexActivity_.intentBuilder(context).extra("grade_id", item.getGradeId()).start();
                            } else {
                                // Takes the text after the first '=', so "class_id=5" gives "5".
                                String classid = item.getParameter().split("=")[1];
                                Logger.debug("classid = " + classid);
                                // The title is the group name with its last three characters
                                // dropped; a name of 8 characters gives its first 5, and a name
                                // shorter than 3 throws.
                                String title = item.getGroupName().substring(0, item.getGroupName().length() - 3);
                                XingquClassStuActivity_.intent(context).extra("class_id", classid).extra("title", title).start();
                            }
                            break;
                        case 311:
                            String parameter = item.getParameter();
                            // An empty or null parameter does nothing; otherwise the id is the
                            // text after the first '='.
                            if (!TextUtils.isEmpty(parameter)) {

                                String id = parameter.split("=")[1];
                                // class_id is tested before grade_id, so a parameter naming both
                                // opens the class list; the id must parse as an integer or
                                // Integer.valueOf throws.
                                if (parameter.contains("class_id")) {
                                    StudentQingJiaListActivity_.intent(context)
                                            .extra("type", 1)
                                            .extra("title", item.getGradle_name() + item.getClass_name() + "请假学生")
                                            .extra("permission", 4)
                                            .extra("id", Integer.valueOf(id))
                                            .start();
                                } else if (parameter.contains("grade_id")) {
                                    StudentQingJiaGroupListActivity_.intent(context)
                                            .extra("title", item.getGradle_name() + "请假学生")
                                            .extra("id", Integer.valueOf(id))
                                            .start();
                                }

                            }
                            break;
                        case 312:
                            PingJiaIndexActivity_.intentBuilder(context)
                                    .extra("item_name", item.getName())
                                    .extra("pingjia_url", item.getUrl())
                                    .start();
                            break;

                        case 313:
                            YuejuanListActivity_.intent(context)
                                    .extra("grade_id", item.getGradeId())
                                    .extra("course_id", item.getCourseId())
                                    .start();
                            break;

                        case 315:
                            String parameters = item.getParameter();
                            // Matching "class" is tried before "grade", so "class_id=8" opens the
                            // class student list with class id "8".
                            if (parameters.contains("class")) {
                                String class_id = parameters.split("=")[1];
                                ClassStudentActivity_.intent(context).extra("class_name", item.getClass_name())
                                        .extra("from_type", "10002")
                                        .extra("click_type", "1006")
                                        .extra("class_id", class_id).start();

                            } else if (parameters.contains("grade")) {

                                // Falls back to an empty grade id when the parameter has no '='
                                // after the key.
                                String gradle_id = parameters.split("=").length > 1 ?
                                        parameters.split("=")[1] : "";
                                String gradle_name = item.getGradle_name();
                                String groupId = item.getGroupId() + "";
                                GradeClassActivity_.builder(context)
                                        .extra("from_type", "10002")
                                        .extra("click_type", "1005")
                                        .extra("grade_id", gradle_id)
                                        .extra("grade_name", gradle_name)
                                        .extra("group_id", groupId)
                                        .start();
                            }
                            break;
                        case 316:
                            String parameterc = item.getParameter();
                            // The key before the first '=' picks the branch; a parameter whose key
                            // is neither grade_id nor class_id starts nothing.
                            String[] arr = parameterc.split("=");
                            String grade_id;
                            String class_id;
                            String term;


                            if (arr[0].equals("grade_id")) {
                                grade_id = parameterc.split("=").length > 1 ? parameterc.split("=")[1] : "";
                                String gradle_name = item.getGradle_name();
                                String groupId = item.getGroupId() + "";
                                GradeClassActivity_.builder(context)
                                        .extra("grade_id", grade_id)
                                        .extra("grade_name", gradle_name)
                                        .extra("type", "1002")
                                        .extra("group_id", groupId)
                                        .start();
                            } else if (arr[0].equals("class_id")) {
                                // For "class_id=12&term=2" the split on '=' gives "class_id",
                                // "12&term" and "2", so the class id is "12" after cutting at '&'.
                                class_id = parameterc.split("=")[1].split("&")[0];
                                // The term is the third '=' piece, "2" in that example, so the
                                // parameter must carry a second key after the class id.
                                term = parameterc.split("=")[2];
                                ChengZhangJiLuActivity_.intentBuilder(context)
                                        .extra("title", items.get(position).getGradle_name() + items.get(position).getClass_name() + "  成长记录")
                                        .extra("class_id", class_id)
                                        .extra("term", term)
                                        .extra("from_type", "10002")
                                        .extra("click_type", "1006")
                                        .start();
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Stores the new header span and rebinds header rows so their layout params pick it up.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        refreshHeaders();
    }

    /**
     * Stores the flag and rebinds header rows, since only headers read compact.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
        refreshHeaders();
    }

    /**
     * Calls notifyItemChanged for each header position, one by one, so entry rows are not rebound;
     * with no headers nothing is notified.
     */
    private void refreshHeaders() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isHeader()) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Headers map to 1 and everything else to 0, matching the checks in the holder,
        // onCreateViewHolder and bindItemContent.
        return items.get(position).isHeader()
                ? 1
                : 0;
    }

}
