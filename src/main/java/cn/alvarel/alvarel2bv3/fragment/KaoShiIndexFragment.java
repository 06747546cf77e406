/*
 * Shows a pull-to-refresh list of kaoshi and ceyan entries for one module, each drawn as a card
 * that holds a nested grid of scores. The page model arrives through the fragment arguments, and a
 * cached list is loaded once the activity exists. The first visible moment attaches the adapter
 * and schedules a refresh. loadList requests a page by module id and lastId, and handleList turns
 * each entry's detail JSON into a kaoshi or ceyan model. The card binders read those models back
 * out of kaoShiList, the list shared by the adapter, the cache and every request callback, while
 * lastId carries paging state between requests.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.KaoshiActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.IndexCeYanDetailModel;
import cn.alvarel.alvarel2bv3.response.IndexKaoShiDetailModel;
import cn.alvarel.alvarel2bv3.response.KaoShiIndexModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.CacheUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.RoundBoundTextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views below are injected by id from kaoshi_index_layout and stay unset until that view is
 * built, so every use of them starts in onActivityCreated or later.
 */
@EFragment(R.layout.kaoshi_index_layout)
public class KaoShiIndexFragment extends BaseLazyFragment {


    @ViewById(R.id.kaoshi_index_rv)
    RecyclerView recyclerView;

    @ViewById(R.id.kaoshi_index_refresh)
    MaterialRefreshLayout refreshLayout;

    /**
     * Switches the page between content, error and empty layouts; onActivityCreated relabels its
     * empty layout, and the request callbacks pick the state.
     */
    @ViewById(R.id.kaoshi_index_mv)
    MultiStateView stateView;

    /**
     * Null until setupAdapter first runs. After that the same instance is kept, and later data
     * changes only notify it, so callbacks that merely refresh it check for null first.
     */
    private BaseAdapter adapter;

    //接收参数,从第几条开始取
    private int lastId;

    //页面参数,提供 module_id
    private PageModel pageModel;

    /**
     * Backs the outer adapter, whose item count and binders read this field on every call. The
     * field may be replaced wholesale by the cache read in onActivityCreated, which is safe here
     * because nothing holds the old list. First-page loads clear it and load-more pages append to
     * it.
     */
    private List<KaoShiIndexModel.KaoShiIndexListEntity> kaoShiList = new ArrayList<>();


    /**
     * Stores the page model under the key "model" in the arguments bundle; onCreate reads it back
     * under the same key, so both sides must keep that key in step.
     */
    public static KaoShiIndexFragment_ newInstance(PageModel pageModel) {

        Bundle args = new Bundle();
        args.putSerializable("model", pageModel);

        KaoShiIndexFragment_ fragment = new KaoShiIndexFragment_();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadList later reads module_id from this model, so a fragment built without newInstance
        // has no page model to request with.
        pageModel = (PageModel) getArguments().getSerializable("model");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindErrorView(refreshLayout, stateView);
        bindEmptyView(refreshLayout, stateView);

        // The empty state gets the icon_menu_exam glyph and a no-exam text; onNoData shows this
        // layout when a first page returns nothing.
        IconTextView iconTextView = (IconTextView) stateView.findViewById(R.id.empty_icon_text);
        iconTextView.setText(getString(R.string.icon_menu_exam));

        TextView textView = (TextView) stateView.findViewById(R.id.empty_text);
        textView.setText("暂无考试");

        // The finally block turns a null cache result into an empty list, so the adapter never
        // sees a null list. An exception thrown by readObject still propagates after the block
        // runs.
        try {
            kaoShiList = (List<KaoShiIndexModel.KaoShiIndexListEntity>) CacheUtils.readObject(getActivity(), "kaoshi_list");
        } finally {
            if (null == kaoShiList)
                kaoShiList = new ArrayList<>();
        }
        // Starting in the content state lets cached rows show before any network result arrives.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);

    }

    @Override
    protected void onFirstVisible() {
        // The adapter is attached first, so cached rows appear at once, and only then is the
        // refresh scheduled that replaces them.
        setupAdapter();
        setupRefresh();
    }

