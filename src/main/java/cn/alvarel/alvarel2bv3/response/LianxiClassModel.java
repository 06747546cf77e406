/*
 * Holds the class list for one exercise's marking as a grade name and a list of ClassListEntity
 * id-name pairs, with plain accessors and no logic. Nothing here is Serializable, unlike the
 * nested class of the same name in LianxiBeikeObjectModel, and the two ClassListEntity types
 * cannot be used in place of each other.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The classes the teacher marks for one exercise (28/exercise/my_marking_class). */
public class LianxiClassModel {

    private String grade_name;
    /**
     * Null until set; the getter returns the stored list itself, not a copy.
     */
    private List<ClassListEntity> class_list;

    public String getGrade_name() {
        return grade_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    public List<ClassListEntity> getClass_list() {
        return class_list;
    }

    public void setClass_list(List<ClassListEntity> class_list) {
        this.class_list = class_list;
    }

    /** One class. */
    public static class ClassListEntity {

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
