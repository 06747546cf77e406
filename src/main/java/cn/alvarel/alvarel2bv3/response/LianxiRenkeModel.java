package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** One group of a grade in the teaching-exercise target tree: name, type (0 administrative, 1 layered) and its courses. */
public class LianxiRenkeModel implements Serializable {

    private String name;
    private int type;
    private List<LianxiObjectResponse.ListEntity.CourseEntity> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<LianxiObjectResponse.ListEntity.CourseEntity> getList() {
        return list;
    }

    public void setList(List<LianxiObjectResponse.ListEntity.CourseEntity> list) {
        this.list = list;
    }
}
