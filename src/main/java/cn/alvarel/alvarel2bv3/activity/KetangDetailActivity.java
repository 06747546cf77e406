package cn.alvarel.alvarel2bv3.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.KetangDetailFragment;
import cn.alvarel.alvarel2bv3.response.KeTangListModel;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 课堂详情: hosts KetangDetailFragment for one lesson (extra "model", a KeTangListModel.ListEntity)
 * under the class's title (extra "title"), and shows the lesson summary the fragment hands over
 * through setSummary.
 */
@EActivity(R.layout.activity_ketang_detail)
public class KetangDetailActivity extends BaseActivity {

    @ViewById(R.id.ketang_detail_summary_tv)
    TextView summaryView;

    @AfterViews
    void initViews() {
        KeTangListModel.ListEntity lesson = (KeTangListModel.ListEntity) getIntent().getSerializableExtra("model");
        String title = getIntent().getStringExtra("title");
        setTitleText(title);
        setSummary(null);
        if (getFragmentManager().findFragmentById(R.id.ketang_detail_container) == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.ketang_detail_container, KetangDetailFragment.newInstance(lesson, title))
                    .commit();
        }
    }

    /**
     * The lesson's summary (课堂小结), shown above the detail; hidden while empty.
     */
    public void setSummary(String summary) {
        if (TextUtils.isEmpty(summary)) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setText("课堂小结: " + summary);
            summaryView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back first leaves the full-screen video of the fragment's player, if one is shown.
     */
    @Override
    public void onBackPressed() {
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}
