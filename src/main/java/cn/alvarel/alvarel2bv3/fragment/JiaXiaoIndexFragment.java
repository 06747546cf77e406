/*
 * Shows the 家校公告 module as a paged notice list by filling in the hooks of FeedPageFragment. It
 * gives the row layout and binding, the cache key, the empty texts and the events that trigger a
 * reload. The entries come from the shared page request, through a callback that passes every
 * outcome on to the base class's onPage* methods. Each entry's detail JSON is parsed into a
 * details model, and that model then feeds the row binding.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.JiaXiaoDetailsActivity_;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.XiaoNeiIndexDetailsModel;
import cn.alvarel.alvarel2bv3.response.XiaoNeiIndexModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.RoundBoundTextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.EFragment;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The 家校公告 page of the home tab (module 4): the module's notices, paged, as in the home feed;
 * a row opens JiaXiaoDetailsActivity. The first page is cached under "jiaxiao_list"; a published
 * or edited notice (events 100, 105) reloads it. Its views are jiaxiao_index_refresh,
 * jiaxiao_index_mv and jiaxiao_index_rv.
 */
@EFragment(R.layout.jiaxiao_index_layout)
public class JiaXiaoIndexFragment extends FeedPageFragment<XiaoNeiIndexModel.XiaoNeiListEntity> {

    /**
     * Creates the generated subclass and gives it the argument "model", which onActivityCreated
     * reads to get the module id for the request.
     */
    public static JiaXiaoIndexFragment_ newInstance(PageModel pageModel) {
        return withPageModel(new JiaXiaoIndexFragment_(), pageModel);
    }

    @Override
    protected int emptyIconRes() {
        return R.string.icon_no_jiaxiaogonggao;
    }

    @Override
    protected String emptyText() {
        return "暂无公告";
    }

    @Override
    protected String cacheKey() {
        return "jiaxiao_list";
    }

    @Override
    protected int itemLayoutId() {
        return R.layout.item_jiaxiao_index;
    }

    /** As the home feed's 家校 row: publisher, text, picture, voice and vote marks, classes, likes and comments. */
    @Override
    protected void bindItem(BaseViewHolder holder, XiaoNeiIndexModel.XiaoNeiListEntity item) {
        TextView name = holder.getView(R.id.item_xiaonei_index_name);
        SimpleDraweeView icon = holder.getView(R.id.item_xiaonei_index_icon);
        TextView time = holder.getView(R.id.item_xiaonei_index_time);
        RoundBoundTextView type = holder.getView(R.id.item_xiaonei_index_type);
        TextView body = holder.getView(R.id.item_xiaonei_index_body_text);
        SimpleDraweeView bodyImg = holder.getView(R.id.item_xiaonei_index_body_img);
        LinearLayout bodyAudio = holder.getView(R.id.item_xiaonei_index_body_audio);
        LinearLayout bodyVote = holder.getView(R.id.item_xiaonei_index_body_vote);
        TextView grades = holder.getView(R.id.item_jiaxiao_index_buttom_grades);
        TextView zan = holder.getView(R.id.item_jiaxiao_index_buttom_zan_count);
        LinearLayout commentLayout = holder.getView(R.id.item_jiaxiao_index_buttom_comment);
        TextView commentCount = holder.getView(R.id.item_jiaxiao_index_buttom_comment_count);
        // parseDetail sets this model when the entry is added from a page, before the entry joins
        // the list.
        XiaoNeiIndexDetailsModel details = item.getDetailsModel();
        name.setText(item.getTeacher_name());
        // The sex value is turned into a string by concatenating it with an empty string.
        Utils.setAvatarWithSize(name.getContext(), item.getTeacher_name(), item.getSex() + "", icon, item.getAvatar(), 14);
        time.setText(Utils.formatRelativeTime(item.getCreate()));
        type.setData(item.getModule_name(), R.color.circle_point);
        body.setText(HttpUtils.getAllContent(details.getContent()));
        // An empty thumbnail hides the picture; otherwise the URL asks for an image sized to the
        // view's current width and height.
        if (TextUtils.isEmpty(details.getThum())) {
            bodyImg.setVisibility(View.GONE);
        } else {
            bodyImg.setVisibility(View.VISIBLE);
            bodyImg.setImageURI(Utils.parseUri(Utils.getImageUrlWithSize(getActivity(), details.getThum(), bodyImg.getWidth(), bodyImg.getHeight(), Utils.IMGTYPE.WH)));
        }
        // The voice mark shows only for exist_voice 1, while the vote mark shows for any value
        // other than 0.
        bodyAudio.setVisibility(details.getExist_voice() == 1 ? View.VISIBLE : View.GONE);
        bodyVote.setVisibility(details.getExist_vote() == 0 ? View.GONE : View.VISIBLE);
        grades.setText(details.getObject());
        zan.setText(String.valueOf(details.getZan_num()));
        // A negative comment count hides the comment area with INVISIBLE, so the row keeps the
        // same spacing.
        if (details.getComment_num() < 0) {
            commentLayout.setVisibility(View.INVISIBLE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
            commentCount.setText(String.valueOf(details.getComment_num()));
        }
    }

    /** The notice id is the parameter's "noticep". */
    @Override
    protected void openDetail(XiaoNeiIndexModel.XiaoNeiListEntity item) {
        try {
            // An empty parameter is parsed as "{}", so optInt yields 0. Text that is not JSON ends
            // in the catch, which shows the error as a message.
            JSONObject parameter = new JSONObject(TextUtils.isEmpty(item.getParameter()) ? "{}" : item.getParameter());
            JiaXiaoDetailsActivity_.intentBuilder(getActivity()).extra("id", parameter.optInt("noticep")).start();
        } catch (JSONException e) {
            showMessage(recyclerView, e.toString());
        }
    }

    @Override
    protected boolean parseDetail(XiaoNeiIndexModel.XiaoNeiListEntity entity) {
        // Returning false leaves the entry out of the list, so bindItem never sees a row without
        // details.
        if (TextUtils.isEmpty(entity.getDetail())) {
            return false;
        }
        entity.setDetailsModel(OkHttpTask.getInstance().getmGson().fromJson(entity.getDetail(), XiaoNeiIndexDetailsModel.class));
        return true;
    }

    @Override
    protected void requestPage(OkHttpRequest request, final int mode) {
        request.execute(new NormalCallBack<BaseModel<XiaoNeiIndexModel>>() {
            @Override
            public void onSuccess(BaseModel<XiaoNeiIndexModel> data) {
                // The response's last_id becomes the cursor that the next load-more sends.
                onPageLoaded(mode, data.getData().getList(), data.getData().getLast_id());
            }

            @Override
            public void onFail(ws_ret error) {
                onPageFailed(mode, error);
            }

            @Override
            public void onNoData(ws_ret ret) {
                // No data sets the cursor to -1, which turns load-more off in onPageFinished. On a
                // first-page load it also shows the empty view.
                onNoMorePages(mode);
            }

            @Override
            public void onAfter() {
                // onPageFinished ends whichever refresh is running and saves the first page to the
                // cache when it has entries.
                onPageFinished(mode);
            }
        });
    }

    /**
     * Any other event code is ignored. A match makes the base class set up the refresh again,
     * which auto-refreshes after 500 ms.
     */
    @Override
    protected boolean isReloadEvent(int code) {
        // 100 a notice published, 105 one edited.
        return code == 100 || code == 105;
    }
}
