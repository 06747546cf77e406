/*
 * Holds the publish targets for a prepared exercise as a grade name plus two lists of the same
 * ClassListEntity type, one for ordinary classes and one for layered ones. Only the nested class
 * implements Serializable, so entries can be handed on by themselves, as LianxiBeikeModel does,
 * while the outer holder cannot be serialized.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** Publish targets of a prepared (备课) exercise (exercise/object): the grade with its administrative and layered classes. */
public class LianxiBeikeObjectModel {

    private String grade_name;
    private List<ClassListEntity> class_list;
    /**
     * Shares its element type with class_list, so the group an entry belongs to is known only from
     * which list holds it.
     */
    private List<ClassListEntity> layeredclass_list;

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

    public List<ClassListEntity> getLayeredclass_list() {
        return layeredclass_list;
    }

    public void setLayeredclass_list(List<ClassListEntity> layeredclass_list) {
        this.layeredclass_list = layeredclass_list;
    }

    /** A class that can be ticked as a target; class_id -1 stands for the "全选" entry. */
    public static class ClassListEntity implements Serializable {

        /**
         * With no serialVersionUID declared, Java derives one from the class shape, so adding or
         * renaming a field stops instances written earlier from being read back.
         */
        private int class_id;
        private String class_name;
        /**
         * Starts false and changes only through setIsChecked; nothing ties it to the flags of
         * other entries in the same list.
         */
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
