package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** One group ("行政班" or "分层走班") of target classes for a prepared exercise, passed back as the "list" extra. */
public class LianxiBeikeModel implements Serializable {

    private String name;
    private List<LianxiBeikeObjectModel.ClassListEntity> list;

    public LianxiBeikeModel(List<LianxiBeikeObjectModel.ClassListEntity> list, String name) {
        this.list = list;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<LianxiBeikeObjectModel.ClassListEntity> getList() {
        return list;
    }

    public void setList(List<LianxiBeikeObjectModel.ClassListEntity> list) {
        this.list = list;
    }
}
