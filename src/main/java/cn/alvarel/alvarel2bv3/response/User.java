/*
 * Serializable bean for an account profile: numeric id, nick name, mobile, email, avatar, user
 * type, token and two file strings. Every field carries Gson's @Expose, which only matters when
 * the Gson instance is built to require it. No serialVersionUID is declared, so the runtime
 * computes one from the class shape, and changing the fields may stop older serialized copies from
 * being read.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class User implements Serializable {
    @Expose
    private int kid;


    @Expose
    private String nick_name;
    @Expose
    private String mobile;
    @Expose
    private String email;
    @Expose
    private String avatar;
    @Expose
    private int user_type;
    @Expose
    private String token;

    @Expose
    private String file;
    @Expose
    private String file_up;

    public String getFile_up() {
        return file_up;
    }

    public void setFile_up(String file_up) {
        this.file_up = file_up;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    /**
     * Writes the same token field as setToken; whichever of the two is called last wins.
     */
    public void setKey(String token) {
        this.token = token;
    }

    public int getKid() {
        return kid;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        // Labels the token field as "key" and leaves out file and file_up.
        return "User{" +
                "kid=" + kid +
                ", nick_name='" + nick_name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                ", avatar='" + avatar + '\'' +
                ", user_type=" + user_type +
                ", key='" + token + '\'' +
                '}';
    }

    public String getAvatar() {
        return avatar;
    }

    public int getUser_type() {
        return user_type;
    }

    public String getToken() {
        return token;
    }
}
