/*
 * Exercises the teaching tab's menu and the publishing of a notice from the home screen, with its
 * target chooser, picture picker and voice recorder. It taps views and then checks toasts, request
 * counts and the server's stored state. Screens are reached with next, and returnTo passes a
 * finished child's result back to its parent. The static helpers row, waitForToast, titles and
 * teachingMenu wait through until, which advances the main looper while polling. Gallery serves
 * the photo picker's files from a content provider registered under MediaStore's authority, so it
 * has to be installed before the picker opens.
 */
package cn.alvarel.alvarel2bv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.AppTestCase;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.JiaXiaoChooseTargetActivity_;
import cn.alvarel.alvarel2bv3.activity.JiaXiaoDetailsActivity_;
import cn.alvarel.alvarel2bv3.activity.JiaXiaoPublishActivity_;
import cn.alvarel.alvarel2bv3.activity.RecordAudiosActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.SchoolState;

/**
 * The teaching tab's menu, and publishing a 家校公告 from the home screen's add button, with its targets,
 * pictures and voice clips.
 */
public class NoticeTest extends AppTestCase {

    /**
     * The notice text, checked later in the stored notice, in the feed row and on the detail
     * screen.
     */
    private static final String TEXT = "明天下午三点开家长会";

    @Test
    public void teachingTabOpensTheScreenOfEachMenuItem() {
        IndexActivity_ index = loginToHome();
        ExpandableListView menu = teachingMenu(index);
        assertEquals("教学", ((TextView) index.findViewById(R.id.index_top_title)).getText().toString());
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        // The expected groups come from the seed the server holds, so the test follows the seed's
        // count and order.
        JsonArray seeded = server.state().data().getAsJsonObject("teach_menu").getAsJsonArray("menu");
        assertEquals(seeded.size(), adapter.getGroupCount());
        for (int i = 0; i < seeded.size(); i++) {
            JsonObject group = seeded.get(i).getAsJsonObject();
            // Group and child views are built straight from the adapter rather than found on
            // screen, so no group has to be expanded.
            View row = adapter.getGroupView(i, false, null, menu);
            assertEquals(group.get("name").getAsString(), ((TextView) row.findViewById(R.id.item_name)).getText().toString());
            AdapterView<?> items = (AdapterView<?>) adapter.getChildView(i, 0, true, null, menu).findViewById(R.id.child_gridview);
            // Tapping the first item of each group's grid has to start an activity.
            // getNextStartedActivity consumes it, so each round sees only its own.
            items.performItemClick(null, 0, 0);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(group.toString(), started);
            assertEquals(group.toString(), screenOf(group.get("menu_id").getAsInt()), started.getComponent().getShortClassName());
        }
    }

    /** The screen each menu id names (TeachMenuAdapter). */
    private static String screenOf(int menuId) {
        // 301 and 302 share a screen, as do 304 and 305. Any other id returns a message that no
        // short class name equals, so the assertion fails and names the group.
        switch (menuId) {
            case 301:
            case 302:
                return ".activity.TiZhiActivity_";
            case 303:
                return ".activity.YunDongActivity_";
            case 304:
            case 305:
                return ".activity.HuodongIndexActivity_";
            case 306:
                return ".activity.LianxiClassListActivity_";
            case 307:
                return ".activity.KaoshiActivity_";
            case 308:
                return ".activity.DaoxueListActivity_";
            case 309:
                return ".activity.KetangListActivity_";
            case 310:
                return ".activity.XingQuStudentListActivity_";
            case 312:
                return ".activity.PingJiaIndexActivity_";
            case 314:
                return ".activity.WorkListActivity_";
            case 315:
                return ".activity.ClassStudentActivity_";
            default:
                return "no screen for " + menuId;
        }
    }

