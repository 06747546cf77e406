/*
 * Holds a list of school-affairs requests of one kind, each a flat record whose fields cover all
 * four kinds at once. Only the nested record implements Serializable, so a single request can be
 * passed on while the list wrapper cannot. A field that does not apply to a request's kind has no
 * separate marker here: an unset long or int reads as 0 and an unset String as null.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** The records of one school-affairs type (manage/leave|repair|car|out/list): leave, repair, car or going-out requests. */
public class XiaoWuListModel {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /**
     * One request. Times are in seconds. state: 0 waiting, 1 agreed, 2 refused, 3 finished (a leave
     * ended early through 销假). begin_time/end_time belong to leave and going out, go_time/return_time
     * and type (1 go, 2 return, 3 both) to the car, level (1 normal, 2 urgent, 3 very urgent) to repair.
     */
    public static class ListEntity implements Serializable {

        private int id;
        private String teacher_name;
        /**
         * Kept as a long. To use it with java.util.Date or System.currentTimeMillis values,
         * multiply by 1000; for example, 3600 becomes 3600000.
         */
        private long create;
        /**
         * Only 0 to 3 carry meanings, and an unset state also reads 0, the waiting value, so a
         * missing state cannot be told apart from a waiting request.
         */
        private int state;
        private String remark;
        private String mobile;
        /**
         * Read for leave and going out; for the other kinds, a 0 here means no value rather than
         * the start of the epoch.
         */
        private long begin_time;
        private long end_time;
        private long go_time;
        private long return_time;
        /**
         * Only 1 to 3 carry meaning, so the unset 0 stands for no car direction at all.
         */
        private int type;
        /**
         * As with type, only 1 to 3 carry meaning, so a 0 on a non-repair request is just the
         * unset default.
         */
        private int level;
        /**
         * A String, unlike the int teacher ids in the other models, so comparing it with a numeric
         * id needs a conversion; for example, String.valueOf(12) equals "12".
         */
        private String auditor_teacher_id;
        private String auditor_teacher_name;
        private String audit_remark;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }

        public long getCreate() {
            return create;
        }

        public void setCreate(long create) {
            this.create = create;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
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

        public long getGo_time() {
            return go_time;
        }

        public void setGo_time(long go_time) {
            this.go_time = go_time;
        }

        public long getReturn_time() {
            return return_time;
        }

        public void setReturn_time(long return_time) {
            this.return_time = return_time;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getAuditor_teacher_id() {
            return auditor_teacher_id;
        }

        public void setAuditor_teacher_id(String auditor_teacher_id) {
            this.auditor_teacher_id = auditor_teacher_id;
        }

        public String getAuditor_teacher_name() {
            return auditor_teacher_name;
        }

        public void setAuditor_teacher_name(String auditor_teacher_name) {
            this.auditor_teacher_name = auditor_teacher_name;
        }

        public String getAudit_remark() {
            return audit_remark;
        }

        public void setAudit_remark(String audit_remark) {
            this.audit_remark = audit_remark;
        }
    }
}
