/*
 * Shows a five-column grid of numbered error markers for one subject and lets the user cycle each
 * marker's color. setErrors copies in the markers and the subject index, and onActivityCreated
 * builds the adapter. A click changes the stored color, redraws that cell and reports the
 * position, subject index and new color through OnColorChangedListener. The adapter is discarded
 * in onDestroyView, so a recreated view gets a fresh one.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.LianxiStuAnsModel;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_lianxi_correct)
public class LianxiCorrectFragment extends BaseFragment {

    @ViewById(R.id.lianxi_correct_rv)
    RecyclerView recyclerView;

    /**
     * Returns the subclass so that the RecyclerView field gets filled in.
     */
    public static LianxiCorrectFragment newInstance() {
        return new LianxiCorrectFragment_();
    }

    /**
     * The fragment's own copy of the markers; setErrors clears and refills it, so repeated calls
     * replace rather than append.
     */
    private ArrayList<LianxiStuAnsModel.SubjectEntity.ErrorEntity> errorList = new ArrayList<>();
    //记录修改批阅的列别
    private int subjectIndex;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Must be set before onActivityCreated, because the click listener is attached only when a
     * listener exists at the moment the adapter is created.
     */
    public void setColorListener(OnColorChangedListener colorListener) {
        this.colorListener = colorListener;
    }

    /**
     * Copies the list and records orders as the subject index reported back on clicks; it does not
     * refresh the grid, which happens only when bindAdapter next runs.
     */
    public void setErrors(List<LianxiStuAnsModel.SubjectEntity.ErrorEntity> errors, int orders) {
        errorList.clear();
        errorList.addAll(errors);
        this.subjectIndex = orders;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindAdapter();
    }

    private BaseAdapter adapter;
    OnColorChangedListener colorListener;

    private void bindAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    int drawable;
                    TextView textView = holder.getView(R.id.item_lianxi_correct_tv);
                    textView.setText(errorList.get(position).getNumber());
                    // Color 0 means all correct, 1 wrong, 2 half wrong and 3 corrected; unknown
                    // values draw as correct.
                    switch (errorList.get(position).getColor()) {
                        case 0://全对
                            drawable = R.drawable.lianxi_dui;
                            break;
                        case 1://错误
                            drawable = R.drawable.lianxi_cuowu;
                            break;
                        case 2://半错误
                            drawable = R.drawable.lianxi_bancuowu;
                            break;
                        case 3://订正对
                            drawable = R.drawable.lianxi_dingzhengdui;
                            break;
                        default:
                            drawable = R.drawable.lianxi_dui;
                            break;
                    }
                    textView.setBackgroundResource(drawable);
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_lianxi_correct_tv;
                }

                @Override
                public int getItemCount() {
                    return errorList.size();
                }
            };
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView.setLayoutManager(layoutManager);
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setAdapter(adapter);
            if(null != colorListener) {
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(final int position) {
                        // Clicks cycle correct, half wrong, wrong, correct: 0 becomes 2, 2 becomes
                        // 1 and 1 becomes 0. A corrected marker (3) becomes 2, and an unknown
                        // value becomes 0.
                        int color;
                        switch (errorList.get(position).getColor()) {
                            case 0://全对
                                color = 2;
                                break;
                            case 1://错误
                                color = 0;
                                break;
                            case 2://半错误
                                color = 1;
                                break;
                            case 3://订正对
                                color = 2;
                                break;
                            default:
                                color = 0;
                                break;
                        }
                        // The model is updated before the cell is redrawn, so bindView picks up
                        // the new color.
                        errorList.get(position).setColor(color);
                        adapter.notifyItemChanged(position);
                        // The listener gets the cell position, the subject index from setErrors
                        // and the new color.
                        colorListener.onItemColorChanged(position, subjectIndex, color);
                    }
                });
            }
        } else {
            // When an adapter already exists, only a refresh happens, and whether a click listener
            // is attached is not reconsidered.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the adapter makes the next view creation build a new one and attach it to the
        // new RecyclerView, instead of only notifying the old adapter.
        adapter = null;
    }

    /**
     * Callback for color changes; index is the value that was passed to setErrors as orders.
     */
    public interface OnColorChangedListener {
        void onItemColorChanged(int position, int index, int flagColor);
    }
}
