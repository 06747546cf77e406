/*
 * Bundles scan results page by page: each EntylistEntity holds an int page order, an image url and
 * rows that join a roster student to the score fields read from that page. The row type repeats
 * the three roster fields of StudentNameModel.ListEntity and the four score fields of
 * StudentScoreModel.ListDataEntity, with the same names and types, so a row can be built by
 * copying from one of each. All three levels implement Serializable, so Java serialization can
 * write the whole tree.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** Scanned homework scores matched to the roster, one entry per scanned page; sent as student_data (JSON) and passed as an extra. */
public class StudentFinalScoreModel implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives one from each class's structure. Adding or
     * renaming a field therefore makes streams written with the old layout fail to read.
     */
    private List<EntylistEntity> entylist;

    public List<EntylistEntity> getEntylist() {
        return entylist;
    }

    public void setEntylist(List<EntylistEntity> entylist) {
        this.entylist = entylist;
    }

    /** One scanned page: its order (1 or 2), the uploaded image url and the student rows on it. */
    public static class EntylistEntity implements Serializable {

        /**
         * order is an int stored as given; nothing here limits its range or keeps it unique across
         * entries.
         */
        private int order;
        private String url;
        private List<ListEntity> list;

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<ListEntity> getList() {
            return list;
        }

        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        /** One student's row: roster data and the recognised score, level (0-4) and comment. */
        public static class ListEntity implements Serializable {

            private String sequence_no;
            private String student_id;
            private String student_name;
            /**
             * score stays a String while score_line is an int, so a score such as "7.5" is kept as
             * text and never parsed here.
             */
            private String score;
            private int score_line;
            private int line_number;
            private String evaluate;

            public String getSequence_no() {
                return sequence_no;
            }

            public void setSequence_no(String sequence_no) {
                this.sequence_no = sequence_no;
            }

            public String getStudent_id() {
                return student_id;
            }

            public void setStudent_id(String student_id) {
                this.student_id = student_id;
            }

            public String getStudent_name() {
                return student_name;
            }

            public void setStudent_name(String student_name) {
                this.student_name = student_name;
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

            public int getLine_number() {
                return line_number;
            }

            public void setLine_number(int line_number) {
                this.line_number = line_number;
            }

            public String getEvaluate() {
                return evaluate;
            }

            public void setEvaluate(String evaluate) {
                this.evaluate = evaluate;
            }
        }
    }
}
