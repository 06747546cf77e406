package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.view.View;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.StuFileShijianFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 学生档案: the file of one student, opened from a class roster (ClassStudentActivity) with
 * student_id, from_type and click_type. It shows the student's 综合实践 record
 * (StuFileShijianFragment); the top-bar menu opens the student's 成长记录 (ChengZhangJiLuActivity).
 */
@EActivity(R.layout.activity_student_file)
public class StudentFileActivity extends BaseActivity {

    /** ChengZhangJiLuActivity's click_type for the records of one student. */
    private static final String CLICK_TYPE_STUDENT = "1000";

    private String studentId;
    private String fromType;

    @AfterViews
    void initViews() {
        Intent intent = getIntent();
        studentId = intent.getStringExtra("student_id");
        fromType = intent.getStringExtra("from_type");
        // The roster's click_type (class 1006, grade 1005) is not needed here: the student's own
        // records use CLICK_TYPE_STUDENT.
        setTitleText("学生档案");
        setMenuText("成长记录");
        // The fragment is kept across re-creation by the FragmentManager, so it is added only once.
        if (getFragmentManager().findFragmentById(R.id.student_file_content) == null) {
            // No grade is known here: an empty grade_id asks record/activity for the student's
            // records of every grade.
            getFragmentManager().beginTransaction()
                    .add(R.id.student_file_content, StuFileShijianFragment.newInstance("", studentId))
                    .commit();
        }
    }

    /** 成长记录 of this student. from_type keeps the teacher (10000) or management (10002) view. */
    @Override
    public void menuClick(View view) {
        ChengZhangJiLuActivity_.intentBuilder(this)
                .extra("title", "成长记录")
                .extra("student_id", studentId)
                .extra("from_type", fromType)
                .extra("click_type", CLICK_TYPE_STUDENT)
                .start();
    }
}
