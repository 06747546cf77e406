/*
 * Plain data holder for a three-level tree. The model holds a list of groups, each group holds a
 * list of details, and each detail holds a list of menu items. Nothing is computed here, so a
 * caller builds its view by walking group, then detail, then item_list. Every list field is null
 * until it is set, so code that walks the tree must handle a missing level as well as an empty
 * one. The getters return the stored list reference itself, so a caller that changes a returned
 * list changes the model too.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The management menu (15/school_public/2b_app_manage_menu): the teacher's groups, each with per-grade/class details and menu items. */
public class ManagerGroupModel {

    /**
     * Top-level list of role groups. It is null until setGroup is called, and an empty list means
     * the teacher has no group.
     */
    private List<GroupEntity> group;

    public List<GroupEntity> getGroup() {
        return group;
    }

    public void setGroup(List<GroupEntity> group) {
        this.group = group;
    }

    /** A role group (103/104 grade, 105 course, 106 head teacher, ...). */
    public static class GroupEntity {

        /**
         * group_id is an int, so an absent value reads as 0, which is not one of the role codes
         * listed above. group_name is separate display text and may be null.
         */
        private int group_id;
        private String group_name;
        /**
         * Entries for this group. One group can apply to several grades, courses or classes, each
         * with its own menu items.
         */
        private List<DetailEntity> detail;

        public int getGroup_id() {
            return group_id;
        }

        public void setGroup_id(int group_id) {
            this.group_id = group_id;
        }

        public String getGroup_name() {
            return group_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public List<DetailEntity> getDetail() {
            return detail;
        }

        public void setDetail(List<DetailEntity> detail) {
            this.detail = detail;
        }

        /** The grade, course or class the group applies to, with its menu items. */
        public static class DetailEntity {

            /**
             * The ids are ints and default to 0, while the names are Strings and may be null. A
             * detail can fill the grade pair, the course pair or class_name depending on the
             * group, and nothing here checks which ones are set.
             */
            private int grade_id;
            private String grade_name;
            private int course_id;
            private String course_name;
            private String class_name;
            /**
             * Menu items for this grade, course or class. This list is null until set, like the
             * lists above it.
             */
            private List<ItemListEntity> item_list;

            public int getGrade_id() {
                return grade_id;
            }

            public void setGrade_id(int grade_id) {
                this.grade_id = grade_id;
            }

            public String getGrade_name() {
                return grade_name;
            }

            public void setGrade_name(String grade_name) {
                this.grade_name = grade_name;
            }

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

            public String getClass_name() {
                return class_name;
            }

            public void setClass_name(String class_name) {
                this.class_name = class_name;
            }

            public List<ItemListEntity> getItem_list() {
                return item_list;
            }

            public void setItem_list(List<ItemListEntity> item_list) {
                this.item_list = item_list;
            }

            /** A menu item: id (301-316), name, query parameter and url. */
            public static class ItemListEntity {

                /**
                 * item_id is an int and defaults to 0. Nothing here checks it against the range
                 * named in the class comment.
                 */
                private int item_id;
                private String item_name;
                /**
                 * parameter and url are kept exactly as received. Nothing in this class joins them
                 * into one address or validates either one.
                 */
                private String parameter;
                private String url;

                public int getItem_id() {
                    return item_id;
                }

                public void setItem_id(int item_id) {
                    this.item_id = item_id;
                }

                public String getItem_name() {
                    return item_name;
                }

                public void setItem_name(String item_name) {
                    this.item_name = item_name;
                }

                public String getParameter() {
                    return parameter;
                }

                public void setParameter(String parameter) {
                    this.parameter = parameter;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }
    }
}
