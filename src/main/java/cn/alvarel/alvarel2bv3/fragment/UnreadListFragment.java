package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.JiaXiaoDetailsModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The classes with students who have not read a notice, one row per class with its count. A row
 * opens that class's students as an UnreadGridFragment in this fragment's place (back returns
 * here). Arguments as UnreadGridFragment's: "array" (the classes) and "is_take" (passed on).
 */
@EFragment(R.layout.fragment_unread_list)
public class UnreadListFragment extends BaseFragment {

    @ViewById(R.id.unread_listRv)
    RecyclerView recyclerView;

    private List<JiaXiaoDetailsModel.UnreadEntity.ClassListEntity> classes = new ArrayList<>();
    private boolean isTake;

    public static UnreadListFragment_ newInstance(Bundle args) {
        UnreadListFragment_ fragment = new UnreadListFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<JiaXiaoDetailsModel.UnreadEntity.ClassListEntity> array =
                (List<JiaXiaoDetailsModel.UnreadEntity.ClassListEntity>) getArguments().get("array");
        if (array != null) {
            classes = array;
        }
        isTake = getArguments().getBoolean("is_take");
        setupList();
    }

    private void setupList() {
        NormalAdapter<JiaXiaoDetailsModel.UnreadEntity.ClassListEntity> adapter =
                new NormalAdapter<JiaXiaoDetailsModel.UnreadEntity.ClassListEntity>(classes, R.layout.item_unread_list) {
                    @Override
                    protected void bindView(BaseViewHolder holder, int position) {
                        JiaXiaoDetailsModel.UnreadEntity.ClassListEntity entity = dataList.get(position);
                        TextView name = holder.getView(R.id.unread_list_class_name);
                        TextView count = holder.getView(R.id.unread_list_count);
                        name.setText(entity.getClass_name());
                        count.setText(String.format(getString(R.string.feed_unread_count), countOf(entity)));
                    }
                };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openClass(classes.get(position));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private static int countOf(JiaXiaoDetailsModel.UnreadEntity.ClassListEntity entity) {
        return entity.getList() == null ? 0 : entity.getList().size();
    }

    /** Shows the class's students in this fragment's container; back comes back to the classes. */
    private void openClass(JiaXiaoDetailsModel.UnreadEntity.ClassListEntity entity) {
        Bundle bundle = new Bundle();
        List<JiaXiaoDetailsModel.UnreadEntity.ClassListEntity.ListEntity> students =
                entity.getList() == null ? new ArrayList<JiaXiaoDetailsModel.UnreadEntity.ClassListEntity.ListEntity>()
                        : entity.getList();
        bundle.putSerializable("array", (Serializable) students);
        bundle.putBoolean("is_take", isTake);
        getFragmentManager().beginTransaction()
                .replace(getId(), UnreadGridFragment.newInstance(bundle))
                .addToBackStack(null)
                .commit();
    }
}
