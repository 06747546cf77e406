/*
 * Binds the person-info layout into the fields of PersonInfoActivity and provides a builder that
 * starts this activity. onCreate installs this class's own OnViewChangedNotifier while the
 * parent's onCreate runs, registers this activity as its listener, then restores the previous
 * notifier before setting the layout. Each setContentView overload fires notifyViewChanged, which
 * calls onViewChanged; that method looks up the views by id and then calls initViews. The builder
 * chooses how to launch the activity from whatever it was given: a support fragment, a fragment,
 * an Activity context or a plain context.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PersonInfoActivity_
  extends PersonInfoActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
  
  public void onCreate(Bundle savedInstanceState)
  {
    // The swap makes registerHelper attach this activity to annotationHelper rather than to
    // whatever notifier was current, and restoring afterwards leaves the global notifier as it was
    // found.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
    registerHelper(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // This goes through the overridden setContentView, so onViewChanged runs as soon as the layout
    // is inflated.
    setContentView(R.layout.actitivy_person_info);
  }
  
  private void registerHelper(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    this.annotationHelper.notifyViewChanged(this);
  }
  
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.annotationHelper.notifyViewChanged(this);
  }
  
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.annotationHelper.notifyViewChanged(this);
  }
  
  public static PersonInfoActivity_.PersonInfoActivityBuilder intentBuilder(Context context)
  {
    return new PersonInfoActivity_.PersonInfoActivityBuilder(context);
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Below SDK 5 the back key is turned into onBackPressed by hand, only on the first press
    // (repeat count 0); the event is still passed on to super.
    if ((SdkVersionHelper.getSdkInt() < 5) &&
      (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // All the fields are filled before initViews runs, so initViews can rely on them; an id
    // missing from the layout leaves its field null.
    this.avatarRootView = ((RelativeLayout)hasViews.findViewById(R.id.person_info_icon_root));
    this.kidView = ((TextView)hasViews.findViewById(R.id.person_info_kid));
    this.nameView = ((TextView)hasViews.findViewById(R.id.person_info_name));
    this.avatarView = ((SimpleDraweeView)hasViews.findViewById(R.id.person_info_icon));
    this.jobView = ((TextView)hasViews.findViewById(R.id.person_info_job));
    this.emailView = ((TextView)hasViews.findViewById(R.id.person_info_email));
    this.phoneView = ((TextView)hasViews.findViewById(R.id.person_info_phone));
    initViews();
  }
  
  public static class PersonInfoActivityBuilder
    extends ActivityIntentBuilder<PersonInfoActivityBuilder>
  {
    private android.support.v4.app.Fragment supportFragment;
    private Fragment fragment;
    
    public PersonInfoActivityBuilder(Context context)
    {
      super(context, PersonInfoActivity_.class);
    }
    
    @Override
    public void startForResult(int requestCode)
    {
      // The fragment-based paths deliver the result to that fragment; in the final branch the
      // requestCode is dropped and no result comes back.
      if (this.supportFragment != null)
      {
        this.supportFragment.startActivityForResult(this.intent, requestCode);
      }
      else if (this.fragment != null)
      {
        this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
      }
      else if ((this.context instanceof Activity))
      {
        ActivityCompat.startActivityForResult((Activity)this.context, this.intent, requestCode, this.lastOptions);
      }
      else
      {
        this.context.startActivity(this.intent, this.lastOptions);
      }
    }
  }
}
