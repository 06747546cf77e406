/*
 * One-field wrapper around the school's activity categories. The list is null until set, so
 * callers must check it before iterating.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The school's info (school_public/school_info): its activity categories. */
public class SchoolInfoModel {

    private List<ActivityCategoryEntity> activity_category;

    public List<ActivityCategoryEntity> getActivity_category() {
        return activity_category;
    }

    public void setActivity_category(List<ActivityCategoryEntity> activity_category) {
        this.activity_category = activity_category;
    }

    /** An activity category: id and name. */
    public static class ActivityCategoryEntity {

        /**
         * id is an int and defaults to 0. name is a String and may be null.
         */
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
