/*
 * Discover menu as named groups of items. Each item carries a parameter string holding JSON, which
 * is kept unparsed here; whoever opens the item parses it to pick the target.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The discover menu (school_public/2b_app_discover_menu): groups of items. */
public class CzjlFindModel {

    /**
     * Null until set, and the setter stores the list it is given.
     */
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** A group: name and items. */
    public static class ListEntity {

        private String name;
        private List<ItemListEntity> item_list;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<ItemListEntity> getItem_list() {
            return item_list;
        }

        public void setItem_list(List<ItemListEntity> item_list) {
            this.item_list = item_list;
        }

        /** An item: name and its parameter JSON (what it opens). */
        public static class ItemListEntity {

            private String item_name;
            /**
             * Stays a raw string, so malformed JSON fails only where it is parsed, not when the
             * menu reply is read.
             */
            private String parameter;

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
        }
    }
}
