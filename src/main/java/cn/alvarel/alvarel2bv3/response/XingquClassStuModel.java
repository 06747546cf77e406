package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The students of a (homeroom) class with the number of interest courses each has chosen (interest/class_student_list). */
public class XingquClassStuModel {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** A student: id, name and course_count (-1 when only the history of past selections is to be shown). */
    public static class ListEntity {

        private String student_id;
        private String student_name;
        private int course_count;

        public String getStudent_id() {
            return student_id;
        }

        public void setStudent_id(String student_id) {
            this.student_id = student_id;
        }

        public String getStudent_name() {
            return student_name;
        }

        public void setStudent_name(String student_name) {
            this.student_name = student_name;
        }

        public int getCourse_count() {
            return course_count;
        }

        public void setCourse_count(int course_count) {
            this.course_count = course_count;
        }
    }
}
