/*
 * Tests the screen for typing a comment on a record, opened directly with an intent carrying a
 * title, record id, state, tips flag and hint. The tests check four things: confirming returns the
 * typed text with the same id and state as an OK result; with tips true an empty comment is
 * refused by a toast; the left-count label counts down; and input is cut at 200 characters.
 */
package cn.alvarel.alvarel2bv3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.TestK12Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestK12Application.class)
public class QingjiaManagerDealActivityTest {

    /**
     * Builds the intent a calling screen would send; tips is false in the tests that expect text
     * to pass and true in the one that expects an empty comment to be refused.
     */
    private QingjiaManagerDealActivity_ open(boolean tips) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), QingjiaManagerDealActivity_.class)
                .putExtra("title", "审批意见").putExtra("id", 7).putExtra("state", 2)
                .putExtra("tips", tips).putExtra("hint", "请输入意见");
        ActivityController<QingjiaManagerDealActivity_> controller =
                Robolectric.buildActivity(QingjiaManagerDealActivity_.class, intent);
        // setup takes the activity through create, start and resume, so its views and listeners
        // exist before the test touches them.
        return controller.setup().get();
    }

    @Test
    public void returnsTheTypedCommentWithTheRecord() {
        QingjiaManagerDealActivity_ activity = open(false);
        assertEquals("审批意见", ((TextView) activity.findViewById(R.id.topbar_center_title)).getText().toString());
        ((EditText) activity.findViewById(R.id.qingjiamanager_deal_et)).setText("同意");
        // The right icon of the top bar is the confirm action; the assertions below expect it to
        // set the result and finish.
        activity.findViewById(R.id.topbar_right_icon).performClick();

        assertTrue(activity.isFinishing());
        // The result is read from the shadow because the finished activity keeps it there for the
        // caller.
        Intent result = org.robolectric.Shadows.shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        assertEquals("同意", result.getStringExtra("result"));
        // The id and state come back exactly as sent (7 and 2), so the caller can tell which
        // record the comment belongs to.
        assertEquals(7, result.getIntExtra("id", 0));
        assertEquals(2, result.getIntExtra("state", 0));
    }

    @Test
    public void requiredCommentMayNotBeEmpty() {
        QingjiaManagerDealActivity_ activity = open(true);
        // Nothing is typed here, so the click must neither finish the screen nor return a result.
        activity.findViewById(R.id.topbar_right_icon).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countsDownAndCutsAtTwoHundredCharacters() {
        QingjiaManagerDealActivity_ activity = open(false);
        EditText edit = (EditText) activity.findViewById(R.id.qingjiamanager_deal_et);
        TextView left = (TextView) activity.findViewById(R.id.qingjiamanager_deal_left);
        // One character leaves 199; the loop then adds 199 more for a total of 200, which leaves
        // 0.
        edit.append("好");
        assertEquals("还可以输入199字", left.getText().toString());
        for (int i = 1; i < 200; i++) {
            edit.append("字");
        }
        assertEquals("还可以输入0字", left.getText().toString());
        // A 201st character is dropped, so the length stays 200 and the label still shows 0.
        edit.append("多");
        assertEquals(200, edit.getText().length());
        assertEquals("还可以输入0字", left.getText().toString());
    }
}
