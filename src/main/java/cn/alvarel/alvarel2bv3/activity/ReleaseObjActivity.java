/*
 * Shows the entries of the menu group at index 4 of a TeaMenuModel as a single-choice list and
 * returns the chosen entry's name plus two ids parsed from its parameter string. The model arrives
 * in the "model" extra and the preselected name in the "position" extra. selectedFlags runs
 * parallel to the item list, with at most one flag true. An item click clears the flags and marks
 * that row. The confirm click reads the first true flag.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.TeaMenuModel;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_release_obj)
public class ReleaseObjActivity extends BaseActivity {

    @ViewById(R.id.recycler_obj)
    RecyclerView recyclerView;

    /**
     * Replaced by the model from the Intent in loadSelection before the list reads it.
     */
    private TeaMenuModel menuModel = new TeaMenuModel();

    BaseAdapter adapter;
    /**
     * One flag per item in group 4, by index; the Boolean array is filled with false before use.
     */
    Boolean[] selectedFlags;

    @AfterViews
    void setupViews() {
        setTitleText("选择发布对象");
        setMenuText("确定");

        // loadSelection must run first, because the adapter reads both the model and the flags.
        loadSelection();
        setupList();
    }


    /**
     * 加载选中的item
     */
    void loadSelection() {
        menuModel = (TeaMenuModel) getIntent().getSerializableExtra("model");
        // The group index is fixed at 4, so the model must have at least five groups.
        selectedFlags = new Boolean[menuModel.getMenu().get(4).getItem_list().size()];

        for (int i = 0; i < menuModel.getMenu().get(4).getItem_list().size(); i++) {
            selectedFlags[i] = false;
        }

        // The "position" extra holds an item name, not an index; the first entry with an equal
        // item_name is marked, and no match leaves every flag false.
        String selection = getIntent().getStringExtra("position");
        for (int i = 0; i < menuModel.getMenu().get(4).getItem_list().size(); i++) {
            if (selection.equals(menuModel.getMenu().get(4).getItem_list().get(i).getItem_name())) {
                selectedFlags[i] = true;
                break;
            }
        }
    }


    @Click(R.id.topbar_right_icon)
    void onConfirmClick(View v) {
        Intent intent = new Intent();
        // Only the first marked entry is used; with none marked, RESULT_OK is still returned with
        // an Intent that has no extras.
        for (int i = 0; i < menuModel.getMenu().get(4).getItem_list().size(); i++) {
            if (selectedFlags[i]) {
                intent.putExtra("name", menuModel.getMenu().get(4).getItem_list().get(i).getItem_name());
                // The parameter must have the form "a=x&b=y": the first value becomes class_id and
                // the second course_id. "a=12&b=3" gives "12" and "3". Fewer pairs, or a pair
                // without '=', is reported as a parse error.
                String classId, courseId;
                try {
                    String[] parameters = menuModel.getMenu().get(4).getItem_list().get(i).getParameter().split("&");
                    classId = parameters[0].split("=")[1];
                    courseId = parameters[1].split("=")[1];
                } catch (Exception e) {
                    // On a parse error the activity stays open and no result is set.
                    showMessage(v, "解析参数出错");
                    return;
                }
                intent.putExtra("class_id", classId);
                intent.putExtra("course_id", courseId);
                break;
            }
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Resets all flags; together with the click handler this keeps the choice single.
     */
    void clearSelection() {
        for (int i = 0; i < selectedFlags.length; i++) {
            selectedFlags[i] = false;
        }
    }

    void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BaseAdapter() {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                ImageView selectImageView = holder.getView(R.id.select);
                TextView titleTextView = holder.getView(R.id.title);

                // The check icon is driven only by the flag array, so a full redraw is enough to
                // move the tick.
                if (selectedFlags[position]) {
                    selectImageView.setImageResource(R.mipmap.checked);
                } else {
                    selectImageView.setImageResource(R.mipmap.uncheck);
                }

                titleTextView.setText(menuModel.getMenu().get(4).getItem_list().get(position).getItem_name());
            }

            @Override
            protected int getLayoutId(int position) {
                return R.layout.item_release_obj;
            }

            @Override
            public int getItemCount() {
                // Row count comes straight from the model, so it matches the length of
                // selectedFlags as long as the list is not changed.
                return menuModel.getMenu().get(4).getItem_list().size();
            }
        };

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Clearing first means a click on any row, even the marked one, leaves exactly
                // that row selected.
                clearSelection();
                selectedFlags[position] = true;
                adapter.notifyDataSetChanged();
            }
        });
    }


}
