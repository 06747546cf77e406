/*
 * Carries one exercise through publishing or editing: id and title, a start and end Date, two
 * ImgEntity lists for question and answer images, attachment entries and res_hash. Accessors keep
 * and return the very objects given, so the Date values and lists are shared with whoever set or
 * read them. Because the class is Serializable, writing it also writes everything it references.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/** An exercise being published or edited: title, time span, question and answer images, attachments and the resource hash; passed as the "entity" extra. */
public class LianxiPublishModel implements Serializable {

    private String id;
    private String title;
    private Date startDate;
    /**
     * No order between startDate and endDate is enforced here; a caller that needs the end after
     * the start must compare them itself, for example with endDate.after(startDate).
     */
    private Date endDate;
    private List<ImgEntity> questionImgs;
    private List<ImgEntity> answerImgs;
    /**
     * Writing this model with Java serialization also writes each attachment element, so that
     * element type must be Serializable too, or writeObject fails with NotSerializableException.
     */
    private List<JiaXiaoDetailsModel.AttachmentEntity> attachment;
    private String res_hash;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public List<ImgEntity> getQuestionImgs() {
        return questionImgs;
    }

    public void setQuestionImgs(List<ImgEntity> questionImgs) {
        this.questionImgs = questionImgs;
    }

    public List<ImgEntity> getAnswerImgs() {
        return answerImgs;
    }

    public void setAnswerImgs(List<ImgEntity> answerImgs) {
        this.answerImgs = answerImgs;
    }

    public List<JiaXiaoDetailsModel.AttachmentEntity> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<JiaXiaoDetailsModel.AttachmentEntity> attachment) {
        this.attachment = attachment;
    }

    public String getRes_hash() {
        return res_hash;
    }

    public void setRes_hash(String res_hash) {
        this.res_hash = res_hash;
    }

    /** An image of the exercise: type 0 is a local file (path), type 1 an uploaded one (url, size). */
    public static class ImgEntity implements Serializable {

        private String url;
        /**
         * Kept as a String, so any arithmetic on sizes needs parsing first.
         */
        private String size;
        private String path;
        private int type;

        /**
         * The only constructor, so every ImgEntity gets all four values at once; fields a given
         * type does not use can be passed as null, as in new ImgEntity(null, null, path, 0).
         */
        public ImgEntity(String url, String size, String path, int type) {
            this.url = url;
            this.size = size;
            this.path = path;
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
