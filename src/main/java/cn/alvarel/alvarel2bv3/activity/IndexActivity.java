package cn.alvarel.alvarel2bv3.activity;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.fragment.BaseIndexFragment;
import cn.alvarel.alvarel2bv3.fragment.FindFragment_;
import cn.alvarel.alvarel2bv3.fragment.ImIndexFragment;
import cn.alvarel.alvarel2bv3.fragment.IndexFragment_;
import cn.alvarel.alvarel2bv3.fragment.ManagerFragment_;
import cn.alvarel.alvarel2bv3.fragment.SchoolFragment;
import cn.alvarel.alvarel2bv3.fragment.SchoolFragment_;
import cn.alvarel.alvarel2bv3.fragment.TeaIndexFragment_;
import cn.alvarel.alvarel2bv3.pu.SettingsPrefs;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.service.GetContactService;
import cn.alvarel.alvarel2bv3.service.WebSocketService;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.ImDatabaseUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.ButtomLinearLayout;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.switchbutton.SwitchButton;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen with five bottom tabs backed by five fragments, plus a start-side drawer for
 * profile, roles and settings. The tabs and fragments lists share indices 0 to 4 (dongtai, sixing,
 * jiaoxue, find, guanli), so both lists must keep the same order.
 */
@EActivity
public class IndexActivity extends BaseActivity implements View.OnClickListener, SchoolFragment.OnDataUpdatedListener {

    @ViewById(R.id.index_drawer_lt)
    DrawerLayout drawerLayout;

    @ViewById(R.id.index_dongtai)
    ButtomLinearLayout dongtaiTab;

    @ViewById(R.id.index_sixing)
    ButtomLinearLayout sixingTab;

    @ViewById(R.id.index_jiaoxue)
    ButtomLinearLayout jiaoxueTab;

    @ViewById(R.id.index_find)
    ButtomLinearLayout findTab;

    @ViewById(R.id.index_guanli)
    ButtomLinearLayout guanliTab;

    @ViewById(R.id.index_top_icon)
    SimpleDraweeView topIcon;

    @ViewById(R.id.index_top_title)
    TextView topTitle;

    @ViewById(R.id.index_right_lt_avatar)
    SimpleDraweeView drawerAvatar;

    @ViewById(R.id.index_right_lt_name)
    TextView drawerName;

    @ViewById(R.id.index_right_lt_school)
    TextView drawerSchool;

    @ViewById(R.id.index_right_lt_roles)
    RecyclerView drawerRoles;

    @ViewById(R.id.index_right_lt_person_info)
    RelativeLayout personInfoItem;

    @ViewById(R.id.index_right_lt_account)
    RelativeLayout accountItem;

    @ViewById(R.id.push_switchbtn)
    SwitchButton pushSwitch;

    @ViewById(R.id.index_right_lt_system)
    RelativeLayout systemItem;

    @ViewById(R.id.index_top_add)
    IconTextView topAdd;

    private RelativeLayout toolbar;

    private int currentTab = -1;

    private List<BaseIndexFragment> fragments = new ArrayList<>();
    private List<ButtomLinearLayout> tabs = new ArrayList<>();

    public IconTextView getTopAdd() {
        return topAdd;
    }

    // deal key_back pending time
    private boolean exitPending;

    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    private LinearLayout rootLayout;

    @Override
    public TextView getTitleView() {
        return topTitle;
    }

    private Intent serviceIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        rootLayout = (LinearLayout) findViewById(R.id.main_root_index);
        requestLocationPermission();

