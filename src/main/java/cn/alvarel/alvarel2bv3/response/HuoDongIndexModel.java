/*
 * An activity feed page is held as a cursor plus entries. Each entry keeps its raw detail string
 * next to a typed, parsed HuodongIndexDetailModel. Unlike the home feed, the parsed detail has a
 * fixed class, so no cast is needed.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** A page of the activity feed and the cursor for the next page. */
public class HuoDongIndexModel {

    /**
     * A primitive int, so a missing cursor reads as 0; list stays null until set.
     */
    private int last_id;
    private List<SportListEntity> list;

    public int getLast_id() {
        return last_id;
    }

    public void setLast_id(int last_id) {
        this.last_id = last_id;
    }

    public List<SportListEntity> getList() {
        return list;
    }

    public void setList(List<SportListEntity> list) {
        this.list = list;
    }

    /** An activity entry: who posted it and when, its detail JSON (parsed into detailModel) and its page URL. */
    public static class SportListEntity implements Serializable {
        /**
         * A fixed serialVersionUID keeps stored entries readable after compatible field changes.
         */
        private static final long serialVersionUID = 1L;

        private int id;
        private String teacher_name;
        private String avatar;
        private int sex;
        /**
         * A long, unlike the int id, so the timestamp does not overflow 32 bits.
         */
        private long create;
        private int function_id;
        private String parameter;
        private String detail;
        private String url;
        /**
         * HuodongIndexDetailModel is itself Serializable, so serializing an entry carries the
         * parsed detail with it. The field is null until set.
         */
        private HuodongIndexDetailModel detailModel;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public long getCreate() {
            return create;
        }

        public void setCreate(long create) {
            this.create = create;
        }

        public int getFunction_id() {
            return function_id;
        }

        public void setFunction_id(int function_id) {
            this.function_id = function_id;
        }

        public String getParameter() {
            return parameter;
        }

        public void setParameter(String parameter) {
            this.parameter = parameter;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public HuodongIndexDetailModel getDetailModel() {
            return detailModel;
        }

        public void setDetailModel(HuodongIndexDetailModel detailModel) {
            this.detailModel = detailModel;
        }
    }
}