    @Test
    public void publishNoticeWithTargetPicturesAndVoice() throws Exception {
        // Three JPEGs are put in the picture provider before login, so the picker lists them.
        Gallery.install(3);
        IndexActivity_ index = loginToHome();
        final JiaXiaoPublishActivity_ publish = openPublish(index);
        ((EditText) publish.findViewById(R.id.jiaxiao_publish_edit_view)).setText(TEXT);

        publish.findViewById(R.id.jiaxiao_publish_target_layout).performClick();
        JiaXiaoChooseTargetActivity_ choose = next(JiaXiaoChooseTargetActivity_.class);
        ExpandableListView targets = targetList(choose);
        assertEquals("[一年级, 一(1)班, 一(2)班]", titles(targets).toString());
        // Flat position 1 is 一(1)班 under the open grade; it becomes class id 11 in the stored
        // notice.
        targets.performItemClick(null, 1, 0);
        choose.findViewById(R.id.topbar_right_icon).performClick();
        returnTo(publish, choose);
        assertEquals("一(1)班", ((TextView) publish.findViewById(R.id.jiaxiao_publish_target_classes)).getText().toString());

        // three pictures, the first taken away again, the others previewed
        publish.findViewById(R.id.jiaxiao_publish_target_select_img).performClick();
        PhotoPickerActivity_ picker = next(PhotoPickerActivity_.class);
        pickPhotos(picker, 3);
        returnTo(publish, picker);
        RecyclerView images = (RecyclerView) publish.findViewById(R.id.jiaxiao_publish_imgs_recyclerview);
        // The list holds one item more than there are pictures, so 3 picks give 4. Deleting the
        // first leaves 3 items for 2 pictures, and the pager opened from row 0 reads 1/2.
        assertEquals(4, images.getAdapter().getItemCount());
        row(images, 0).findViewById(R.id.item_jiaxiao_publish_img_delete).performClick();
        assertEquals(3, images.getAdapter().getItemCount());
        row(images, 0).performClick();
        assertTrue(texts(next(PhotoPagerActivity_.class)).contains("1/2"));

        publish.findViewById(R.id.jiaxiao_publish_target_select_audio).performClick();
        RecordAudiosActivity_ recorder = next(RecordAudiosActivity_.class);
        record(recorder);
        record(recorder);
        // Two clips leave 3 of the 5 allowed.
        assertEquals("还可以发布3条音频", ((TextView) recorder.findViewById(R.id.record_audio_left_count)).getText().toString());
        recorder.findViewById(R.id.topbar_right_icon).performClick();
        // Runs after confirming, once the result intent exists, and before returnTo copies it, so
        // the clip files hold bytes by the time the notice is published.
        writeClips(recorder);
        returnTo(publish, recorder);
        assertEquals(2, ((RecyclerView) publish.findViewById(R.id.jiaxiao_publish_audio_layout)).getAdapter().getItemCount());

        publish.findViewById(R.id.topbar_right_icon).performClick();
        waitUntil("the notice to be published", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return publish.isFinishing();
            }
        });
        // The notice is the feed's last entry, with function_id 1, class 11, and two jpg then two
        // mp3 attachments in the order they were added.
        JsonObject notice = last(server.state().array("feed"));
        assertEquals(1, notice.get("function_id").getAsInt());
        assertEquals(TEXT, notice.getAsJsonObject("detail").get("content").getAsString());
        assertEquals("[11]", notice.get("class_ids").toString());
        JsonArray files = notice.getAsJsonArray("attachment");
        List<String> types = new ArrayList<String>();
        for (JsonElement file : files) {
            types.add(file.getAsJsonObject().get("ftype").getAsString());
        }
        assertEquals(Arrays.asList("jpg", "jpg", "mp3", "mp3"), types);

        // the home feed refreshes with the notice first under the marking task, and it opens its detail with the files
        final RecyclerView feed = (RecyclerView) index.findViewById(R.id.dongtai_index_rv);
        waitUntil("the notice in the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Position 0 stays the marking task, so the new notice is expected at position 1.
                RecyclerView.ViewHolder top = feed.findViewHolderForAdapterPosition(1);
                return top != null && texts(top.itemView).contains(TEXT);
            }
        });
        feed.findViewHolderForAdapterPosition(1).itemView.performClick();
        final JiaXiaoDetailsActivity_ details = next(JiaXiaoDetailsActivity_.class);
        waitUntil("the notice's detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(details).contains(TEXT);
            }
        });
        String shown = texts(details).toString();
        // The detail lists the files by name and shows the chosen class.
        assertTrue(shown, shown.contains(".jpg") && shown.contains(".m4a") && shown.contains("一(1)班"));
    }

    @Test
    public void noticeWithoutTextOrTargetIsRefusedAndTheServerChecksTheTargets() {
        IndexActivity_ index = loginToHome();
        JiaXiaoPublishActivity_ publish = openPublish(index);
        int requests = server.requestCount();
        // Publishing stops at a toast with no text, with only spaces, and with text but no target.
        // The unchanged request count shows that none of these reached the server.
        publish.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("请填写公告内容", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.jiaxiao_publish_edit_view)).setText("   ");
        publish.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("请填写公告内容", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.jiaxiao_publish_edit_view)).setText(TEXT);
        publish.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("请选择发布对象", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.requestCount());

        // the chooser wants one class ticked
        publish.findViewById(R.id.jiaxiao_publish_target_layout).performClick();
        JiaXiaoChooseTargetActivity_ choose = next(JiaXiaoChooseTargetActivity_.class);
        ExpandableListView targets = targetList(choose);
        // Confirming the chooser with nothing ticked toasts and keeps it open.
        choose.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("请选择发布对象", ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());
        // Position 2 is 一(2)班.
        targets.performItemClick(null, 2, 0);
        choose.findViewById(R.id.topbar_right_icon).performClick();
        returnTo(publish, choose);

        // the teacher is left with his own class only (一(1)班 as 班主任): the server refuses 一(2)班
        int entries = server.state().array("feed").size();
        JsonArray renke = server.state().array("renke");
        for (int i = renke.size() - 1; i >= 0; i--) {
            if (renke.get(i).getAsJsonObject().get("user_id").getAsInt() == 501) {
                renke.remove(i);
            }
        }
        JsonArray groups = SchoolState.find(server.state().array("teachers"), "user_id", "501").getAsJsonArray("groups");
        for (int i = groups.size() - 1; i >= 0; i--) {
            if (groups.get(i).getAsJsonObject().get("group_id").getAsInt() != 106) {
                groups.remove(i);
            }
        }
        publish.findViewById(R.id.topbar_right_icon).performClick();
        // The refusal comes back as a toast; the screen stays open and the feed gains no entry.
        waitForToast("没有向该班级发布的权限");
        assertFalse(publish.isFinishing());
        assertEquals(entries, server.state().array("feed").size());

        // and the chooser offers that class alone
        publish.findViewById(R.id.jiaxiao_publish_target_layout).performClick();
        // A new chooser asks the server again and now lists only the grade and its one class.
        assertEquals("[一年级, 一(1)班]", titles(targetList(next(JiaXiaoChooseTargetActivity_.class))).toString());
    }

    @Test
    public void recorderKeepsAtMostFiveClips() throws Exception {
        JiaXiaoPublishActivity_ publish = openPublish(loginToHome());
        publish.findViewById(R.id.jiaxiao_publish_target_select_audio).performClick();
        RecordAudiosActivity_ recorder = next(RecordAudiosActivity_.class);
        // Confirming with no clip toasts 请至少录制一条 and keeps the recorder open.
        recorder.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("请至少录制一条", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 5; i++) {
            record(recorder);
        }
        TextView left = (TextView) recorder.findViewById(R.id.record_audio_left_count);
        assertEquals("还可以发布0条音频", left.getText().toString());
        // A sixth hold is refused with a toast, and the list stays at 5.
        record(recorder);
        assertEquals("最多可以录制5条音频", ShadowToast.getTextOfLatestToast());
        RecyclerView clips = (RecyclerView) recorder.findViewById(R.id.record_audio);
        assertEquals(5, clips.getAdapter().getItemCount());
        // Deleting one frees a place: 5 - 1 = 4 clips, with 1 left to record.
        row(clips, 0).findViewById(R.id.item_jiaxiao_publish_audio_delete).performClick();
        assertEquals("还可以发布1条音频", left.getText().toString());
        recorder.findViewById(R.id.topbar_right_icon).performClick();
        returnTo(publish, recorder);
        // The confirmed 4 clips reach the publish screen; nothing is published here, so no bytes
        // are written.
        assertEquals(4, ((RecyclerView) publish.findViewById(R.id.jiaxiao_publish_audio_layout)).getAdapter().getItemCount());
    }

    /** Opens 发布家校公告 from the home screen's add button and its popup. */
    private JiaXiaoPublishActivity_ openPublish(IndexActivity_ index) {
        index.findViewById(R.id.index_top_add).performClick();
        // The add button opens a popup in a window of its own, so every window's root view is
        // scanned for a shown one holding pop_one; without one the test fails.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.findViewById(R.id.pop_one) != null && window.isShown()) {
                window.findViewById(R.id.pop_one).performClick();
                return next(JiaXiaoPublishActivity_.class);
            }
        }
        throw new AssertionError("no popup");
    }

    /** The target chooser's list, once its classes have come and every grade is open. */
    private ExpandableListView targetList(JiaXiaoChooseTargetActivity_ choose) {
        final ExpandableListView targets = (ExpandableListView) choose.findViewById(R.id.choose_target);
        waitUntil("the classes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getCount counts the flattened rows, expanded children included, and
                // getChildCount the row views attached. More than one row means the classes have
                // come, and equal counts mean every row has a view.
                return targets.getCount() > 1 && targets.getChildCount() == targets.getCount();
            }
        });
        return targets;
    }

    /** The grade and class names a target list shows. */
    static List<String> titles(ExpandableListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.item_target_title);
            // A row without item_target_title is read as a grade row, so the list reads like [一年级,
            // 一(1)班, 一(2)班].
            titles.add((title != null ? title : (TextView) row.findViewById(R.id.item_target_parent_title)).getText().toString());
        }
        return titles;
    }

    /** The teaching tab's menu, once the server's groups are in. */
    static ExpandableListView teachingMenu(final IndexActivity_ index) {
        // The menu's groups arrive from the server after the tab is tapped, so the list is looked
        // up anew on each check until its adapter has a group.
        index.findViewById(R.id.index_jiaoxue).performClick();
        until("the teaching menu", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ExpandableListView list = (ExpandableListView) index.findViewById(R.id.expand_listview);
                return list != null && list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0;
            }
        });
        return (ExpandableListView) index.findViewById(R.id.expand_listview);
    }

    /** Holds the record button a little over a second and lets go on it. */
    static void record(RecordAudiosActivity_ recorder) throws Exception {
        View button = recorder.findViewById(R.id.voice_btn);
        // The down time is kept for the up event, whose event time is taken after the hold.
        // Sleeping 1.2 s and idling the main looper 1.2 s advances both the real clock and the
        // looper's, so the hold lasts over a second on either clock.
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Robolectric's MediaRecorder writes nothing: the clips the recorder returns get the bytes a microphone gives. */
    static void writeClips(Activity recorder) throws Exception {
        // Each AudioEntity in the recorder's result extra entity gets 2048 zero bytes written to
        // its path, replacing whatever the file held.
        for (Object clip : (List<?>) shadowOf(recorder).getResultIntent().getSerializableExtra("entity")) {
            FileOutputStream out = new FileOutputStream(((JiaXiaoPublishModel.AudioEntity) clip).getPath());
            out.write(new byte[2048]);
            out.close();
        }
    }

    /** Ticks the first count photos of the picker and confirms. */
    static void pickPhotos(PhotoPickerActivity_ picker, int count) {
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.photo_picker_rv);
        // Starts at position 1, skipping grid position 0: with a count of 3, rows 1, 2 and 3 are
        // ticked.
        for (int i = 1; i <= count; i++) {
            row(grid, i).findViewById(R.id.cb_photo).performClick();
        }
        picker.findViewById(R.id.topbar_right_icon).performClick();
    }

    /** The row view of a RecyclerView, once laid out. */
    static View row(final RecyclerView list, final int position) {
        // Waits until the adapter position has a view holder, which needs the list laid out and
        // that position bound.
        until("row " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void waitForToast(final String text) {
        until("the message " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** As AppTestCase.waitUntil, for the helpers the activity tests share. */
    static void until(String what, Callable<Boolean> condition) {
        // Polls for up to 10 s of real time. Each round advances the main looper's clock by 20 ms
        // so posted work runs, checks the condition, then sleeps 20 ms. A condition that is true
        // on the third check returns after 60 ms of looper time. An exception from the condition
        // fails with what as the message, and so does a timeout.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Hands the result of a finished screen to the one that started it, copied as the system does. */
    static void returnTo(Activity parent, Activity child) {
        // Only a finished child has a result to give.
        assertTrue(child.getLocalClassName() + " finished", child.isFinishing());
        Intent result = shadowOf(child).getResultIntent();
        if (result != null) {
            // Writing the result to a Parcel and reading it back copies the extras. Serializable
            // lists such as the recorder's clips therefore reach the parent as new objects, not as
            // the child's own.
            Parcel parcel = Parcel.obtain();
            result.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            result = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }
        // The parent gets the child's starting intent, its result code and the copy, or null when
        // the child set no result intent.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), result);
    }

    static JsonObject last(JsonArray array) {
        // The newest entry of a JSON array; an empty array throws.
        return array.get(array.size() - 1).getAsJsonObject();
    }

    /** The device's pictures: a few JPEG files, listed by a stand-in of the media provider. */
    public static class Gallery extends ContentProvider {
        /**
         * Shared by install and query: install fills it, and every query lists it.
         */
        static final List<String> paths = new ArrayList<String>();

        static void install(int count) throws Exception {
            // Cleared first, so installing again lists only the new files.
            paths.clear();
            File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
            dir.mkdirs();
            for (int i = 0; i < count; i++) {
                File file = new File(dir, "IMG_" + i + ".jpg");
                // Each picture is 64 x 48, filled with a colour that differs per index, and saved
                // as JPEG at quality 90 under the cache directory's DCIM.
                Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0xff336699 + i);
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                paths.add(file.getAbsolutePath());
            }
            // Registers this provider under MediaStore's authority, so the picker's media queries
            // reach query below.
            Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
            // what a user grants when the picker asks
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, and each row gets three values: the path,
            // 1 and Camera. MatrixCursor rejects a row whose length differs from its column count,
            // so the projection needs exactly three columns in that order. Selection, arguments
            // and sort order are not used.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[]{path, "1", "Camera"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is typed image/jpeg.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
