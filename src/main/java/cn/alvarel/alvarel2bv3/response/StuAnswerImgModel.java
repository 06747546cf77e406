package cn.alvarel.alvarel2bv3.response;

/** A student's answer image for a marking task (marking_new/student_answer), and the annotated one if any. */
public class StuAnswerImgModel {

    private String subject_answer_pic;
    private String postil_pic;

    public String getSubject_answer_pic() {
        return subject_answer_pic;
    }

    public void setSubject_answer_pic(String subject_answer_pic) {
        this.subject_answer_pic = subject_answer_pic;
    }

    public String getPostil_pic() {
        return postil_pic;
    }

    public void setPostil_pic(String postil_pic) {
        this.postil_pic = postil_pic;
    }
}
