/*
 * A homework's header text and one ListEntity per student are held as plain beans with no logic. A
 * caller chooses what to show from score or score_line, and from the text or picture evaluation,
 * per row.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** A homework's score detail (homework/details): title, content and each student's result. */
public class HomeWorkDetailModel {

    private String title;
    private String content;
    private List<ListEntity> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** A student's result: sequence number, name, score or level (score_line 1-4 = A-D), text or picture evaluation. */
    public static class ListEntity {

        /**
         * sequence_no and score are kept as strings. Any numeric use needs parsing, which throws
         * NumberFormatException on blank or non-numeric text.
         */
        private String sequence_no;
        private String name;
        private String score;
        /**
         * A primitive int: 3 stands for C under the 1-4 mapping, and a missing value reads as 0,
         * which lies outside that range.
         */
        private int score_line;
        /**
         * The text and picture evaluations are separate fields, and either can be null, so display
         * code checks each on its own.
         */
        private String evaluate;
        private String evaluate_pic;

        public String getSequence_no() {
            return sequence_no;
        }

        public void setSequence_no(String sequence_no) {
            this.sequence_no = sequence_no;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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

        public String getEvaluate_pic() {
            return evaluate_pic;
        }

        public void setEvaluate_pic(String evaluate_pic) {
            this.evaluate_pic = evaluate_pic;
        }
    }
}
