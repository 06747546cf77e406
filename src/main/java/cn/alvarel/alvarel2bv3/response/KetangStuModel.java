/*
 * Holds a lesson's per-question S-P results. Each question names its area and counts the right,
 * wrong and unanswered responses; no totals or percentages are computed here.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The S-P question analysis of a lesson. */
public class KetangStuModel {

    private List<QuestionsEntity> questions;

    public List<QuestionsEntity> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionsEntity> questions) {
        this.questions = questions;
    }

    /** A question: its S-P area and how many answered it right, wrong or not at all. */
    public static class QuestionsEntity {

        /**
         * Identifies the question; the counts belong to it only because they sit in the same
         * entry.
         */
        private String uuid;
        private String cpj_area_name;
        /**
         * The three counts are independent ints, so any rate must be derived by the caller. For
         * example, 6 right, 3 wrong and 1 waived gives 6 of 10, or 60% right, and a total of 0
         * needs a guard against division by zero.
         */
        private int right_count;
        private int error_count;
        private int waiver_count;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getCpj_area_name() {
            return cpj_area_name;
        }

        public void setCpj_area_name(String cpj_area_name) {
            this.cpj_area_name = cpj_area_name;
        }

        public int getRight_count() {
            return right_count;
        }

        public void setRight_count(int right_count) {
            this.right_count = right_count;
        }

        public int getError_count() {
            return error_count;
        }

        public void setError_count(int error_count) {
            this.error_count = error_count;
        }

        public int getWaiver_count() {
            return waiver_count;
        }

        public void setWaiver_count(int waiver_count) {
            this.waiver_count = waiver_count;
        }
    }
}
