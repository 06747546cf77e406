/*
 * Describes the interest courses of one grade as a two-level tree: a list of courses, each holding
 * a list of its classes, plus two summary counts. Gson's SerializedName annotation maps a JSON key
 * that is a Java keyword onto a legal field name. Only the class level implements Serializable,
 * and its list is held as a concrete ArrayList, so a course's classes form one serializable value.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The interest courses of a grade (interest/group_list) with their classes, and the course and class counts. */
public class XingquClassIndexModel {

    /**
     * Both counts are Strings, so any arithmetic or comparison needs parsing first; for example,
     * Integer.parseInt("3") gives 3, while a null here makes that parse throw
     * NumberFormatException.
     */
    private String course_num;
    private String class_num;
    private List<ListEntity> list;

    public String getCourse_num() {
        return course_num;
    }

    public void setCourse_num(String course_num) {
        this.course_num = course_num;
    }

    public String getClass_num() {
        return class_num;
    }

    public void setClass_num(String class_num) {
        this.class_num = class_num;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** An interest course: name, date, target grades and its classes (JSON key "class"). */
    public static class ListEntity {

        private String course_name;
        private String date;
        private String object;
        /**
         * class is reserved in Java, so the field is named classX and Gson is told to read and
         * write it under the key "class". The field name can change freely as long as the
         * annotation stays; without the annotation, the key would no longer fill this list.
         */
        @SerializedName("class")
        private ArrayList<ClassEntity> classX;

        public String getCourse_name() {
            return course_name;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getObject() {
            return object;
        }

        public void setObject(String object) {
            this.object = object;
        }

        public ArrayList<ClassEntity> getClassX() {
            return classX;
        }

        public void setClassX(ArrayList<ClassEntity> classX) {
            this.classX = classX;
        }

        /** An interest class: name, teacher, registered and maximum numbers. */
        public static class ClassEntity implements Serializable {

            private String class_id;
            private String class_name;
            private String teacher_name;
            /**
             * register_num and max_num are independent ints; nothing here keeps register_num at or
             * below max_num.
             */
            private int register_num;
            private int max_num;

            public String getClass_id() {
                return class_id;
            }

            public void setClass_id(String class_id) {
                this.class_id = class_id;
            }

            public String getClass_name() {
                return class_name;
            }

            public void setClass_name(String class_name) {
                this.class_name = class_name;
            }

            public String getTeacher_name() {
                return teacher_name;
            }

            public void setTeacher_name(String teacher_name) {
                this.teacher_name = teacher_name;
            }

            public int getRegister_num() {
                return register_num;
            }

            public void setRegister_num(int register_num) {
                this.register_num = register_num;
            }

            public int getMax_num() {
                return max_num;
            }

            public void setMax_num(int max_num) {
                this.max_num = max_num;
            }
        }
    }
}
