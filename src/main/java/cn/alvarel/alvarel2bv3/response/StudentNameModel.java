/*
 * A Serializable roster list whose entries hold a sequence number, student id and name, all as
 * Strings. ListEntity implements Serializable too, because Java serialization throws
 * NotSerializableException when it reaches a list element that is not serializable.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** A class roster (sequence number, id and name of each student), passed as the "StudentName" extra. */
public class StudentNameModel implements Serializable {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** A student of the roster. */
    public static class ListEntity implements Serializable {

        private String sequence_no;
        /**
         * student_id is a String here, while StudentModel.StudentEntity uses an int user_id, so
         * matching the two needs a conversion.
         */
        private String student_id;
        private String student_name;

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
    }
}
