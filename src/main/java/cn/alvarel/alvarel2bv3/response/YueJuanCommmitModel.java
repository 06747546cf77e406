package cn.alvarel.alvarel2bv3.response;

/** The answer to a committed mark (marking_new/marking_answer): is_completed 0 go on, 1 task done, 2 question done, 3 marking closed. */
public class YueJuanCommmitModel {

    private int is_completed;

    public int getIs_completed() {
        return is_completed;
    }

    public void setIs_completed(int is_completed) {
        this.is_completed = is_completed;
    }
}
