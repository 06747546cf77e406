/*
 * Holds the student rows of one interest class, each a plain record of id, name, class name and an
 * int mark with getters and setters.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The students of an interest class (16/interest/class_details) with their marks. */
public class XingQuStudentListModel {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** A student: id, name, class and mark. */
    public static class ListEntity {

        /**
         * Has a getter but no setter, so it reads null unless its field is filled directly rather
         * than through a setter.
         */
        private String student_id;
        private String student_name;
        private String class_name;
        /**
         * Reads 0 when unset, the same as a real mark of 0.
         */
        private int mark;

        public String getStudent_id() {
            return student_id;
        }

        public String getStudent_name() {
            return student_name;
        }

        public void setStudent_name(String student_name) {
            this.student_name = student_name;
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
