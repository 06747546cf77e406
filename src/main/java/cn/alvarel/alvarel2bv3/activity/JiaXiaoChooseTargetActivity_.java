/*
 * Subclass of the choose-target activity that binds its list view and offers an intent builder,
 * using the AndroidAnnotations notifier. onCreate makes this instance's OnViewChangedNotifier the
 * current one while init_ registers the activity and the parent's onCreate runs, then restores the
 * previous notifier and sets the layout. Each setContentView overload then tells the notifier,
 * which calls onViewChanged. onViewChanged looks up the expandable list and hands over to
 * initViews, so initViews only runs once the content view exists.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JiaXiaoChooseTargetActivity_
  extends JiaXiaoChooseTargetActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The replaced notifier is kept so it can be put back after the parent's onCreate.
    // Registration in init_ goes to whichever notifier is current, which at that point is this
    // instance's own.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after the notifier is restored; the overridden setContentView below then
    // triggers onViewChanged.
    setContentView(R.layout.activity_choose_target);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Callers start this screen through the returned builder, which targets this subclass rather
   * than the parent.
   */
  public static JiaXiaoChooseTargetActivity_.ChooseTargetIntentBuilder intentBuilder(Context context) {
    return new JiaXiaoChooseTargetActivity_.ChooseTargetIntentBuilder(context);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // onBackPressed only exists from API level 5, so on older levels a first, non-repeated back
    // press is routed there by hand. The key event is still passed to the parent afterwards.
    if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // The cast assumes the view with this id in the layout is an ExpandableListView. initViews
    // relies on this field being assigned first.
    targetListView = ((ExpandableListView) hasViews.findViewById(R.id.choose_target));
    initViews();
  }

  public static class ChooseTargetIntentBuilder
      extends ActivityIntentBuilder<JiaXiaoChooseTargetActivity_.ChooseTargetIntentBuilder> {

    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public ChooseTargetIntentBuilder(Context context) {
      super(context, JiaXiaoChooseTargetActivity_.class);
    }

    @Override
    public void startForResult(int requestCode) {
      if (supportFragment != null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        if (fragment!= null) {
          fragment.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode , lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
    }

  }

}
