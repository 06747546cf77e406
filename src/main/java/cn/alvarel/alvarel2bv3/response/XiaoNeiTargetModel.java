package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;

/** A teacher chosen as a target of a school notice. */
public class XiaoNeiTargetModel implements Serializable {

    private int teacher_id;
    private String name;

    public int getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(int teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
