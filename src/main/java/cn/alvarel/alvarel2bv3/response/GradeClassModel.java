/*
 * Grades the teacher may see are kept as a two-level tree: each ListEntity names a grade and holds
 * its ClassEntity list.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The grades and their classes the teacher may see (school_public/grade_class_by_power). */
public class GradeClassModel {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** A grade and its classes (JSON key "class"). */
    public static class ListEntity {

        private String grade_name;
        /**
         * Gson's SerializedName maps the key onto classX, because class is a reserved word and
         * cannot be a Java field name.
         */
        @SerializedName("class")
        private List<ClassEntity> classX;

        public String getGrade_name() {
            return grade_name;
        }

        public void setGrade_name(String grade_name) {
            this.grade_name = grade_name;
        }

        public List<ClassEntity> getClassX() {
            return classX;
        }

        public void setClassX(List<ClassEntity> classX) {
            this.classX = classX;
        }

        /** A class: id and name. */
        public static class ClassEntity {

            /**
             * A primitive int, so an absent id reads as 0 and cannot be told apart from an id of
             * 0.
             */
            private int class_id;
            private String class_name;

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
        }
    }
}
