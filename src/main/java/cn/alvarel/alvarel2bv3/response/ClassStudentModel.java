/*
 * Payload of the class-students reply: a list of students, each with a numeric id, a text sequence
 * number and a name. It only holds data and does no checking.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The students of a class (school/setting/get_class_students). */
public class ClassStudentModel {

    /**
     * Null until setList or a parser sets it. The setter stores the list it is given, so callers
     * share that same list.
     */
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** A student: id, sequence number and name. */
    public static class ListEntity {

        private int student_id;
        /**
         * Kept as text while the id is an int, so a sequence number such as "007" keeps its
         * leading zeros.
         */
        private String sequence_no;
        private String student_name;

        public int getStudent_id() {
            return student_id;
        }

        public void setStudent_id(int student_id) {
            this.student_id = student_id;
        }

        public String getSequence_no() {
            return sequence_no;
        }

        public void setSequence_no(String sequence_no) {
            this.sequence_no = sequence_no;
        }

        public String getStudent_name() {
            return student_name;
        }

        public void setStudent_name(String student_name) {
            this.student_name = student_name;
        }
    }
}