    private void setupAdapter() {
        // The adapter is built only once. Later calls from handleList skip to the attach-or-notify
        // step below.
        if (null == adapter) {
            adapter = new BaseAdapter() {
                @Override
                public int getItemCount() {
                    return kaoShiList.size();
                }

                @Override
                protected void bindView(BaseViewHolder holder, final int position) {
                    // Entries whose function id is 11 are drawn by the kaoshi binders, and every
                    // other entry by the ceyan binder. handleList sets the matching model on each
                    // entry by the same test, so the model a binder reads has been filled in.
                    if (kaoShiList.get(position).getFunction_id() == Integer.valueOf("11")) {
                        bindItem(holder, position);
                    } else {
                        bindCeYanItem(holder, position);
                    }
                }

                @Override
                protected int getLayoutId(int viewType) {
                    // Every row uses the item_ceyan_index layout, so all three binders look up the
                    // same view ids on the holder.
                    return R.layout.item_ceyan_index;
                }
            };
            // A tap on the outer card opens the entry's detail; taps inside the nested grids are
            // handled by their own listeners.
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openDetail(position);
                }
            });
        }
        // The layout manager and adapter are installed only when the adapter is not already on the
        // RecyclerView; otherwise a reload just notifies the existing adapter, which keeps the
        // list where it is.
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    private void bindItem(BaseViewHolder holder, int position) {
        // The entry's parameter JSON decides the card style: a "mode" greater than 0 gives the
        // detail card and anything else the summary card. If the parameter is not valid JSON, the
        // exception is only printed and the holder is left with whatever it showed before.
        String s = kaoShiList.get(position).getParameter();
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.has("mode") && jsonObject.getInt("mode") > 0) {
                bindKaoShiDetail(holder, position);
            } else {
                bindKaoShiSummary(holder, position);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Fills a detail-style kaoshi card: the header fields come from the entry, and a two-column
     * grid lists one cell per grade average after a full-width title row.
     */
    private void bindKaoShiDetail(BaseViewHolder holder, final int position) {
        KaoShiIndexModel.KaoShiIndexListEntity kaoShiModel = kaoShiList.get(position);
        TextView name = holder.getView(R.id.item_ceyan_index_name);
        SimpleDraweeView simpleDraweeView = holder.getView(R.id.item_ceyan_index_icon);
        TextView time = holder.getView(R.id.item_ceyan_index_time);
        RoundBoundTextView bounds = holder.getView(R.id.item_ceyan_index_type);
        TextView score = holder.getView(R.id.item_ceyan_index_buttom_grades);
        final IndexKaoShiDetailModel kaoShiDetailModel = kaoShiModel.getKaoshiModel();

        name.setText(kaoShiModel.getTeacher_name());
        Utils.setAvatarWithSize(name.getContext(), kaoShiModel.getTeacher_name(), "" + kaoShiModel.getSex(), simpleDraweeView, kaoShiModel
                .getAvatar(), 14);

        time.setText(Utils.formatRelativeTime(kaoShiModel.getCreate()));

        // The type tag and the bottom line both come from the kaoshi model that handleList parsed
        // from the entry's detail JSON.
        bounds.setData(kaoShiDetailModel.getType_name(), R.color.circle_point);

        score.setText(kaoShiDetailModel.getObject().toString());

        RecyclerView recyclerView = holder.getView(R.id.item_ceyan_index_recycler);
        // Each bind builds a fresh manager and adapter for the nested grid, so a recycled holder
        // never keeps the previous entry's grid data.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only the title row spans both columns. With three averages, for example, the
                // grid shows the title, then two cells side by side, then one cell.
                if (position == 0) return 2;
                return 1;
            }
        });
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        // The nested adapter captures kaoShiDetailModel, so it always shows the entry it was built
        // for.
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                if (position == 0) {
                    TextView name = holder.getView(R.id.item_ceyan_item_title);
                    name.setText(HttpUtils.getAllContent(kaoShiDetailModel.getName()));
                } else {
                    // Decrementing the position skips the title row, so grid position 1 reads
                    // average index 0.
                    position--;
                    TextView name = holder.getView(R.id.item_kaoshi_item_name);
                    TextView type = holder.getView(R.id.item_kaoshi_item_middle);
                    TextView score = holder.getView(R.id.item_kaoshi_item_score);

                    int id = kaoShiDetailModel.getAll_course_grade_avg_score().get(position).getId();
                    String score_f = kaoShiDetailModel.getAll_course_grade_avg_score().get(position).getScore();
                    String course_content;
                    // Average ids 1, 2 and 3 get fixed labels; any other id shows a blank label
                    // but still shows its score.
                    switch (id) {
                        case 1:
                            course_content = "文科";
                            break;
                        case 2:
                            course_content = "理科";
                            break;
                        case 3:
                            course_content = "艺体";
                            break;
                        default:
                            course_content = " ";
                            break;
                    }
                    name.setText(course_content);
                    type.setText("年级均分");
                    // A missing score shows the getEmptyScore placeholder; a present one gets the
                    // 分 suffix, so "85" becomes " 85分".
                    if (TextUtils.isEmpty(score_f)) {
                        score_f = " " + getEmptyScore();
                        score.setText(score_f);
                    } else {
                        score_f = " " + score_f + "分";
                        score.setText(score_f);
                    }

                }
            }

            @Override
            protected int getLayoutId(int viewType) {
                return viewType == 0 ? R.layout.item_ceyan_index_item_head : R.layout.item_kaoshi_index_item_content;
            }

            @Override
            public int getItemCount() {
                // One cell per average plus the title row; an empty average list leaves only the
                // title.
                return kaoShiDetailModel.getAll_course_grade_avg_score().size() + 1;
            }
        });
        ((BaseAdapter) recyclerView.getAdapter()).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position1) {
                // The captured outer position is used, and position1 is ignored, so a tap anywhere
                // in the grid opens the same entry as a tap on the card.
                openDetail(position);
            }
        });

    }

    /**
     * Fills a summary-style kaoshi card. Its nested grid holds a title row, then the grade
     * averages, then score papers, then statistics-mode papers, in that order of positions.
     */
    private void bindKaoShiSummary(BaseViewHolder holder, final int position) {
        final KaoShiIndexModel.KaoShiIndexListEntity kaoShiModel = kaoShiList.get(position);
        TextView name = holder.getView(R.id.item_ceyan_index_name);
        SimpleDraweeView simpleDraweeView = holder.getView(R.id.item_ceyan_index_icon);
        TextView time = holder.getView(R.id.item_ceyan_index_time);
        RoundBoundTextView bounds = holder.getView(R.id.item_ceyan_index_type);
        TextView score = holder.getView(R.id.item_ceyan_index_buttom_grades);

        name.setText(kaoShiModel.getTeacher_name());
        Utils.setAvatarWithSize(name.getContext(), kaoShiModel.getTeacher_name(), "" + kaoShiModel.getSex(), simpleDraweeView, kaoShiModel
                .getAvatar(), 14);

        time.setText(Utils.formatRelativeTime(kaoShiModel.getCreate()));

        bounds.setData(kaoShiModel.getKaoshiModel().getType_name(), R.color.circle_point);

        score.setText(kaoShiModel.getKaoshiModel().getObject().toString());

        final IndexKaoShiDetailModel kaoShiModel1 = kaoShiModel.getKaoshiModel();
        RecyclerView recyclerView = holder.getView(R.id.item_ceyan_index_recycler);
        // Sorts the model's own course_paper list in place by sortPaperMode, ascending.
        // Collections.sort is stable, so papers with equal modes keep their received order. The
        // split below assumes that this sort puts paper modes 1 and 2 after the score papers.
        Collections.sort(kaoShiModel1.getCourse_paper(), new Comparator<IndexKaoShiDetailModel.CoursePaperEntity>() {
            @Override
            public int compare(IndexKaoShiDetailModel.CoursePaperEntity lhs, IndexKaoShiDetailModel.CoursePaperEntity
                    rhs) {
                return compareSortMode(lhs, rhs);
            }

            private int compareSortMode(IndexKaoShiDetailModel.CoursePaperEntity lhs, IndexKaoShiDetailModel
                    .CoursePaperEntity rhs) {
                if (lhs.getSortPaperMode() < rhs.getSortPaperMode()) {
                    return -1;
                } else if (lhs.getSortPaperMode() == rhs.getSortPaperMode()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        // 第一张统计模式(paper_mode 为 1 或 2)试卷的位置
        int paperStartIndex = -10;
        // Finds the first paper whose paper_mode is 1 or 2. That paper and every paper after it
        // are drawn as statistics rows, whatever their own mode.
        for (int it = 0; it < kaoShiModel1.getCourse_paper().size(); ) {
            int mode = kaoShiModel1.getCourse_paper().get(it).getPaper_mode();
            if (mode == 1 || mode == 2) {
                paperStartIndex = it;
                break;
            } else {
                it++;
            }
        }
        // The -10 sentinel means no statistics paper was found; using the list size then makes
        // every paper a score paper.
        if (paperStartIndex == -10) {
            paperStartIndex = kaoShiModel1.getCourse_paper().size();
        }
        if (paperStartIndex == -1) {
            paperStartIndex = 0;
        }

        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);

        final int finalPaperStartIndex = paperStartIndex;
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Full width goes to the title row, to the single average row when there is
                // exactly one average, and to every statistics row. Example: one average and
                // sorted papers [score, score, stat] give a split of 2 and 5 items; position 0 is
                // the title, 1 the single average, 2 and 3 are half-width score papers, and 4 is
                // full width because 4 >= 2+1+1.
                if (position == 0 || (getAvgScoreCount(kaoShiModel1) == 1 && position == 1)) {
                    return 2;

                } else if (position >= finalPaperStartIndex + 1 + getAvgScoreCount(kaoShiModel1)) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                if (position == 0) {
                    TextView name = holder.getView(R.id.item_ceyan_item_title);
                    name.setText(HttpUtils.getAllContent(kaoShiModel1.getName()));
                } else {
                    TextView name = holder.getView(R.id.item_kaoshi_item_name);
                    TextView type = holder.getView(R.id.item_kaoshi_item_middle);
                    TextView score = holder.getView(R.id.item_kaoshi_item_score);
                    // A single average is labelled 全科 and read from index 0, which matches the
                    // full-width slot given to position 1 above.
                    if (position == 1 && getAvgScoreCount(kaoShiModel1) == 1) {
                        name.setText("全科");
                        type.setText("年级均分");

                        String score_f = kaoShiModel1.getAll_course_grade_avg_score().get(0).getScore();
                        if (TextUtils.isEmpty(score_f)) {
                            score_f = " " + getEmptyScore();
                            score.setText(" " + score_f);
                        } else {
                            score_f = score_f + "分";
                            score.setText(" " + score_f);
                        }
                    } else if (position <= getAvgScoreCount(kaoShiModel1)) {
                        int id = kaoShiModel1.getAll_course_grade_avg_score().get(position - 1).getId();
                        String score_f = kaoShiModel1.getAll_course_grade_avg_score().get(position - 1).getScore();
                        name.setText(id == 1 ? "文科" : id == 2 ? "理科" : id == 3 ? "艺体" : " ");
                        type.setText("年级均分");
                        score.setText(TextUtils.isEmpty(score_f) ? " " + getEmptyScore() : " " + score_f + "分");
                    } else if (position < finalPaperStartIndex + 1 + getAvgScoreCount(kaoShiModel1)) {
                        int index = position - 1 - getAvgScoreCount(kaoShiModel1);
                        String paperName = kaoShiModel1.getCourse_paper().get(index).getName();
                        String score_f = kaoShiModel1.getCourse_paper().get(index).getAvg_score();
                        if (TextUtils.isEmpty(score_f)) {
                            score_f = " " + getEmptyScore();
                        } else {
                            score_f = " " + score_f + "分";
                        }
                        type.setText("年级均分");
                        name.setText(paperName);
                        score.setText(score_f);
                    } else {
                        //统计模式
                        int index_i = position - 1 - getAvgScoreCount(kaoShiModel1);
                        // Statistics rows use the same index arithmetic, which stays valid because
                        // these papers follow the score papers in the sorted list.
                        String paperName = kaoShiModel1.getCourse_paper().get(index_i).getName();
                        String paperType = kaoShiModel1.getCourse_paper().get(index_i).getPaper_mode() == 1 ?
                                "合格/不合格" : "A/B/C/D";
                        String paperScore = " " + getEmptyScore();


                        if (kaoShiModel1.getCourse_paper().get(index_i).getTotal_num() == 0) {
                            //没有学生信息,默认值显示
                            name.setText(paperName);
                            // With no students counted, the row shows the default type text for
                            // its paper_mode (1 gives 合格/不合格, anything else A/B/C/D) and the empty
                            // placeholder.
                            type.setText(paperType);
                            score.setText(paperScore);
                        } else {
                            // Both builders start with a space. Each describe entry appends its
                            // upper-cased name or its count plus a slash, and the substring calls
                            // drop the last slash. Entries {a, 12} and {b, 30} give the type "
                            // A/B" and the score " 12/30(人)". An empty describe list gives an
                            // empty type and a bare "(人)".
                            StringBuilder builderType = new StringBuilder(" ");
                            StringBuilder builderNum = new StringBuilder(" ");

                            for (int it = 0; it < kaoShiModel1.getCourse_paper().get(index_i).getDescribe().size();
                                 it++) {
                                builderType.append(kaoShiModel1.getCourse_paper().get(index_i).getDescribe()
                                        .get(it).getName().toUpperCase()).append("/");
                                builderNum.append(kaoShiModel1.getCourse_paper().get(index_i).getDescribe().get(it)
                                        .getNum()).append
                                        ("/");
                            }
                            paperType = builderType.toString().substring(0, builderType.length() - 1);
                            paperScore = builderNum.toString().substring(0, builderNum.length() - 1) + "(人)";

                            name.setText(paperName);
                            type.setText(paperType);
                            score.setText(paperScore);
                        }


                    }

                }
            }

            @Override
            protected int getLayoutId(int viewType) {
                return viewType == 0 ? R.layout.item_ceyan_index_item_head : R.layout.item_kaoshi_index_item_content;
            }

            @Override
            public int getItemCount() {
                // Title row plus all averages plus all papers. This must match the position ranges
                // in bindView, or some positions would index past a list.
                return kaoShiModel1.getAll_course_grade_avg_score().size() + kaoShiModel1.getCourse_paper().size() +
                        1;
            }
        });

        ((BaseAdapter) recyclerView.getAdapter()).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position1) {
                openDetail(position);
            }
        });
    }

    private int getAvgScoreCount(IndexKaoShiDetailModel kaoShiDetailModel) {
        return kaoShiDetailModel.getAll_course_grade_avg_score().size();
    }

    /**
     * The entry's detail must parse as a JSON object, or the exception is caught and nothing
     * opens. The started activity receives only the entry's url, under the extra key "url".
     */
    private void openDetail(final int position) {
        try {
            JSONObject jsonObject = new JSONObject(kaoShiList.get(position).getDetail());
            StringBuffer url = new StringBuffer();
            KaoshiActivity_.intentBuilder(getActivity()).extra("url", kaoShiList.get(position).getUrl()).start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a ceyan card. Its nested grid lists one row per class after a title row, collapsed to
     * a few rows until the model is marked expanded.
     */
    private void bindCeYanItem(BaseViewHolder holder, final int position) {
        final KaoShiIndexModel.KaoShiIndexListEntity ceYanModel = kaoShiList.get(position);
        TextView name = holder.getView(R.id.item_ceyan_index_name);
        SimpleDraweeView simpleDraweeView = holder.getView(R.id.item_ceyan_index_icon);
        TextView time = holder.getView(R.id.item_ceyan_index_time);
        RoundBoundTextView bounds = holder.getView(R.id.item_ceyan_index_type);
        TextView score = holder.getView(R.id.item_ceyan_index_buttom_grades);


        name.setText(ceYanModel.getTeacher_name());
        Utils.setAvatarWithSize(name.getContext(), ceYanModel.getTeacher_name(), "" + ceYanModel.getSex(), simpleDraweeView, ceYanModel
                .getAvatar(), 14);

        time.setText(Utils.formatRelativeTime(ceYanModel.getCreate()));

        bounds.setData(ceYanModel.getCeyanModel().getType_name(), R.color.circle_point);

        score.setText(ceYanModel.getCeyanModel().getObject().toString());

        final IndexCeYanDetailModel ceyanModel = ceYanModel.getCeyanModel();
        final RecyclerView recyclerView = holder.getView(R.id.item_ceyan_index_recycler);

        final int paperMode = ceyanModel.getPaper_mode();

        // Paper mode 0 gives a two-column grid of class averages; any other mode gives one column
        // of per-class statistics rows.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), paperMode == 0 ? 2 : 1);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only the title row spans both columns, and only in mode 0; with one column, a
                // span of 1 is already full width.
                if (paperMode == 0 && (position == 0)) return 2;
                else return 1;
            }
        });

        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);


        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                if (position == 0) {

                    TextView name = holder.getView(R.id.item_ceyan_item_title);
                    name.setText(HttpUtils.getAllContent(ceyanModel.getName()));
                } else {
                    position--;
                    if (paperMode == 0) {
                        //年级均分显示分数
                        final TextView score = holder.getView(R.id.item_ceyan_item_score);
                        TextView name = holder.getView(R.id.item_ceyan_item_name);
                        TextView see_more = holder.getView(R.id.item_ceyan_item_look_more);
                        see_more.setVisibility(View.GONE);
                        // When collapsed with more than four classes, decremented position 3 (grid
                        // position 4) becomes the see-more cell with blank name and score. It gets
                        // no click listener here; the grid's item-click listener below expands it.
                        if (!ceyanModel.isExpanded() && getClassCount(ceyanModel) > 4 && position == 3) {
                            see_more.setVisibility(View.VISIBLE);
                            name.setText("");
                            score.setText("");
                        } else {
                            String score_f = ceyanModel.getClassX().get(position).getClass_avg_score();
                            if (TextUtils.isEmpty(score_f)) {
                                score_f = " " + getEmptyScore();
                                score.setText(score_f);
                            } else {
                                score_f = " " + score_f + "分";
                                score.setText(score_f);
                            }
                            name.setText(ceyanModel.getClassX().get(position).getName() + "均分");
                        }
                    } else {
                        final TextView score = holder.getView(R.id.item_ceyan_item_score);
                        TextView name = holder.getView(R.id.item_ceyan_item_name);
                        TextView see_more = holder.getView(R.id.item_ceyan_item_look_more);
                        see_more.setVisibility(View.GONE);
                        // When collapsed with more than two classes, decremented position 1 shows
                        // the see-more control. Its click sets the expanded flag on the model and
                        // notifies this grid, which grows to every class. The flag lives on the
                        // model object, so it holds across rebinds until handleList parses a fresh
                        // model.
                        if (!ceyanModel.isExpanded() && getClassCount(ceyanModel) > 2 && position == 1) {
                            see_more.setVisibility(View.VISIBLE);
                            see_more.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ceyanModel.setExpanded(true);
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                }
                            });
                        }
                        // Unlike mode 0, the row showing the see-more control still fills in its
                        // own class data below.
                        String paperName = ceyanModel.getClassX().get(position).getName();

                        String paperType = paperMode == 1 ? "合格/不合格" : "A/B/C/D";
                        String paperScore = " " + getEmptyScore();


                        if (ceyanModel.getClassX().get(position).getTotal_number() == 0) {
                            //没有学生信息,默认值显示
                            name.setText(paperName);
                            // The type or the distribution text is appended to the class name in
                            // the same view, so a class named X shows as "XA/B/C" once counts
                            // exist.
                            name.append(paperType);
                            score.setText(paperScore);
                        } else {
                            // The type builder starts empty here, so the length check guards the
                            // substring for a class with no describe entries. The count builder
                            // starts with a space, so its substring always has at least one
                            // character to trim.
                            StringBuilder builderType = new StringBuilder("");
                            StringBuilder builderNum = new StringBuilder(" ");

                            for (int it = 0; it < ceyanModel.getClassX().get(position).getDescribe().size(); it++) {
                                builderType.append(ceyanModel.getClassX().get(position).getDescribe().get(it)
                                        .getName().toUpperCase()).append("/");
                                builderNum.append(ceyanModel.getClassX().get(position).getDescribe().get(it).getNum()).append
                                        ("/");
                            }
                            paperType = builderType.length() == 0 ? "" : builderType.toString().substring(0, builderType.length() - 1);
                            paperScore = builderNum.toString().substring(0, builderNum.length() - 1) + "(人)";

                            name.setText(paperName);
                            name.append(paperType);
                            score.setText(paperScore);
                        }


                    }

                }
            }

            @Override
            protected int getLayoutId(int viewType) {
                return viewType == 0 ? R.layout.item_ceyan_index_item_head : R.layout.item_ceyan_item_content;
            }

            @Override
            public int getItemCount() {
                // Expanded cards show every class. Collapsed mode 0 caps the grid at 5 items, for
                // example 7 classes show the title, three classes and see-more; other modes cap it
                // at 3 items (the title and two classes).
                if (ceyanModel.isExpanded()) {
                    return getClassCount(ceyanModel) + 1;
                } else if (paperMode == 0) {
                    if (getClassCount(ceyanModel) > 4) {
                        return 5;
                    } else {
                        return getClassCount(ceyanModel) + 1;
                    }
                } else {
                    if (getClassCount(ceyanModel) > 2) {
                        return 3;
                    } else {
                        return getClassCount(ceyanModel) + 1;
                    }
                }

            }
        });
        ((BaseAdapter) recyclerView.getAdapter()).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position1) {
                // Only the mode-0 see-more cell, at grid position 4 when more than four classes
                // are collapsed, expands the grid; every other tap opens the outer entry's detail.
                if (ceyanModel.isExpanded()) {
                    openDetail(position);
                } else {
                    int count = getClassCount(ceyanModel);
                    if (paperMode == 0) {
                        if (count > 4) {
                            if (position1 == 4) {
                                ceyanModel.setExpanded(true);
                                recyclerView.getAdapter().notifyDataSetChanged();
                            } else {
                                openDetail(position);
                            }
                        } else {
                            openDetail(position);
                        }
                    } else {
                        openDetail(position);
                    }
                }
            }
        });

    }

    /**
     * A null model or a null class list counts as zero classes, so the collapse rules and item
     * counts treat them as an empty card.
     */
    private int getClassCount(IndexCeYanDetailModel ceyanModel) {
        if (ceyanModel == null || ceyanModel.getClassX() == null) {
            return 0;
        } else {
            return ceyanModel.getClassX().size();
        }
    }

    private void setupRefresh() {
        // The first refresh is started 500 ms after setup rather than at once; pull-to-refresh
        // then calls loadList(2) and load-more calls loadList(3).
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        // Load-more starts enabled; the request callbacks switch it off once lastId becomes -1 and
        // back on otherwise.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadList(2);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadList(3);
            }
        });
    }

    /**
     * 请求列表, type 为 3 时加载更多
     */
    public void loadList(final int type) {
        // Any type other than 3 starts over from the first page, so lastId goes back to 0. A
        // load-more keeps the value stored by the last successful page.
        if (type != 3) {
            lastId = 0;
        }
        // Each request sends the page model's module id and the current lastId, so pageModel must
        // already be set by onCreate.
        ApiRequest.create(getActivity(), "15/", "pm_new/list_app_v3_1").with(this).addHeader("k12av", "1.1").
                addParams("module_id", String.valueOf(pageModel.getModele_id())).notConvert(false).addParams
                ("last_id", String.valueOf(lastId)).build().execute(new NormalCallBack<BaseModel<KaoShiIndexModel>>() {

            @Override
            public void onSuccess(BaseModel<KaoShiIndexModel> result) {
                handleList(result);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Only a non-empty list from a first-page load is cached. Load-more pages never
                // overwrite the cache, and neither does an empty result.
                if (type != 3 && null != kaoShiList && kaoShiList.size() > 0) {
                    CacheUtils.saveObject(getActivity(), "kaoshi_list", kaoShiList);
                }

                if (type == 3) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                // A lastId of -1, the value onNoData stores, turns load-more off; any other value
                // keeps it on.
                if (lastId != -1) {
                    refreshLayout.setLoadMore(true);
                } else {
                    refreshLayout.setLoadMore(false);
                }
            }

            @Override
            public void onFail(ws_ret result) {
                // A failed first page clears the list and shows the error state; a failed
                // load-more keeps the rows already shown and only shows the server message.
                if (type != 3) {
                    if (kaoShiList != null) {
                        kaoShiList.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                } else {
                    showMessage(recyclerView, result.getMsg());
                }

            }

            // Entries without detail are dropped. Entries with function id 11 get a kaoshi model
            // and all others a ceyan model. Any exception abandons the whole page: nothing is
            // added, lastId keeps its old value, the adapter is notified, and a first page shows
            // the error state.
            public void handleList(BaseModel<KaoShiIndexModel> result) {
                // A first page clears the list before parsing, so if parsing then fails the error
                // state is shown over an empty list.
                if (type != 3) {
                    kaoShiList.clear();
                    if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                }
                try {
                    for (int i = 0; i < result.getData().getList().size(); i++) {
                        if (TextUtils.isEmpty(result.getData().getList().get(i).getDetail())) {
                            // After a removal the next entry shifts into index i, so i is stepped
                            // back to examine that entry on the next pass.
                            result.getData().getList().remove(i);
                            i--;
                        } else if (result.getData().getList().get(i).getFunction_id() ==
                                Integer.valueOf("11")) {
                            String s = result.getData().getList().get(i).getParameter();
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.has("mode") && jsonObject.getInt("mode") > 0) {
                                result.getData().getList().get(i)
                                        .setKaoshiModel(OkHttpTask.getInstance().getmGson().fromJson(result.getData()
                                                .getList().get(i).getDetail(), IndexKaoShiDetailModel.class));
                            } else {
                                result.getData().getList().get(i)
                                        .setKaoshiModel(OkHttpTask.getInstance().getmGson().fromJson(result.getData()
                                                .getList().get(i).getDetail(), IndexKaoShiDetailModel.class));
                            }
                        } else {
                            result.getData().getList().get(i)
                                    .setCeyanModel(OkHttpTask.getInstance().getmGson().fromJson(result.getData()
                                            .getList().get(i)
                                            .getDetail(), IndexCeYanDetailModel.class));
                        }
                    }
                    // Entries are appended, so a load-more page follows the existing rows, while a
                    // first page fills the list that was just cleared.
                    kaoShiList.addAll(result.getData().getList());
                    lastId = result.getData().getLast_id();
                    // setupAdapter builds the adapter if needed, or just notifies it, so a
                    // successful page always reaches the screen.
                    setupAdapter();
                } catch (Exception e) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (type != 3) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }
                }
            }

            @Override
            public void onNoData(ws_ret result) {
                super.onNoData(result);
                // -1 marks the end of the data: onAfter and later load-mores see it, and only a
                // first-page load resets it to 0.
                lastId = -1;
                refreshLayout.setLoadMore(false);
                if (type != 3) {
                    if (kaoShiList != null) {
                        kaoShiList.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    stateView.setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected void onLazyDestroy() {

    }

    /**
     * Shared placeholder for every missing score or count across all card styles.
     */
    public static String getEmptyScore() {
        return "-";
    }
}
