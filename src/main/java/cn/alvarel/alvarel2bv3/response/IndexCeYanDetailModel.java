/*
 * A quiz's feed detail is held with one ClassEntity per class. Each class result carries an
 * average score string, a student total and per-level DescribeEntity counts. paper_mode at the top
 * level tells which of these a reader shows. expanded is client-side list state kept on the same
 * object, and being Serializable lets the whole model travel as one value.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** A quiz's feed detail: name, paper mode (0 score, 1 pass/fail, 2 A/B/C/D) and per-class results; expanded is the list's UI state. */
public class IndexCeYanDetailModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized quiz details readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private String type_name;
    private String name;
    private String object;
    /**
     * One mode for the whole quiz. For 0 the classes' average scores apply; for 1 and 2 the
     * per-level counts do.
     */
    private int paper_mode;
    /**
     * Gson maps the key "class" onto classX, since class is reserved in Java.
     */
    @SerializedName("class")
    private List<ClassEntity> classX;
    /**
     * Has no matching key, so after Gson fills the object it keeps its default false until the
     * list toggles it.
     */
    private boolean expanded;

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public int getPaper_mode() {
        return paper_mode;
    }

    public void setPaper_mode(int paper_mode) {
        this.paper_mode = paper_mode;
    }

    public List<ClassEntity> getClassX() {
        return classX;
    }

    public void setClassX(List<ClassEntity> classX) {
        this.classX = classX;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** A class's result: average score, or the number of students per level. */
    public static class ClassEntity implements Serializable {
        private static final long serialVersionUID = 1L;

        private String name;
        /**
         * The average is a string, so it is shown as given; parsing it throws on non-numeric text.
         */
        private String class_avg_score;
        /**
         * Used with describe. With 40 students and level A at 10, A's share is 10/40 = 25%; a
         * total of 0 must be checked before dividing.
         */
        private int total_number;
        private List<DescribeEntity> describe;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getClass_avg_score() {
            return class_avg_score;
        }

        public void setClass_avg_score(String class_avg_score) {
            this.class_avg_score = class_avg_score;
        }

        public int getTotal_number() {
            return total_number;
        }

        public void setTotal_number(int total_number) {
            this.total_number = total_number;
        }

        public List<DescribeEntity> getDescribe() {
            return describe;
        }

        public void setDescribe(List<DescribeEntity> describe) {
            this.describe = describe;
        }

        /** A level and how many students reached it. */
        public static class DescribeEntity implements Serializable {
            private static final long serialVersionUID = 1L;

            private String name;
            private int num;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getNum() {
                return num;
            }

            public void setNum(int num) {
                this.num = num;
            }
        }
    }
}
