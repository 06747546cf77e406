package cn.alvarel.alvarel2bv3.response;

/** A marked question sent as JSON with the marking: its id and the child scores. */
public class SelectJsonModel {

    private int id;
    private String score;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
