package cn.alvarel.alvarel2bv3.response;

/** A row of the recent-conversation table: the other side's id and role (1 teacher, 2 student, 3 moving-class student), date and unread count. */
public class ImRecentModel {

    private String id;
    private int role;
    private String date;
    private String unReadCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(String unReadCount) {
        this.unReadCount = unReadCount;
    }
}
