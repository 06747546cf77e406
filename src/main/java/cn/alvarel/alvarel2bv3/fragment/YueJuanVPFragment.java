package cn.alvarel.alvarel2bv3.fragment;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.MarkQuestionModel;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.CircleTextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 阅卷分页打分: one page (up to 8) of the sub-questions of the question being marked in
 * YueJuanMarkActivity. Each sub-question shows its number in a circle coloured by its mark
 * (0 unselected, 1 full marks, 2 zero, 3 partial); "对"/"错" set full marks or zero through
 * OnScoreChangeListener, a tap on the number asks the host for the score popup
 * (OnItemSelectListener), whose choice comes back as event 2001.
 */
@EFragment(R.layout.fragment_yuejuan_vp)
public class YueJuanVPFragment extends BaseFragment {

    /** Reports a mark chosen on this page: position in the page, the page, the mode (1 full, 2 zero, 3 partial). */
    public interface OnScoreChangeListener {
        void onItemModeChanged(int position, int page, int type);
    }

    /** Reports a tap on a sub-question's number: position in the page, the page and its current mode. */
    public interface OnItemSelectListener {
        void onItemClick(int position, int page, int mark);
    }

    @ViewById(R.id.yuejuan_vp_rv)
    RecyclerView recyclerView;

    /** The host's own child objects (a subList), so marks set by the host show here too. */
    private List<MarkQuestionModel.ListBean.ChildBeanX> items = new ArrayList<>();
    private int page;
    private int isChoose; // 1 选做题
    private int optionalNumber; // 选做数量
    private OnScoreChangeListener scoreChangeListener;
    private OnItemSelectListener itemSelectListener;
    private BaseAdapter adapter;

    /**
     * Sets the page's sub-questions. The host calls it right after the page is instantiated, before
     * or after the views exist; the list is shown as soon as both are there.
     */
    public void setData(List<MarkQuestionModel.ListBean.ChildBeanX> items, int page, int isChoose, int optionalNumber) {
        this.items = items;
        this.page = page;
        this.isChoose = isChoose;
        this.optionalNumber = optionalNumber;
        showItems();
    }

    public void setOnScoreChangeListener(OnScoreChangeListener listener) {
        this.scoreChangeListener = listener;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    @AfterViews
    void initViews() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = null;
        showItems();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Event 2001: the host applied a score chosen in its popup to the sub-question at "position"
     * of the shown page. Every page gets it, so the mode is worked out again from the item's own
     * score, which is right for whichever page holds it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        if (message.getCode() == 2001 && message.getData() != null) {
            int position = message.getData().getInt("position", -1);
            if (position >= 0 && position < items.size()) {
                items.get(position).setMode(modeOf(items.get(position)));
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
            }
        }
    }

    private void showItems() {
        if (recyclerView == null) {
            return;
        }
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_yuejuan_vp;
                }

                @Override
                public int getItemCount() {
                    return items.size();
                }

                @Override
                protected void bindView(BaseViewHolder holder, final int position) {
                    final MarkQuestionModel.ListBean.ChildBeanX item = items.get(position);
                    CircleTextView number = holder.getView(R.id.item_yuejuan_vp_num);
                    TextView score = holder.getView(R.id.item_yuejuan_vp_score);
                    TextView right = holder.getView(R.id.item_yuejuan_vp_right);
                    TextView wrong = holder.getView(R.id.item_yuejuan_vp_wrong);

                    number.setText(item.getName());
                    number.setBackgroundColor(colorOf(item.getMode()));
                    if (isChoose == 1 && !item.isSelected()) {
                        score.setText("未选");
                    } else if (TextUtils.isEmpty(item.getStudent_score())) {
                        score.setText(item.getScore() + "分");
                    } else {
                        score.setText(item.getStudent_score() + "/" + item.getScore() + "分");
                    }

                    number.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemSelectListener != null) {
                                itemSelectListener.onItemClick(position, page, item.getMode());
                            }
                        }
                    });
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeMode(v, position, 1);
                        }
                    });
                    wrong.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeMode(v, position, 2);
                        }
                    });
                }
            };
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * For an optional question a sub-question that is not yet chosen may be marked only while fewer
     * than optionalNumber of this page's sub-questions are chosen.
     */
    private void changeMode(View view, int position, int mode) {
        if (isChoose == 1 && !items.get(position).isSelected() && optionalNumber > 0
                && selectedCount() >= optionalNumber) {
            ToastUtils.show(view, "最多选做" + optionalNumber + "题");
            return;
        }
        if (scoreChangeListener != null) {
            scoreChangeListener.onItemModeChanged(position, page, mode);
        }
        adapter.notifyItemChanged(position);
    }

    private int selectedCount() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                count++;
            }
        }
        return count;
    }

    /** The mode a sub-question's score stands for, as the host's updateChildModes works it out. */
    private int modeOf(MarkQuestionModel.ListBean.ChildBeanX item) {
        String studentScore = item.getStudent_score();
        if (TextUtils.isEmpty(studentScore)) {
            return isChoose == 1 ? 0 : 1;
        }
        if (studentScore.equals("0")) {
            return 2;
        }
        if (studentScore.equals(item.getScore())) {
            return 1;
        }
        return 3;
    }

    /** The colours of the host's score popup: grey unselected, green full, red zero, orange partial. */
    private int colorOf(int mode) {
        switch (mode) {
            case 1:
                return Color.parseColor("#11DB67");
            case 2:
                return Color.parseColor("#FF3B30");
            case 3:
                return Color.parseColor("#FF9500");
            default:
                return Color.parseColor("#CCCCCC");
        }
    }
}
