/*
 * Holds one result about a guiding task: the number of questions and a list of student rows. It is
 * read and written only through plain getters and setters, with no checks or derived values. Only
 * the nested row type implements Serializable, so a single row can be passed between components
 * while the outer holder cannot.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** Who answered a guiding task (guiding_new/guiding/statistics/name): the question count and one row per student. */
public class UnfinishStuResponse {

    private int question_count;
    private List<ListEntity> list;

    public int getQuestion_count() {
        return question_count;
    }

    public void setQuestion_count(int question_count) {
        this.question_count = question_count;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** A student: id, name, post time ("00-00 00:00" when not answered) and right answers; passed as the "model" extra. */
    public static class ListEntity implements Serializable {

        private String student_id;
        private String student_name;
        /**
         * A String, not a time value, so the unanswered placeholder "00-00 00:00" can only be told
         * apart by comparing text.
         */
        private String post_time;
        /**
         * Reads 0 when never set, the same as a student with no right answers.
         */
        private int right_count;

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

        public String getPost_time() {
            return post_time;
        }

        public void setPost_time(String post_time) {
            this.post_time = post_time;
        }

        public int getRight_count() {
            return right_count;
        }

        public void setRight_count(int right_count) {
            this.right_count = right_count;
        }
    }
}
