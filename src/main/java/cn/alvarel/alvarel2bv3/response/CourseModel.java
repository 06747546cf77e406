/*
 * Course list of a class, where each entry pairs a numeric id with a display name.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The courses of a class (school_public/class_course). */
public class CourseModel {

    /**
     * Has no initializer, so it is null until set. A null list and an empty list are separate
     * states for callers.
     */
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** A course: id and name. */
    public static class ListEntity {

        private int course_id;
        private String course_name;

        public int getCourse_id() {
            return course_id;
        }

        public void setCourse_id(int course_id) {
            this.course_id = course_id;
        }

        public String getCourse_name() {
            return course_name;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }
    }
}
