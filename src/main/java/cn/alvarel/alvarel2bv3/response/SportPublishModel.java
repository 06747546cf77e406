/*
 * Holds the form state of one activity to publish as a mutable bean: three text fields, an int
 * comment switch, a resource hash, and three lists of picked images, types and targets. The lists
 * start as empty ArrayLists, so callers can append to a fresh model through the getters without
 * null checks. The model is Serializable, so Java serialization can write it as long as every
 * element in its lists can be serialized too.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** An activity being published: title, purpose, content, images, chosen types and targets, comment switch and resource hash. */
public class SportPublishModel implements Serializable {

    private String title;
    private String purpose;
    private String content;
    /**
     * Starts at 0 on a new model; the class attaches no meaning to the number and does not check
     * its range.
     */
    private int commentState;
    /**
     * Each getter returns this live list rather than a copy, so adding to getmImgLists() changes
     * the model. A setter replaces the whole reference, and passing null makes the getter return
     * null afterwards.
     */
    private List<JiaXiaoPublishModel.ImgEntity> mImgLists = new ArrayList<JiaXiaoPublishModel.ImgEntity>();
    private List<SportPublishTypeModel> mSportTypeLists = new ArrayList<SportPublishTypeModel>();
    private List<SportPublishTargetInnerModel> mSportTargetLists = new ArrayList<SportPublishTargetInnerModel>();
    private String res_hash;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCommentState() {
        return commentState;
    }

    public void setCommentState(int commentState) {
        this.commentState = commentState;
    }

    public List<JiaXiaoPublishModel.ImgEntity> getmImgLists() {
        return mImgLists;
    }

    public void setmImgLists(List<JiaXiaoPublishModel.ImgEntity> mImgLists) {
        this.mImgLists = mImgLists;
    }

    public List<SportPublishTypeModel> getmSportTypeLists() {
        return mSportTypeLists;
    }

    public void setmSportTypeLists(List<SportPublishTypeModel> mSportTypeLists) {
        this.mSportTypeLists = mSportTypeLists;
    }

    public List<SportPublishTargetInnerModel> getmSportTargetLists() {
        return mSportTargetLists;
    }

    public void setmSportTargetLists(List<SportPublishTargetInnerModel> mSportTargetLists) {
        this.mSportTargetLists = mSportTargetLists;
    }

    public String getRes_hash() {
        return res_hash;
    }

    public void setRes_hash(String res_hash) {
        this.res_hash = res_hash;
    }
}
