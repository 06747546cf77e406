package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** One grade of the teaching-exercise target tree: its name and the groups (行政班/分层走班) under it. */
public class LianxiRenkeMainModel implements Serializable {

    private String gradeName;
    private List<LianxiRenkeModel> list;

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public List<LianxiRenkeModel> getList() {
        return list;
    }

    public void setList(List<LianxiRenkeModel> list) {
        this.list = list;
    }
}
