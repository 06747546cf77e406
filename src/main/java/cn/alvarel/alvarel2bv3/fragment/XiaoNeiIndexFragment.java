package cn.alvarel.alvarel2bv3.fragment;

import android.graphics.drawable.Drawable;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.XiaoNeiDetailsActivity_;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.XiaoNeiIndexDetailsModel;
import cn.alvarel.alvarel2bv3.response.XiaoNeiIndexModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.RoundBoundTextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.EFragment;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The 校内通知 page of the home tab (module 6): the module's notices, paged, as in the home feed,
 * an unread one marked; a row opens XiaoNeiDetailsActivity and counts as read. After each load and
 * each opened notice the number of unread ones goes to the tab as event 107 {count}. The first page
 * is cached under "xiaonei_list"; a published or edited notice (events 101, 106) reloads it. Its
 * views are xiaonei_index_refresh, xiaonei_index_mv and xiaonei_index_rv.
 */
@EFragment(R.layout.xiaonei_index_layout)
public class XiaoNeiIndexFragment extends FeedPageFragment<XiaoNeiIndexModel.XiaoNeiListEntity> {

    public static XiaoNeiIndexFragment_ newInstance(PageModel pageModel) {
        return withPageModel(new XiaoNeiIndexFragment_(), pageModel);
    }

    @Override
    protected int emptyIconRes() {
        return R.string.icon_publish_xiaonei;
    }

    @Override
    protected String emptyText() {
        return "暂无通知";
    }

    @Override
    protected String cacheKey() {
        return "xiaonei_list";
    }

    @Override
    protected int itemLayoutId() {
        return R.layout.item_xiaonei_index;
    }

    /** As the home feed's 校内 row: publisher, text (with the unread mark), picture, voice and vote marks. */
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
        XiaoNeiIndexDetailsModel details = item.getDetailsModel();
        name.setText(item.getTeacher_name());
        Utils.setAvatarWithSize(name.getContext(), item.getTeacher_name(), item.getSex() + "", icon, item.getAvatar(), 14);
        time.setText(Utils.formatRelativeTime(item.getCreate()));
        type.setData(item.getModule_name(), R.color.circle_point);
        body.setText(HttpUtils.getAllContent(details.getContent()));
        if (details.getIs_read() == 0) {
            Drawable drawable = getResources().getDrawable(R.mipmap.unread_drawable);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            body.setCompoundDrawables(null, null, drawable, null);
        } else {
            body.setCompoundDrawables(null, null, null, null);
        }
        if (TextUtils.isEmpty(details.getThum())) {
            bodyImg.setVisibility(View.GONE);
        } else {
            bodyImg.setVisibility(View.VISIBLE);
            bodyImg.setImageURI(Utils.parseUri(Utils.getImageUrlWithSize(getActivity(), details.getThum(), bodyImg.getWidth(), bodyImg.getHeight(), Utils.IMGTYPE.WH)));
        }
        bodyAudio.setVisibility(details.getExist_voice() == 1 ? View.VISIBLE : View.GONE);
        bodyVote.setVisibility(details.getExist_vote() == 0 ? View.GONE : View.VISIBLE);
    }

    /** Marks the notice read here (the server does when it is opened) and opens it; its id is the parameter's "noticet". */
    @Override
    protected void openDetail(XiaoNeiIndexModel.XiaoNeiListEntity item) {
        try {
            JSONObject parameter = new JSONObject(TextUtils.isEmpty(item.getParameter()) ? "{}" : item.getParameter());
            if (item.getDetailsModel().getIs_read() == 0) {
                item.getDetailsModel().setIs_read(1);
                adapter.notifyDataSetChanged();
                postUnreadCount();
            }
            XiaoNeiDetailsActivity_.intent(getActivity()).extra("id", parameter.optInt("noticet")).start();
        } catch (JSONException e) {
            showMessage(recyclerView, e.toString());
        }
    }

    /** Event 107 {count}: the unread notices of the loaded pages, shown on this page's tab. */
    private void postUnreadCount() {
        int count = 0;
        for (XiaoNeiIndexModel.XiaoNeiListEntity entity : items) {
            if (entity.getDetailsModel() != null && entity.getDetailsModel().getIs_read() == 0) {
                count++;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("count", count);
        EventBus.getDefault().post(new EventMessage(107, bundle));
    }

    @Override
    protected boolean parseDetail(XiaoNeiIndexModel.XiaoNeiListEntity entity) {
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
                onPageLoaded(mode, data.getData().getList(), data.getData().getLast_id());
                postUnreadCount();
            }

            @Override
            public void onFail(ws_ret error) {
                onPageFailed(mode, error);
            }

            @Override
            public void onNoData(ws_ret ret) {
                onNoMorePages(mode);
                if (mode != 3) {
                    postUnreadCount();
                }
            }

            @Override
            public void onAfter() {
                onPageFinished(mode);
            }
        });
    }

    @Override
    protected boolean isReloadEvent(int code) {
        // 101 a notice published, 106 one edited.
        return code == 101 || code == 106;
    }
}