        // Cookies are synced before the services start and before any request is built.
        Utils.syncCookies(this);
        startService(new Intent(this, GetContactService.class));
        initViews();
        EventBus.getDefault().register(this);
        // serviceIntent is kept because onDestroy and event 1000001 stop the same service with it.
        serviceIntent = new Intent(this, WebSocketService.class);
        startService(serviceIntent);
        checkManageTypeNew();
    }

    /**
     * The prompts are chained one at a time. When location is not denied, audio is checked
     * straight away. Otherwise location is requested with code 1, and onRequestPermissionsResult
     * then moves on to audio.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_DENIED) {
            //检查权限
            requestAudioPermission();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    private void requestAudioPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_DENIED) {
            //检查权限
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, so back only counts toward exit when the drawer is shut.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (getFragmentManager().getBackStackEntryCount() > 0) {
            // The school-affairs page (showSchoolFragment) closes back to the tab under it.
            getFragmentManager().popBackStack();
        } else {
            handleBackPress();
        }
    }

    public void initViews() {
        toolbar = (RelativeLayout) findViewById(R.id.index_toolbar);

        RoundingParams rn = new RoundingParams();
        rn.setBorder(ContextCompat.getColor(this, R.color.white), 1.0f);
        rn.setRoundAsCircle(true);
        topIcon.getHierarchy().setRoundingParams(rn);
        refreshUserProfile();
        topIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        personInfoItem.setOnClickListener(this);
        accountItem.setOnClickListener(this);
        systemItem.setOnClickListener(this);
        pushSwitch.setChecked(!SettingsPrefs.isPushOff());

        drawerAvatar.getHierarchy().setRoundingParams(rn);

        drawerName.setText(Utils.getUserInfo(this).getDetails().getName());
        drawerSchool.setText(Utils.getUserInfo(this).getSchool_name());

        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Utils.startPush(IndexActivity.this);
                } else {
                    Utils.stopPush(IndexActivity.this);
                }
            }
        });

        final List<UserInfo.DetailsEntity.GroupEntity> groups = Utils.getUserInfo(this).getDetails().getGroup();

        // With no groups the role grid is hidden and no adapter is set.
        if (groups.isEmpty()) {
            drawerRoles.setVisibility(View.GONE);
        } else {
            int intGt = 0;
            // The number of grid columns follows the group count, capped at 3. For example, 1
            // group gives 1 column, 2 give 2, and 5 give 3 columns over 2 rows.
            switch (groups.size()) {
                case 1:
                    intGt = 1;
                    break;
                case 2:
                    intGt = 2;
                    break;
                default:
                    intGt = 3;
                    break;
            }
            GridLayoutManager manager = new GridLayoutManager(this, intGt);
            manager.setAutoMeasureEnabled(true);
            drawerRoles.setLayoutManager(manager);
            drawerRoles.setAdapter(new BaseAdapter() {

                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_role_view;
                }

                @Override
                protected void bindView(BaseViewHolder holder, final int position) {
                    ((TextView) holder.getView(R.id.me_item_gd_tv)).setText(groups.get(position).getGroup_name());
                }

                @Override
                public int getItemCount() {
                    return groups.size();
                }
            });
        }

        // initFragments must run before initTabs, because selectTab(0) reads fragments.get(0).
        initFragments();
        initTabs();

    }

    public void checkManageTypeNew() {
        ApiRequest.buildRequest(this, "6/", "manage/type_show")
                .addHeader("k12av", "1.1")
                .build().execute(new NormalCallBack<BaseModel<JsonObject>>() {
            @Override
            public void onSuccess(BaseModel<JsonObject> o) {
                handleTypeShow(o);
            }

            @Override
            public void onFail(ws_ret ret) {

            }

            // A missing "count" reads as 0 and clears the badge. A parse error, or onFail, leaves
            // the badge as it was.
            public void handleTypeShow(BaseModel baseModel) {
                try {
                    JSONObject result = new JSONObject(baseModel.getData().toString());

                    /* 是否有新的事件 */
                    if (result.optInt("count") > 0) {
                        // Index 3 in tabs is findTab.
                        setTabNewInfo(3, true);
                    } else {
                        setTabNewInfo(3, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onDataUpdated() {
        checkManageTypeNew();
    }

    /**
     * Shows the school-affairs page (校务, SchoolFragment) over the current tab's page, from the
     * 管理 tab's top-bar entry. Back or any tab click returns to the tab.
     */
    public void showSchoolFragment() {
        getFragmentManager().beginTransaction()
                .hide(fragments.get(currentTab))
                .add(R.id.id_content, new SchoolFragment_())
                .addToBackStack(null)
                .commit();
    }

    private void initFragments() {
        fragments.add(IndexFragment_.newInstance());
        fragments.add(ImIndexFragment.newInstance());
        fragments.add(TeaIndexFragment_.newInstance());
        fragments.add(FindFragment_.newInstance());
        fragments.add(ManagerFragment_.newInstance());
    }

    private void initTabs() {

        dongtaiTab.setClickable(true);
        sixingTab.setClickable(true);
        jiaoxueTab.setClickable(true);
        findTab.setClickable(true);
        guanliTab.setClickable(true);

        dongtaiTab.setOnClickListener(this);
        sixingTab.setOnClickListener(this);
        jiaoxueTab.setOnClickListener(this);
        findTab.setOnClickListener(this);
        guanliTab.setOnClickListener(this);

        tabs.add(dongtaiTab);
        tabs.add(sixingTab);
        tabs.add(jiaoxueTab);
        tabs.add(findTab);
        tabs.add(guanliTab);

        selectTab(0);
        switchFragment(null, fragments.get(currentTab));

        /* 是否有新的事件 */
        if (ImDatabaseUtils.hasNoUnread(this)) {
            tabs.get(1).setNewInfo(false);
        } else {
            tabs.get(1).setNewInfo(true);
        }
    }

    /**
     * 切换主页面5个tab间的fragment
     */
    public void switchFragment(Fragment fragmentFrom, Fragment fragmentTo) {

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        if (fragmentFrom == null) {
            if (null == fragmentTo) {
                return;
            } else {
                transaction.replace(R.id.id_content, fragmentTo);
                transaction.commit();
                return;
            }
        }
        if (fragmentTo.isAdded()) {
            transaction.hide(fragmentFrom).show(fragmentTo).commit();
        } else {
            transaction.hide(fragmentFrom).add(R.id.id_content, fragmentTo).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.index_dongtai:
                selectTab(0);
                break;
            case R.id.index_sixing:
                selectTab(1);
                break;
            case R.id.index_jiaoxue:
                selectTab(2);
                break;
            case R.id.index_find:
                selectTab(3);
                break;
            case R.id.index_guanli:
                selectTab(4);
                break;
            case R.id.index_right_lt_person_info:
                PersonInfoActivity_.intentBuilder(this).start();
                break;
            case R.id.index_right_lt_account:
                AccountSafeActivity_.intentBuilder(this).start();
                break;
            case R.id.index_right_lt_system:
                SetSystemActivity_.create(this).start();
                break;
            default:

                break;
        }
    }


    /**
     * Switching to the tab already shown does nothing. currentTab is -1 only before the first
     * call, and then the new fragment replaces the container instead of hiding a previous one.
     */
    private void selectTab(int checkIndex) {
        // The school-affairs page lies over the current tab; it is closed first.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
        }
        if (currentTab != checkIndex) {
            tabs.get(checkIndex).setChecked(true, getTabIcon(checkIndex, true));
            if (currentTab >= 0) {
                tabs.get(currentTab).setChecked(false, getTabIcon(currentTab, false));
            }
            if (currentTab < 0) {
                switchFragment(null, fragments.get(checkIndex));
            } else {
                switchFragment(fragments.get(currentTab), fragments.get(checkIndex));
            }
            currentTab = checkIndex;
        }
    }

    /**
     * Any index outside 0 to 4 falls back to the dongtai icons.
     */
    private String getTabIcon(int checkIndex, boolean checked) {
        String icon = "";
        switch (checkIndex) {
            case 0:
                icon = checked ? getString(R.string.icon_dongtai_checked) : getString(R.string.icon_dongtai);
                break;
            case 1:
                icon = checked ? getString(R.string.icon_sixing_checked) : getString(R.string.icon_sixing);
                break;
            case 2:
                icon = checked ? getString(R.string.icon_jiaoxue_checked) : getString(R.string.icon_jiaoxue);
                break;
            case 3:
                icon = checked ? getString(R.string.icon_faxian_checked) : getString(R.string.icon_faxian);
                break;
            case 4:
                icon = checked ? getString(R.string.icon_guanli_checked) : getString(R.string.icon_guanli);
                break;
            default:
                icon = checked ? getString(R.string.icon_dongtai_checked) : getString(R.string.icon_dongtai);
                break;
        }
        return icon;
    }

    /**
     * Out-of-range indices are ignored, including calls made before initTabs fills the list. The
     * badge is only touched when its state actually changes.
     */
    public void setTabNewInfo(int index, boolean isShow) {
        if (tabs != null && tabs.size() > index && tabs.get(index).getNewInfoByBool() != isShow) {
            tabs.get(index).setNewInfo(isShow);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        switch (message.getCode()) {
            // new-message tip on the second tab
            case 102:
                setTabNewInfo(1, message.getData().getBoolean("is_show"));
                break;
            // user profile changed
            case 100001:
                refreshUserProfile();
                break;
            // stop the web socket service
            case 1000001: {
                stopService(serviceIntent);
            }
            default:
                break;
        }
    }

    /**
     * The toolbar icon and the drawer avatar are both drawn from the same user details, so a
     * profile change (event 100001) refreshes both together.
     */
    private void refreshUserProfile() {
        topIcon.setClickable(true);
        Utils.setAvatarWithSize(this, Utils.getUserInfo(this).getDetails().getName(),
                Utils.getUserInfo(this).getDetails().getSex() + "", topIcon, Utils.getUserInfo(this).getDetails().getAvatar(), 16);
        Utils.setAvatarWithSize(this, Utils.getUserInfo(this).getDetails().getName(),
                Utils.getUserInfo(this).getDetails().getSex() + "", drawerAvatar, Utils.getUserInfo(this).getDetails().getAvatar(), 16);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exitLoginCode(Integer code) {
        // Any Integer posted on the bus with value 403 opens the logout screen. Other values are
        // ignored.
        if (code == 403) {
            LoginOutActivity_.intentBuilder(this).start();
        }
    }

    /**
     * A first back press arms exitPending and shows the tip. A second press within 3000 ms calls
     * Utils.switchAccount. The flag is cleared on the Timer's own thread, and each armed press
     * starts a new Timer.
     */
    private void handleBackPress() {
        if (!exitPending) {
            exitPending = true;
            showMessage(topAdd, "再按一次退出程序");
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 3000);
        } else {
            Utils.switchAccount(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        /**
         * 和map相关的权限处理
         */
        if (requestCode == 1) {
            // Audio is asked next whether or not location was granted, so a refusal does not stop
            // the chain.
            requestAudioPermission();
            // A nonzero result means not granted. An empty grantResults, from an interrupted
            // request, shows no toast.
            if (grantResults.length > 0 && grantResults[0] != 0) {
                // The time argument is ignored and the toast always uses LENGTH_LONG.
                showToast("权限被禁止,可能会造成部分功能无法使用,可在设置->权限管理中重新开启该权限", Toast.LENGTH_SHORT);
            }
        }
        /**
         * 和语音相关的权限处理
         */
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] != 0) {
                showToast("权限被禁止,可能会造成部分功能无法使用,可在设置->权限管理中重新开启该权限", Toast.LENGTH_SHORT);
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showToast(String string, int time) {
        Toast.makeText(getApplicationContext(), string, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        WebSocketService.setStopped(true);
        stopService(serviceIntent);
        super.onDestroy();
        // Unregisters from EventBus, matching the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
