/*
 * Carries two lists of classes side by side, plain and layered, whose entries have the same three
 * fields but are distinct nested types. Code that combines them must copy the fields across rather
 * than put both kinds in one list. Both lists are null until set. Neither the holder nor its
 * entries implement Serializable, unlike SportPublishTargetInnerModel, whose id, name and
 * xingzhen_type fields can hold either kind in one shape.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The classes of a course (school_public/renke_course_class_linkage): administrative and layered. */
public class SportPublishTargetModel {

    /**
     * Null, not empty, when never set, so callers must check before iterating.
     */
    private List<ClassListEntity> class_list;
    private List<LayeredClassListEntity> layered_class_list;

    public List<ClassListEntity> getClass_list() {
        return class_list;
    }

    public void setClass_list(List<ClassListEntity> class_list) {
        this.class_list = class_list;
    }

    public List<LayeredClassListEntity> getLayered_class_list() {
        return layered_class_list;
    }

    public void setLayered_class_list(List<LayeredClassListEntity> layered_class_list) {
        this.layered_class_list = layered_class_list;
    }

    /** An administrative class. */
    public static class ClassListEntity {

        /**
         * class_id is an int defaulting to 0, so an entry that never had an id set cannot be told
         * apart from an id of 0.
         */
        private int class_id;
        private String grade_name;
        private String class_name;

        public int getClass_id() {
            return class_id;
        }

        public void setClass_id(int class_id) {
            this.class_id = class_id;
        }

        public String getGrade_name() {
            return grade_name;
        }

        public void setGrade_name(String grade_name) {
            this.grade_name = grade_name;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }
    }

    /** A layered (分层走班) class. */
    public static class LayeredClassListEntity {

        /**
         * Same fields and types as ClassListEntity, but a separate class, so a change to one is
         * not picked up by the other.
         */
        private int class_id;
        private String grade_name;
        private String class_name;

        public int getClass_id() {
            return class_id;
        }

        public void setClass_id(int class_id) {
            this.class_id = class_id;
        }

        public String getGrade_name() {
            return grade_name;
        }

        public void setGrade_name(String grade_name) {
            this.grade_name = grade_name;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }
    }
}
