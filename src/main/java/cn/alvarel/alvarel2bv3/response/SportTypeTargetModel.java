/*
 * Wraps a single list of courses, each an int id with a name. The list is null until set, and
 * neither class is Serializable, so Java serialization cannot write this shape.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The teacher's courses (school_public/renke_course_class_linkage without course_id). */
public class SportTypeTargetModel {

    private List<CourseEntity> course;

    public List<CourseEntity> getCourse() {
        return course;
    }

    public void setCourse(List<CourseEntity> course) {
        this.course = course;
    }

    /** A course. */
    public static class CourseEntity {

        /**
         * course_id is an int, so an unset id reads as 0.
         */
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
