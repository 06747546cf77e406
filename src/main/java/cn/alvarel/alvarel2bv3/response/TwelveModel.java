package cn.alvarel.alvarel2bv3.response;

/** A cell of the score grid in marking: the score text, ticked, the "+0.5" cell (mutex), the full-score cell (max) and the saved score (haved). */
public class TwelveModel {

    private String score;
    private boolean check;
    private boolean mutex;
    private boolean max;
    private boolean haved;

    public TwelveModel(String score, boolean check, boolean mutex, boolean max, boolean haved) {
        this.score = score;
        this.check = check;
        this.mutex = mutex;
        this.max = max;
        this.haved = haved;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isMutex() {
        return mutex;
    }

    public void setMutex(boolean mutex) {
        this.mutex = mutex;
    }

    public boolean isMax() {
        return max;
    }

    public void setMax(boolean max) {
        this.max = max;
    }

    public boolean isHaved() {
        return haved;
    }

    public void setHaved(boolean haved) {
        this.haved = haved;
    }
}
