/*
 * Holds what was read from one scanned page: an int page order and a list of line rows. Each row
 * has a line number, a score kept as text, an int level and a comment. The row fields share names
 * and types with StudentFinalScoreModel's row type, which adds the roster fields on top.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The recognition result of one scanned page: its page order and one row per answer line. */
public class StudentScoreModel {

    /**
     * pageOrder is camelCase while the row fields use snake_case; neither class here is
     * Serializable.
     */
    private int pageOrder;
    private List<ListDataEntity> listData;

    public int getPageOrder() {
        return pageOrder;
    }

    public void setPageOrder(int pageOrder) {
        this.pageOrder = pageOrder;
    }

    public List<ListDataEntity> getListData() {
        return listData;
    }

    public void setListData(List<ListDataEntity> listData) {
        this.listData = listData;
    }

    /** A recognised line: line number, score, level (0-4) and comment. */
    public static class ListDataEntity {

        /**
         * line_number is an int and reads 0 when never set.
         */
        private int line_number;
        private String score;
        private int score_line;
        private String evaluate;

        public int getLine_number() {
            return line_number;
        }

        public void setLine_number(int line_number) {
            this.line_number = line_number;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public int getScore_line() {
            return score_line;
        }

        public void setScore_line(int score_line) {
            this.score_line = score_line;
        }

        public String getEvaluate() {
            return evaluate;
        }

        public void setEvaluate(String evaluate) {
            this.evaluate = evaluate;
        }
    }
}
