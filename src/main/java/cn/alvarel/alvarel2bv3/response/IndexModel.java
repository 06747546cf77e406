/*
 * Wraps one list of home-feed modules, each an int id and a name, behind plain getters and setters
 * that hold no logic and do no checking.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The home feed's module tabs (pm/type). */
public class IndexModel {

    /**
     * Starts null, not empty, and stays so until setList is called, so callers must check it
     * before iterating.
     */
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** A module: its id and name. */
    public static class ListEntity {

        private int module_id;
        private String module_name;

        public int getModule_id() {
            return module_id;
        }

        public void setModule_id(int module_id) {
            this.module_id = module_id;
        }

        public String getModule_name() {
            return module_name;
        }

        public void setModule_name(String module_name) {
            this.module_name = module_name;
        }
    }
}
