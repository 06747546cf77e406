/*
 * Loads one school notice by id and shows it in the shared notice-head layout. initViews reads the
 * id, hides the head and calls loadData. The callbacks fill the head through
 * JiaXiaoDetailsActivity.bindNoticeHead and show it, or report failure or absence, and the loading
 * indicator is hidden in onAfter.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.view.View;
import android.widget.LinearLayout;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoDetailsModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Detail of a 校内通知 (extra "id", the noticet id): publisher, time, text, targets and
 * attachments, laid out as the head of a 家校公告's detail. Reading it marks it read on the server.
 */
@EActivity(R.layout.activity_xiao_nei_details)
public class XiaoNeiDetailsActivity extends BaseActivity {

    @ViewById(R.id.notice_head_root)
    LinearLayout headView;

    private int noticeId;

    @AfterViews
    void initViews() {
        // Defaults to 0 when the extra is absent, and the request is then sent with noticet_id
        // "0".
        noticeId = getIntent().getIntExtra("id", 0);
        setTitleText("校内通知");
        // INVISIBLE keeps the layout's space while hiding the empty head until data is bound;
        // after onFail or onNoData the head stays hidden.
        headView.setVisibility(View.INVISIBLE);
        loadData();
    }

    @Override
    public void loadData() {
        showLoading();
        ApiRequest.request(this, "12/", "noticet/details")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("noticet_id", String.valueOf(noticeId))
                .build()
                .execute(new NormalCallBack<BaseModel<JiaXiaoDetailsModel>>() {
                    @Override
                    public void onSuccess(BaseModel<JiaXiaoDetailsModel> data) {
                        JiaXiaoDetailsActivity.bindNoticeHead(XiaoNeiDetailsActivity.this, headView, data.getData());
                        headView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        showMessage(headView, error.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        showMessage(headView, "通知不存在");
                    }

                    @Override
                    public void onAfter() {
                        // The loading indicator is hidden here only, not in onSuccess, onFail or
                        // onNoData.
                        hideLoading();
                    }
                });
    }
}
