package cn.alvarel.alvarel2bv3.response;

/** A lesson's details (lesson_new/details): summary, recording keys (comma separated) and the course standards of its resources. */
public class KetangDetailModel {

    private String summary;
    private String record_key;
    private String course_standard_ids;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getRecord_key() {
        return record_key;
    }

    public void setRecord_key(String record_key) {
        this.record_key = record_key;
    }

    public String getCourse_standard_ids() {
        return course_standard_ids;
    }

    public void setCourse_standard_ids(String course_standard_ids) {
        this.course_standard_ids = course_standard_ids;
    }
}
