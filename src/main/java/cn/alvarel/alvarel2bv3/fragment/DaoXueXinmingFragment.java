/*
 * Lists every student of one course and class, with how many questions each got right and when
 * they handed in. onActivityCreated reads the course, class and is_toa arguments and calls
 * loadData, which posts them to the statistics/name endpoint. The request callback moves the
 * MultiStateView between loading, content, error and empty, and the empty state retries when
 * tapped. Each success stores the student list and question count and then builds or refreshes the
 * adapter. Adapter row 0 is a header, so the student at list index i sits at position i + 1.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.DaoxueStuDajuanActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.UnfinishStuResponse;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_daoxue_finish)
public class DaoXueXinmingFragment extends BaseFragment {

    @ViewById(R.id.daoxue_finish_mv)
    MultiStateView stateView;

    @ViewById(R.id.daoxue_finish_rv)
    RecyclerView recyclerView;

    /**
     * Replaced on each successful load and null until the first one; the adapter reads this field
     * on every bind, so setupList only runs after it is set.
     */
    private List<UnfinishStuResponse.ListEntity> studentList;

    private String courseId;
    private String classId;
    private String isToa;

    /**
     * Question total from the latest response; a right count equal to it shows the all-correct
     * label, and it is the denominator in answerFormat.
     */
    private int questionCount;

    /**
     * Positional format of right count over question count, e.g. 3 right out of 5 renders as
     * "3/5".
     */
    private String answerFormat = "%1$s/%2$s";
    BaseAdapter adapter;

    /**
     * Returns the view-binding subclass; the three values travel in the argument bundle under
     * course_id, class_id and is_toa, which onActivityCreated reads back.
     */
    public static DaoXueXinmingFragment_ newInstance(String courseId, String classId, String isToa) {
        Bundle bundle = new Bundle();
        bundle.putString("course_id", courseId);
        bundle.putString("class_id", classId);
        bundle.putString("is_toa", isToa);
        DaoXueXinmingFragment_ fragment = new DaoXueXinmingFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() is used without a null check, so a fragment built without newInstance
        // would throw here before any request is sent.
        courseId = getArguments().getString("course_id");
        classId = getArguments().getString("class_id");
        isToa = getArguments().getString("is_toa");
        loadData();
    }

    /**
     * Switches to the empty layout, sets its reload text and makes its root tappable; a tap shows
     * loading again and repeats loadData with the same arguments.
     */
    private void showEmpty() {
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        LinearLayout emptyRootLayout = (LinearLayout) stateView.findViewById(R.id.empty_root_layout);
        TextView emptyText = (TextView) stateView.findViewById(R.id.empty_text);
        emptyText.setText("暂无数据,点击重新加载");
        emptyRootLayout.setClickable(true);
        emptyRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                loadData();
            }
        });
    }

    @Override
    public void loadData() {
        // Each call starts a new request; it is reached from onActivityCreated and from the
        // empty-state tap.
        super.loadData();
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        ApiRequest.buildRequest(getActivity(), "guiding_new/guiding/statistics/name", "guiding_new/guiding/statistics/name")
                .addHeader("k12av", "1.1")
                .addParams("curricula_id", courseId)
                .addParams("class_id", classId)
                .addParams("is_toa", isToa)
                .build()
                .execute(new NormalCallBack<BaseModel<UnfinishStuResponse>>() {
                    @Override
                    public void onSuccess(BaseModel<UnfinishStuResponse> t) {
                        handleData(t);
                    }

                    @Override
                    public void onFail(ws_ret r) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    // Not an override but a helper called from onSuccess; it requires getData() to
                    // be non-null, and the list it stores must be non-null too, because
                    // getItemCount calls size() on it.
                    public void handleData(BaseModel<UnfinishStuResponse> b) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        studentList = b.getData().getList();
                        questionCount = b.getData().getQuestion_count();
                        // studentList and questionCount must be set before this call, since a
                        // first call creates the adapter and a later one only notifies it.
                        setupList();
                    }

                    @Override
                    public void onNoData(ws_ret r) {
                        showEmpty();
                    }

                    @Override
                    public void onAfter() {
                        DaoXueXinmingFragment.this.hideLoading();
                    }
                });
    }

    /**
     * The first call builds the adapter, the click listener and the layout manager; later calls
     * only notify, because the adapter reads the studentList field directly and so picks up the
     * replaced list.
     */
    private void setupList() {
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    // Position 0 is the header and binds nothing; position p shows
                    // studentList.get(p - 1), e.g. position 3 shows the third student.
                    if (position != 0) {
                        TextView name = holder.getView(R.id.item_daoxue_ming);
                        TextView right = holder.getView(R.id.item_daoxue_ti);
                        TextView time = holder.getView(R.id.item_daoxue_shijian);
                        LinearLayout root = holder.getView(R.id.item_daoxue_layout);
                        name.setText(studentList.get(position - 1).getStudent_name());
                        // A post time of "00-00 00:00" marks a student with no submission, so the
                        // detail row is hidden and only the name shows; both branches set
                        // visibility because row views are recycled.
                        if ("00-00 00:00".equals(studentList.get(position - 1).getPost_time())) {
                            root.setVisibility(View.GONE);
                        } else {
                            root.setVisibility(View.VISIBLE);
                            // Equal to questionCount gives the all-correct label, zero gives the
                            // all-wrong label, and anything else a ratio such as 3/5; when
                            // questionCount is 0, a right count of 0 takes the first branch.
                            if (studentList.get(position - 1).getRight_count() == questionCount) {
                                right.setText("全部正确");
                            } else if (studentList.get(position - 1).getRight_count() == 0) {
                                right.setText("全部错误");
                            } else {
                                right.setText(String.format(answerFormat, studentList.get(position - 1).getRight_count(), questionCount));
                            }
                            time.setText(studentList.get(position - 1).getPost_time());
                        }


                    }
                }

                @Override
                protected int getLayoutId(int viewType) {
                    int layoutId = R.layout.item_daoxue_ming_b;
                    switch (viewType) {
                        case 0:
                            layoutId = R.layout.item_daoxue_ming;
                            break;
                        default:
                            break;
                    }
                    return layoutId;
                }

                @Override
                public int getItemCount() {
                    // One extra row for the header, so an empty student list still shows the
                    // header.
                    return studentList.size() + 1;
                }


            };
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (position != 0) {
                        // Only students who handed in (a post time other than "00-00 00:00") open
                        // the answer sheet. The header never does.
                        if (!TextUtils.isEmpty(studentList.get(position - 1).getPost_time())
                                && !"00-00 00:00".equals(studentList.get(position - 1).getPost_time())) {
                            // The student entry is cast to Serializable to travel as an extra; if
                            // ListEntity does not implement it, this cast throws.
                            DaoxueStuDajuanActivity_.intent(getActivity())
                                    .extra("is_toa", DaoXueXinmingFragment.this.isToa)
                                    .extra("course_id", courseId)
                                    .extra("model", (Serializable) studentList.get(position - 1))
                                    .extra("class_id", classId)
                                    .start();
                        }
                    }
                }
            });
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            // The adapter already points at the fragment field, so notifying is enough to show the
            // new list.
            adapter.notifyDataSetChanged();
        }

    }
}
