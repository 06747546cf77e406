/*
 * Serializable bean for the details of one feed item: a content text, a thum string, an object
 * string, integer markers for voice, vote and read state, and like and comment counts. All fields
 * carry @Expose for Gson. The fixed serialVersionUID of 1 keeps older serialized copies readable
 * after compatible field changes.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class XiaoNeiIndexDetailsModel implements Serializable {

    private static final long serialVersionUID = 1L;
    @Expose
    private String content;
    @Expose
    private String thum;
    @Expose
    private String object;
    /**
     * Kept as an int rather than a boolean, and this class sets no limit on the value.
     */
    @Expose
    private int exist_voice;
    @Expose
    private int exist_vote;
    @Expose
    private int is_read;
    /**
     * Zero by default, so a missing count reads as no likes.
     */
    @Expose
    private int zan_num;
    @Expose
    private int comment_num;// 评论数量

    public int getZan_num() {
        return zan_num;
    }

    public void setZan_num(int zan_num) {
        this.zan_num = zan_num;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public void setThum(String thum) {
        this.thum = thum;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public void setExist_voice(int exist_voice) {
        this.exist_voice = exist_voice;
    }

    public void setExist_vote(int exist_vote) {
        this.exist_vote = exist_vote;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getThum() {
        return thum;
    }

    public String getContent() {
        return content;
    }

    public int getExist_voice() {
        return exist_voice;
    }

    public int getExist_vote() {
        return exist_vote;
    }

    public String getObject() {
        return object;
    }

    public int getIs_read() {
        return is_read;
    }
}
