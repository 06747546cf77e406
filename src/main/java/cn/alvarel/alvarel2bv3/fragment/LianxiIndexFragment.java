/*
 * Fills in the per-module parts of FeedPageFragment for exercise entries: the cache key, row
 * layout and empty state, parsing each entry's JSON detail into a LianxiDetailsModel, binding and
 * opening a row, and routing a page request's callbacks. Both bindItem and openDetail cast
 * getDetailModels() to LianxiDetailsModel and read it with no null check, so they depend on
 * parseDetail having stored one for that entity. requestPage hands its mode to every callback it
 * forwards, so each result is reported against the request that produced it.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.LianxiListActivity_;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DongTaiIndexModel;
import cn.alvarel.alvarel2bv3.response.LianxiShouYeIndexModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.RoundBoundTextView;
import cn.alvarel.alvarel2bv3.widget.RoundFillTextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.EFragment;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The 练习 page of the home tab (module 14): the module's exercises, paged, as in the home feed; a
 * row opens the exercise's LianxiListActivity. The first page is cached under "lianxi_list"; a
 * published or edited exercise (events 111, 112) or a changed list (110) reloads it. Its views are
 * lianxi_index_refresh, lianxi_index_mv and lianxi_index_rv.
 */
@EFragment(R.layout.lianxi_index_layout)
public class LianxiIndexFragment extends FeedPageFragment<DongTaiIndexModel.DongTaiListEntity> {

    /**
     * Passes the generated subclass to withPageModel so that the subclass binds the three views
     * declared in the layout.
     */
    public static LianxiIndexFragment_ newInstance(PageModel pageModel) {
        return withPageModel(new LianxiIndexFragment_(), pageModel);
    }

    @Override
    protected int emptyIconRes() {
        // The icon is a string resource, not a drawable.
        return R.string.icon_menu_exercise;
    }

    @Override
    protected String emptyText() {
        return "暂无练习";
    }

    @Override
    protected String cacheKey() {
        return "lianxi_list";
    }

    @Override
    protected int itemLayoutId() {
        return R.layout.item_lianxi_index_shouye;
    }

    /** As the home feed's 练习 row: publisher, state, text, time span and classes. */
    @Override
    protected void bindItem(BaseViewHolder holder, DongTaiIndexModel.DongTaiListEntity item) {
        TextView name = holder.getView(R.id.item_lianxi_index_name);
        TextView time = holder.getView(R.id.item_lianxi_index_time);
        TextView body = holder.getView(R.id.item_lianxi_index_body_text);
        TextView timeRange = holder.getView(R.id.item_lianxi_index_time_range);
        RoundBoundTextView type = holder.getView(R.id.item_lianxi_index_type);
        RoundFillTextView state = holder.getView(R.id.item_lianxi_index_detail_state);
        SimpleDraweeView icon = holder.getView(R.id.item_lianxi_index_icon);
        TextView grades = holder.getView(R.id.item_lianxi_index_buttom_grades);
        // The cast holds only if parseDetail parsed this entity's detail. An entity with an empty
        // detail has no details model, and reading getStatus below would then fail.
        LianxiShouYeIndexModel.LianxiDetailsModel details = (LianxiShouYeIndexModel.LianxiDetailsModel) item.getDetailModels();
        // getSex() is turned into a String by concatenating it with "".
        Utils.setAvatarWithSize(getActivity(), item.getTeacher_name(), item.getSex() + "", icon, item.getAvatar(), 14);
        // The status decides both the badge text and its colour, so the two always match.
        state.setData(Utils.getStatusText(details.getStatus()), Utils.getTypeColorRes(details.getStatus()));
        type.setData(item.getModule_name(), R.color.circle_point);
        name.setText(item.getTeacher_name());
        time.setText(Utils.formatRelativeTime(item.getCreate()));
        body.setText(HttpUtils.getAllContent(details.getContent()));
        // The start and end times are each formatted and then joined as "start - end".
        timeRange.setText(Utils.formatDateTime(details.getStart_time()) + " - " + Utils.formatDateTime(details.getEnd_time()));
        grades.setText(details.getObject());
    }

    /** The exercise id is the parameter's "exercise"; the class is not fixed here. */
    @Override
    protected void openDetail(DongTaiIndexModel.DongTaiListEntity item) {
        try {
            // A null or empty parameter is parsed as "{}", so optInt returns 0 and exercise_id
            // becomes "0". A non-empty string that is not valid JSON throws, and the exception is
            // shown as a message.
            JSONObject parameter = new JSONObject(TextUtils.isEmpty(item.getParameter()) ? "{}" : item.getParameter());
            LianxiListActivity_.intent(getActivity())
                    .extra("exercise_id", String.valueOf(parameter.optInt("exercise")))
                    .extra("state", ((LianxiShouYeIndexModel.LianxiDetailsModel) item.getDetailModels()).getStatus())
                    .extra("class_id", "")
                    .start();
        } catch (JSONException e) {
            showMessage(recyclerView, e.toString());
        }
    }

    @Override
    protected boolean parseDetail(DongTaiIndexModel.DongTaiListEntity entity) {
        // For an empty detail it returns false and leaves detailModels unset. Otherwise it stores
        // the Gson-parsed model and returns true.
        if (TextUtils.isEmpty(entity.getDetail())) {
            return false;
        }
        entity.setDetailModels(OkHttpTask.getInstance().getmGson().fromJson(entity.getDetail(), LianxiShouYeIndexModel.LianxiDetailsModel.class));
        return true;
    }

    @Override
    protected void requestPage(OkHttpRequest request, final int mode) {
        // mode is final so the anonymous callback can capture it. Each callback reports the same
        // mode back.
        request.execute(new NormalCallBack<BaseModel<DongTaiIndexModel>>() {
            @Override
            public void onSuccess(BaseModel<DongTaiIndexModel> data) {
                // The entry list and the response's last_id are passed on together to
                // onPageLoaded.
                onPageLoaded(mode, data.getData().getList(), data.getData().getLast_id());
            }

            @Override
            public void onFail(ws_ret error) {
                onPageFailed(mode, error);
            }

            @Override
            public void onNoData(ws_ret ret) {
                // A no-data reply is passed on as "no more pages" instead of a failure.
                onNoMorePages(mode);
            }

            @Override
            public void onAfter() {
                // onPageFinished receives the mode as well, so the base class can end the matching
                // refresh or load-more.
                onPageFinished(mode);
            }
        });
    }

    @Override
    protected boolean isReloadEvent(int code) {
        // 111 / 112 an exercise published or edited, 110 the exercise lists changed.
        return code == 110 || code == 111 || code == 112;
    }
}
