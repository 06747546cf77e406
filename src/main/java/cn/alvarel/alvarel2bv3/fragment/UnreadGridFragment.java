/*
 * Shows a three-column grid of students. The list comes from the fragment arguments under "array",
 * and the flag "is_take" hides each student's sequence number. newInstance attaches the arguments,
 * and onActivityCreated reads them and builds the adapter, so the arguments must be present before
 * the fragment is attached. Each cell shows a name, a round avatar and a bottom divider that is
 * hidden on the last row.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.JiaXiaoDetailsModel;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_unread_grid)
public class UnreadGridFragment extends BaseFragment {
    @ViewById(R.id.unread_gridRv)
    RecyclerView recyclerView;
    String tag = "aaa";
    private NormalAdapter<JiaXiaoDetailsModel.UnreadEntity.ClassListEntity.ListEntity> adapter;
    private List<JiaXiaoDetailsModel.UnreadEntity.ClassListEntity.ListEntity> items = new ArrayList<>();
    private boolean isTake;

    /**
     * Returns the subclass so recyclerView gets bound; the Bundle must carry the "array" list and
     * may carry "is_take".
     */
    public static UnreadGridFragment_ newInstance(Bundle args) {
        UnreadGridFragment_ fragment_ = new UnreadGridFragment_();
        fragment_.setArguments(args);
        return fragment_;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is cast unchecked from the Bundle; a missing "array" key gives a null list.
        items = (List<JiaXiaoDetailsModel.UnreadEntity.ClassListEntity.ListEntity>) getArguments().get("array");
        isTake = getArguments().getBoolean("is_take");
        setupGrid();
    }

    private void setupGrid() {
        adapter = new NormalAdapter<JiaXiaoDetailsModel.UnreadEntity.ClassListEntity.ListEntity>(items, R.layout.fragment_unread_grid_item) {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                TextView tvName = holder.getView(R.id.grid_item_name);
                TextView tvId = holder.getView(R.id.grid_item_id);
                View bottomView = holder.getView(R.id.grid_bottom_line);
                SimpleDraweeView draweeView = holder.getView(R.id.grid_item_iv);
                tvName.setText(dataList.get(position).getStudent_name());
                // When "is_take" is set, the sequence number is hidden; otherwise it is shown as
                // text.
                if (isTake) {
                    tvId.setVisibility(View.GONE);
                } else {
                    tvId.setVisibility(View.VISIBLE);
                    tvId.setText(String.valueOf(dataList.get(position).getSequence_no()));
                }
                // 最后一行不显示底部分割线
                int i = (dataList.size() - 1) / 3;
                if (position == i * 3) {
                    bottomView.setVisibility(View.GONE);
                } else if (position == (i * 3 + 1)) {
                    bottomView.setVisibility(View.GONE);
                } else if (position == (i * 3 + 2)) {
                    bottomView.setVisibility(View.GONE);
                } else {
                    bottomView.setVisibility(View.VISIBLE);
                }
                Utils.setAvatarWithSize(draweeView.getContext(), dataList.get(position).getStudent_name(), dataList.get(position).getSex() + "", draweeView, dataList.get(position).getAvatar(), 14);
                //设置Drawee圆角参数
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setRoundAsCircle(true);
                draweeView.getHierarchy().setRoundingParams(roundingParams);

            }

        };
        // Span count 3 must match the divisor 3 used in bindView for the last-row check.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

}
