/*
 * Holds the interest classes one student has taken, as rows of course name, class name and mark,
 * with only getters and setters.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** A student's interest classes (interest/student_select_details or the history) with the marks. */
public class XingquStuScoreModel {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** A course and class taken, with its mark. */
    public static class ListEntity {

        private String course_name;
        private String class_name;
        /**
         * An int that reads 0 when unset, so a missing mark and a real 0 look the same; it also
         * has no fractional part.
         */
        private int mark;

        public String getCourse_name() {
            return course_name;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public int getMark() {
            return mark;
        }

        public void setMark(int mark) {
            this.mark = mark;
        }
    }
}
