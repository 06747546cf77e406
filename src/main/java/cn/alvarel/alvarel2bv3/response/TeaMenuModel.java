/*
 * Describes a menu in three levels: a flat list of top actions known only by name, and a list of
 * groups. Each group has an int id, a name and a list of items, and each item pairs a display name
 * with a parameter string and a url. Every level implements Serializable, so Java serialization
 * can write the whole menu. With no serialVersionUID declared, such a stream is tied to the
 * current field layout.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** The teaching menu (15/school_public/2b_app_teach_menu): the top quick actions and the menu groups with their items. */
public class TeaMenuModel implements Serializable {

    /**
     * Both lists are null until set, and their getters return them by reference.
     */
    private List<TopMenuEntity> top_menu;
    private List<MenuEntity> menu;

    public List<TopMenuEntity> getTop_menu() {
        return top_menu;
    }

    public void setTop_menu(List<TopMenuEntity> top_menu) {
        this.top_menu = top_menu;
    }

    public List<MenuEntity> getMenu() {
        return menu;
    }

    public void setMenu(List<MenuEntity> menu) {
        this.menu = menu;
    }

    /** A quick action ("新活动", "新练习", "新作业"). */
    public static class TopMenuEntity implements Serializable {

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /** A menu group (menu_id 301-...) with its items. */
    public static class MenuEntity implements Serializable {

        /**
         * menu_id is an int, 0 when unset; nothing here checks its range or looks for duplicates
         * across groups.
         */
        private int menu_id;
        private String name;
        private List<ItemListEntity> item_list;

        public int getMenu_id() {
            return menu_id;
        }

        public void setMenu_id(int menu_id) {
            this.menu_id = menu_id;
        }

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

        /** A menu item: name, query parameter ("class_id=..&course_id=..") and url. */
        public static class ItemListEntity implements Serializable {

            private String item_name;
            /**
             * parameter is kept as one raw String; nothing here parses or encodes it, so a value
             * such as "class_id=3&course_id=5" is returned exactly as stored.
             */
            private String parameter;
            private String url;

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
