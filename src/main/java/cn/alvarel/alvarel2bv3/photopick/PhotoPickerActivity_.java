/*
 * Binds PhotoPickerActivity's views and folder click at run time and starts initViews once the
 * layout is set. onCreate installs this instance's notifier while it registers itself and runs the
 * parent onCreate, then restores the previous notifier and sets the layout. Each setContentView
 * override fires notifyViewChanged, which reaches onViewChanged. The nested builder starts the
 * activity from a fragment, an Activity or a plain Context.
 */
package cn.alvarel.alvarel2bv3.photopick;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds PhotoPickerActivity's fields and click handlers through AndroidAnnotations.
 * Start this class, through intent(context).extra("MAX_COUNT", n).startForResult(code).
 */
public final class PhotoPickerActivity_
        extends PhotoPickerActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier, so the registration in init_ lands on
        // this instance's notifier; the previous one is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so captureFile is already restored when initViews runs.
        setContentView(R.layout.activity_photo_picker);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    public static PhotoPickerActivityIntentBuilder intent(Context context) {
        return new PhotoPickerActivityIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back only below ECLAIR; on later levels the key goes straight to the superclass.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are looked up by id in the new layout; the click listener is set only when the
        // folder view is found.
        photoList = ((RecyclerView) hasViews.findViewById(R.id.photo_picker_rv));
        folderText = ((TextView) hasViews.findViewById(R.id.photo_picker_folder_tv));
        if (folderText != null) {
            folderText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PhotoPickerActivity_.this.onFolderClick(view);
                }
            });
        }
        // Runs after the fields are assigned, and again on each later setContentView.
        initViews();
    }

    public static class PhotoPickerActivityIntentBuilder
            extends ActivityIntentBuilder<PhotoPickerActivity_.PhotoPickerActivityIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public PhotoPickerActivityIntentBuilder(Context context) {
            super(context, PhotoPickerActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Tries the support fragment, then the framework fragment, then an Activity context
            // with the request code; any other Context uses startActivity, so no result comes
            // back.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
        }

    }

}
