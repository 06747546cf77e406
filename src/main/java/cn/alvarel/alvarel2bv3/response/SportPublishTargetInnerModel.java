/*
 * A mutable, Serializable record for one selectable class target, carrying its int id, name, a
 * numeric kind and a selection flag that starts false.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;

/** A class that can be chosen as an activity target; xingzhen_type 0 administrative, 1 layered. */
public class SportPublishTargetInnerModel implements Serializable {

    private int id;
    private String name;
    private int xingzhen_type;
    /**
     * checked starts false on every new instance and is not tied to id or name, so two entries
     * with the same id can differ in it.
     */
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getXingzhen_type() {
        return xingzhen_type;
    }

    public void setXingzhen_type(int xingzhen_type) {
        this.xingzhen_type = xingzhen_type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
