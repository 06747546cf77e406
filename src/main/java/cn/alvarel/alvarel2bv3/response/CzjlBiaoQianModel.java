/*
 * Two-level label tree for growth records, where each group and each sub-label carries its own
 * record count. Besides the server's data, both levels hold a selection flag that can be flipped
 * through the setters, so the same objects also carry which labels are chosen.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The growth-record labels (micro_blog_new/label_list) with their sub-labels and record counts. */
public class CzjlBiaoQianModel {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** A label group: id, name, record count and sub-labels; outis_select marks the group itself as chosen. */
    public static class ListEntity {

        private int id;
        private String name;
        /**
         * The group's own count, kept apart from its children's counts; nothing here sums them.
         */
        private int count;
        /**
         * Null until set. Nothing here replaces it with an empty list, so a group without
         * sub-labels may hold null.
         */
        private List<ChildEntity> child;
        /**
         * Group-level choice, separate from each child's is_select. Nothing in this class keeps
         * the two in step, so code that selects a group has to update its children itself.
         */
        private boolean outis_select;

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

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<ChildEntity> getChild() {
            return child;
        }

        public void setChild(List<ChildEntity> child) {
            this.child = child;
        }

        public boolean isOutis_select() {
            return outis_select;
        }

        public void setOutis_select(boolean outis_select) {
            this.outis_select = outis_select;
        }

        /** A sub-label: id, name, record count and whether it is chosen. */
        public static class ChildEntity {

            private int id;
            private String name;
            private int count;
            /**
             * Starts false, so every sub-label begins unchosen until the reply or the UI sets it.
             */
            private boolean is_select;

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

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public boolean isIs_select() {
                return is_select;
            }

            public void setIs_select(boolean is_select) {
                this.is_select = is_select;
            }
        }
    }
}
