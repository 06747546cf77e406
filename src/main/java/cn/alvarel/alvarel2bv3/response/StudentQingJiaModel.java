/*
 * Wraps a list of leave requests. Only the entry type ListEntity implements Serializable, not the
 * holder, so single entries or a list of them can be written with Java serialization while
 * StudentQingJiaModel itself cannot. Each entry carries an int id, student and class names, a long
 * time range, a remark and two int codes, status and permission.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** Holder of a student leave request shown in the home feed; student_leave/list answers with its list. */
public class StudentQingJiaModel {

    /**
     * Null until set; the getter returns the stored list itself, not a copy.
     */
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** A student leave request: times (s), reason, class, status (0 to confirm, 1 confirmed) and the viewer's permission; cached with the feed. */
    public static class ListEntity implements Serializable {

        /**
         * student_leave_id identifies the entry, but with no equals override, two entries with the
         * same id are still distinct objects.
         */
        private int student_leave_id;
        private String student_name;
        /**
         * begin_time and end_time are longs, and nothing here checks that end_time is not before
         * begin_time.
         */
        private long begin_time;
        private long end_time;
        private String remark;
        private int class_id;
        private String class_name;
        /**
         * status and permission are raw ints; the class neither validates them nor ties one to the
         * other.
         */
        private int status;
        private int permission;

        public int getStudent_leave_id() {
            return student_leave_id;
        }

        public void setStudent_leave_id(int student_leave_id) {
            this.student_leave_id = student_leave_id;
        }

        public String getStudent_name() {
            return student_name;
        }

        public void setStudent_name(String student_name) {
            this.student_name = student_name;
        }

        public long getBegin_time() {
            return begin_time;
        }

        public void setBegin_time(long begin_time) {
            this.begin_time = begin_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getClass_id() {
            return class_id;
        }

        public void setClass_id(int class_id) {
            this.class_id = class_id;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getPermission() {
            return permission;
        }

        public void setPermission(int permission) {
            this.permission = permission;
        }
    }
}
