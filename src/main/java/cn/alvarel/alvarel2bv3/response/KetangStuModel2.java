/*
 * Groups a lesson's students by S-P area, as the student-side counterpart to KetangStuModel's
 * per-question results. Each entry pairs an area name with its list of students, and only the
 * student type is Serializable.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** The S-P student analysis of a lesson: the students by area. */
public class KetangStuModel2 {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** An S-P area and its students. */
    public static class ListEntity {

        /**
         * Uses the csi_ prefix, while KetangStuModel's area uses cpj_; the two fields are distinct
         * and not interchangeable.
         */
        private String csi_area_name;
        /**
         * Null until set, so check it before iterating.
         */
        private List<StudentEntity> student;

        public String getCsi_area_name() {
            return csi_area_name;
        }

        public void setCsi_area_name(String csi_area_name) {
            this.csi_area_name = csi_area_name;
        }

        public List<StudentEntity> getStudent() {
            return student;
        }

        public void setStudent(List<StudentEntity> student) {
            this.student = student;
        }

        /** A student in the area. */
        public static class StudentEntity implements Serializable {
            /**
             * Only StudentEntity is Serializable, so a single student can be serialized but an
             * area entry or the outer model cannot.
             */
            private static final long serialVersionUID = 1L;

            /**
             * A String id, unlike the int ids elsewhere in these models, so compare ids with
             * equals and not with ==.
             */
            private String student_id;
            private String student_name;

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
        }
    }
}
