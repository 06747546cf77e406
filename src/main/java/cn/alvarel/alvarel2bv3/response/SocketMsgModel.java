/*
 * Flat, mutable record that mixes message data (ids, content, type, time) with playback view state
 * (isPlay, progress) and the sender's display data (name, sex, avatar, unreadCount). It is neither
 * Serializable nor Parcelable, so it cannot be put into an Intent extra as it stands. Some flags
 * are ints and others are booleans, and two boolean getters use the field names as they stand
 * (is_frome_me() and is_read()).
 */
package cn.alvarel.alvarel2bv3.response;

/** One IM message as shown in the chat and stored in the message table (msg_type 1 text, 2 image, 3 voice). */
public class SocketMsgModel {

    /**
     * The message id is kept as text.
     */
    private String msg_id;
    private String content;
    /**
     * msg_type is an int and defaults to 0, which matches none of the three types named in the
     * class comment.
     */
    private int msg_type;
    /**
     * The creation time is text. Sorting or comparing times needs a parse.
     */
    private String msg_created;
    /**
     * Voice length is an int and defaults to 0.
     */
    private int voice_length;
    /**
     * is_group, is_resend and msg_send_success are int flags, not booleans, so they are tested
     * against numbers.
     */
    private int is_group;
    private int is_resend;
    private int msg_send_success;
    /**
     * parent_type and send_type are plain ints with no checks in this class.
     */
    private int parent_type;
    private int send_type;
    /**
     * send_id, receive_id and student_id are Strings, while other_id just below is an int.
     * Comparing an id across these fields needs a conversion.
     */
    private String send_id;
    private String receive_id;
    private String student_id;
    private int other_id;
    /**
     * The getter is is_frome_me(), named after the field, and the setter is setIs_frome_me().
     */
    private boolean is_frome_me;
    private boolean is_read;
    /**
     * isPlay and progress are view state for voice playback. Both start at false and 0.
     */
    private boolean isPlay;
    private int progress;
    /**
     * personType is an int and defaults to 0. Nothing here restricts its range.
     */
    private int personType;
    private String name;
    private String sex;
    private String avatar;
    /**
     * The unread count is text, so adding to it needs a parse. A null value cannot be parsed as a
     * number.
     */
    private String unreadCount;

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public String getMsg_created() {
        return msg_created;
    }

    public void setMsg_created(String msg_created) {
        this.msg_created = msg_created;
    }

    public int getVoice_length() {
        return voice_length;
    }

    public void setVoice_length(int voice_length) {
        this.voice_length = voice_length;
    }

    public int getIs_group() {
        return is_group;
    }

    public void setIs_group(int is_group) {
        this.is_group = is_group;
    }

    public int getIs_resend() {
        return is_resend;
    }

    public void setIs_resend(int is_resend) {
        this.is_resend = is_resend;
    }

    public int getMsg_send_success() {
        return msg_send_success;
    }

    public void setMsg_send_success(int msg_send_success) {
        this.msg_send_success = msg_send_success;
    }

    public int getParent_type() {
        return parent_type;
    }

    public void setParent_type(int parent_type) {
        this.parent_type = parent_type;
    }

    public int getSend_type() {
        return send_type;
    }

    public void setSend_type(int send_type) {
        this.send_type = send_type;
    }

    public String getSend_id() {
        return send_id;
    }

    public void setSend_id(String send_id) {
        this.send_id = send_id;
    }

    public String getReceive_id() {
        return receive_id;
    }

    public void setReceive_id(String receive_id) {
        this.receive_id = receive_id;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public int getOther_id() {
        return other_id;
    }

    public void setOther_id(int other_id) {
        this.other_id = other_id;
    }

    public boolean is_frome_me() {
        return is_frome_me;
    }

    public void setIs_frome_me(boolean is_frome_me) {
        this.is_frome_me = is_frome_me;
    }

    public boolean is_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setIsPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getPersonType() {
        return personType;
    }

    public void setPersonType(int personType) {
        this.personType = personType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }
}
