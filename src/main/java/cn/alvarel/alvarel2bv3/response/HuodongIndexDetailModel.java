/*
 * Parsed detail of one activity entry, all string fields, Serializable so it can travel inside a
 * serialized SportListEntity.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;

/** The detail of an activity feed entry: type, title, time span, aim, target and sub-class. */
public class HuodongIndexDetailModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized detail compatible across compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String type_name;
    private String title;
    /**
     * The time span stays one unparsed string; nothing here splits it into start and end.
     */
    private String start_end_time;
    private String target;
    private String object;
    private String subclass_name;

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStart_end_time() {
        return start_end_time;
    }

    public void setStart_end_time(String start_end_time) {
        this.start_end_time = start_end_time;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getSubclass_name() {
        return subclass_name;
    }

    public void setSubclass_name(String subclass_name) {
        this.subclass_name = subclass_name;
    }
}
