/*
 * Holds one category of exercise data as a plain bean: a type id and name, plus a list of entries.
 * Each entry carries title, weike, option, answer, ability and knowledge strings and an optional
 * list of child entries with the same six strings. The nesting stops two levels down, since
 * ChildEntity has no child list of its own. The getters return the stored list references
 * themselves, so a caller that changes a returned list changes the model.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class LianxiUsePublishModel {

    private String type_id;
    private String type_name;
    /**
     * getList returns null until setList has been called, so iterate only after a null check.
     */
    private List<ListEntity> list;

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public String getType_id() {
        return type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * Static, so entries can be created without an enclosing LianxiUsePublishModel instance.
     */
    public static class ListEntity {

        private String title;
        private String weike;
        private String option;
        private String answer;
        private String ability;
        private String knowledge;
        /**
         * Sub-entries of this entry; stays null when never set.
         */
        private List<ChildEntity> child;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setWeike(String weike) {
            this.weike = weike;
        }

        public void setOption(String option) {
            this.option = option;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setAbility(String ability) {
            this.ability = ability;
        }

        public void setKnowledge(String knowledge) {
            this.knowledge = knowledge;
        }

        public void setChild(List<ChildEntity> child) {
            this.child = child;
        }

        public String getTitle() {
            return title;
        }

        public String getWeike() {
            return weike;
        }

        public String getOption() {
            return option;
        }

        public String getAnswer() {
            return answer;
        }

        public String getAbility() {
            return ability;
        }

        public String getKnowledge() {
            return knowledge;
        }

        public List<ChildEntity> getChild() {
            return child;
        }

        /**
         * Same six string fields as ListEntity but no child list, which caps the tree at entries
         * and their children.
         */
        public static class ChildEntity {
            private String title;
            private String weike;
            private String option;
            private String answer;
            private String ability;
            private String knowledge;

            public void setTitle(String title) {
                this.title = title;
            }

            public void setWeike(String weike) {
                this.weike = weike;
            }

            public void setOption(String option) {
                this.option = option;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public void setAbility(String ability) {
                this.ability = ability;
            }

            public void setKnowledge(String knowledge) {
                this.knowledge = knowledge;
            }

            public String getTitle() {
                return title;
            }

            public String getWeike() {
                return weike;
            }

            public String getOption() {
                return option;
            }

            public String getAnswer() {
                return answer;
            }

            public String getAbility() {
                return ability;
            }

            public String getKnowledge() {
                return knowledge;
            }
        }
    }
}
