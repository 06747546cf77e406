/*
 * Wraps the list of teachers who can approve a request. Each entry carries a selection flag next
 * to its id and name, so the choice is held in the same objects as the data.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The teachers who may approve a request (manage/teacher_list). */
public class XiaowuManagerModel {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** A teacher; checked marks the one chosen. */
    public static class ListEntity {

        private int teacher_id;
        private String teacher_name;
        /**
         * Starts false. Nothing here limits how many entries are checked at once, so keeping a
         * single choice is up to the code that sets it.
         */
        private boolean checked;

        public int getTeacher_id() {
            return teacher_id;
        }

        public void setTeacher_id(int teacher_id) {
            this.teacher_id = teacher_id;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
