/*
 * Holds the teaching-exercise target tree as three nested levels: grades (ListEntity), each with
 * ordinary and layered lists of CourseEntity, and each course with its own ClassListEntity
 * classes. Accessors only store and return references, and no counts, checks or cross-level
 * updates happen here. CourseEntity and its ClassListEntity implement Serializable while
 * ListEntity and the outer class do not, so courses can be passed on alone, which is how
 * LianxiRenkeModel holds them.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** Publish targets of a teaching (任课) exercise (exercise/object_app): per grade, the courses with their administrative and layered classes. */
public class LianxiObjectResponse {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** One grade. */
    public static class ListEntity {

        private String grade_name;
        /**
         * Both course lists share one type, so the group a course belongs to is known only from
         * which list holds it.
         */
        private List<CourseEntity> course;
        private List<CourseEntity> layeredclass_course;

        public String getGrade_name() {
            return grade_name;
        }

        public void setGrade_name(String grade_name) {
            this.grade_name = grade_name;
        }

        public List<CourseEntity> getCourse() {
            return course;
        }

        public void setCourse(List<CourseEntity> course) {
            this.course = course;
        }

        public List<CourseEntity> getLayeredclass_course() {
            return layeredclass_course;
        }

        public void setLayeredclass_course(List<CourseEntity> layeredclass_course) {
            this.layeredclass_course = layeredclass_course;
        }

        /** A course of the grade and its classes; ticked when all its classes are. */
        public static class CourseEntity implements Serializable {

            private int course_id;
            /**
             * setIsChecked changes only this flag and leaves the classes' own flags as they are,
             * so a caller that ticks a course must tick its classes itself, and the other way
             * round.
             */
            private boolean isChecked;
            private List<ClassListEntity> class_list;

            public int getCourse_id() {
                return course_id;
            }

            public void setCourse_id(int course_id) {
                this.course_id = course_id;
            }

            public boolean isChecked() {
                return isChecked;
            }

            public void setIsChecked(boolean isChecked) {
                this.isChecked = isChecked;
            }

            public List<ClassListEntity> getClass_list() {
                return class_list;
            }

            public void setClass_list(List<ClassListEntity> class_list) {
                this.class_list = class_list;
            }

            /** A class that can be ticked as a target. */
            public static class ClassListEntity implements Serializable {

                private int class_id;
                private String class_name;
                private boolean isChecked;

                public int getClass_id() {
                    return class_id;
                }

                public void setClass_id(int class_id) {
                    this.class_id = class_id;
                }

                public String getClass_name() {
                    return class_name;
                }

                public void setClass_name(String class_name) {
                    this.class_name = class_name;
                }

                public boolean isChecked() {
                    return isChecked;
                }

                public void setIsChecked(boolean isChecked) {
                    this.isChecked = isChecked;
                }
            }
        }
    }
}
