/*
 * Wraps the list of school-affairs functions behind plain getters and setters. Each function
 * carries an id, a name, an untreated count and an admin flag, and none of them is checked or
 * interpreted here.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The school-affairs functions (manage/type). */
public class IndexSchoolModel {

    /**
     * Null until setList is called, so callers must check it before iterating.
     */
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** A function: id, name, untreated count and whether the user administers it. */
    public static class ListEntity {

        private int function_id;
        private String function_name;
        /**
         * An unbounded int that is stored as given, so nothing here stops a negative count.
         */
        private int untreated;
        /**
         * An int rather than a boolean, so the class only stores whatever value the setter
         * receives and never interprets it.
         */
        private int is_admin;

        public int getFunction_id() {
            return function_id;
        }

        public void setFunction_id(int function_id) {
            this.function_id = function_id;
        }

        public String getFunction_name() {
            return function_name;
        }

        public void setFunction_name(String function_name) {
            this.function_name = function_name;
        }

        public int getUntreated() {
            return untreated;
        }

        public void setUntreated(int untreated) {
            this.untreated = untreated;
        }

        public int getIs_admin() {
            return is_admin;
        }

        public void setIs_admin(int is_admin) {
            this.is_admin = is_admin;
        }
    }
}
