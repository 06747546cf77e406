/*
 * Holds one class's marking rows: a list of ListEntity students, each with id, name, sequence
 * number, int status and late values, and a list of ErrorEntity marks. The types only store
 * values. Reading status or late, ordering by sequence_no and counting errors are left to callers.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** Marking state of one class for an exercise (28/exercise/class_marking_details): one row per student. */
public class LianxiPiyueModel {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** One student: number, name, status, late flag and the questions marked wrong. */
    public static class ListEntity {

        private int student_id;
        private String student_name;
        /**
         * Nothing here orders the list by this number; rows keep whatever order they were set in.
         */
        private int sequence_no;
        private int status;
        private int late;
        /**
         * Null until set, so a loop over a student's errors needs a null check first.
         */
        private List<ErrorEntity> error;

        public int getStudent_id() {
            return student_id;
        }

        public void setStudent_id(int student_id) {
            this.student_id = student_id;
        }

        public String getStudent_name() {
            return student_name;
        }

        public void setStudent_name(String student_name) {
            this.student_name = student_name;
        }

        public int getSequence_no() {
            return sequence_no;
        }

        public void setSequence_no(int sequence_no) {
            this.sequence_no = sequence_no;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getLate() {
            return late;
        }

        public void setLate(int late) {
            this.late = late;
        }

        public List<ErrorEntity> getError() {
            return error;
        }

        public void setError(List<ErrorEntity> error) {
            this.error = error;
        }

        /** A marked question: number and colour (1 wrong, 2 half wrong, 3 corrected). */
        public static class ErrorEntity {

            /**
             * An int here, whereas the error entries of LianxiStuAnsDetailModel store the number
             * as a String, so comparing the two needs one side converted.
             */
            private int number;
            private int color;

            public int getNumber() {
                return number;
            }

            public void setNumber(int number) {
                this.number = number;
            }

            public int getColor() {
                return color;
            }

            public void setColor(int color) {
                this.color = color;
            }
        }
    }
}
