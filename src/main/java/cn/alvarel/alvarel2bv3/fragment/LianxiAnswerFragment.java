package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 答案 page of LianxiClassDetailActivity: the standard answers of the exercise, one block per question
 * type. The 详情 page gives them through LianxiClassDetailActivity.updateAnswer → setAnswer once it has
 * loaded the questions; until then the page is empty.
 */
@EFragment(R.layout.fragment_lianxi_answer)
public class LianxiAnswerFragment extends BaseFragment {

    @ViewById(R.id.lianxi_answer_mv)
    MultiStateView stateView;
    @ViewById(R.id.lianxi_answer_rv)
    RecyclerView recyclerView;

    /** Answer text by type id, in the order the types were given. */
    private Map<Integer, String> answers = new LinkedHashMap<>();
    private List<String> answerTexts = new ArrayList<>();
    private BaseAdapter adapter;

    /**
     * The exercise id travels in the arguments ("exercise_id") with the page.
     */
    public static LianxiAnswerFragment_ newInstance(String exerciseId) {
        Bundle bundle = new Bundle();
        bundle.putString("exercise_id", exerciseId);
        LianxiAnswerFragment_ fragment = new LianxiAnswerFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showAnswers();
    }

    /**
     * Sets (or replaces) the answers of one question type. It may come before the page has its views;
     * they show once it has.
     */
    public void setAnswer(int typeId, String answer) {
        answers.put(typeId, answer);
        showAnswers();
    }

    private void showAnswers() {
        if (stateView == null || recyclerView == null) {
            return;
        }
        answerTexts.clear();
        answerTexts.addAll(answers.values());
        if (answerTexts.isEmpty()) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            ((TextView) stateView.getViewForState(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_text)).setText("暂无答案");
            return;
        }
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_lianxi_answer;
                }

                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    ((TextView) holder.getView(R.id.item_lianxi_answer_tv)).setText(answerTexts.get(position));
                }

                @Override
                public int getItemCount() {
                    return answerTexts.size();
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view gets its own adapter.
        adapter = null;
    }
}
