/*
 * Questions of a lesson. Each has a stem given inline in title or through title_key, plus an
 * answer, an int type and an analysis. It has the same fields as DaoxueDetailDetailsModel but is a
 * separate type, so one can't be passed where the other is expected without copying.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The questions of a guided-learning lesson in the library. */
public class DaoxueDetailDetailTwoModel {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** A question: stem (title, or title_key naming a .json/image file), answer, type (1 choice, 2 true/false), analysis. */
    public static class ListEntity {

        /**
         * Either this or title carries the stem, and this class does not enforce that only one is
         * set.
         */
        private String title_key;
        private String title;
        /**
         * Text whatever the type, so even a true/false answer is compared as a string.
         */
        private String answer;
        /**
         * Only 1 and 2 are given meaning in the class comment; any other int is stored as it
         * comes.
         */
        private int type;
        private String parse;

        public String getTitle_key() {
            return title_key;
        }

        public void setTitle_key(String title_key) {
            this.title_key = title_key;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getParse() {
            return parse;
        }

        public void setParse(String parse) {
            this.parse = parse;
        }
    }
}
