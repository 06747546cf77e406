/*
 * Holds one page of a feed: a last_id plus a list of entries, each with a teacher name, avatar,
 * sex, module name, creation value, function id, parameter string and detail string. An entry can
 * also hold a XiaoNeiIndexDetailsModel, which has no @Expose, so a Gson instance built to require
 * exposure skips it and it stays null until setDetailsModel. The entries are Serializable, but the
 * page class itself is not.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class XiaoNeiIndexModel {


    /**
     * Stays 0 when parsing finds no value.
     */
    @Expose
    private int last_id;
    @Expose
    private List<XiaoNeiListEntity> list;

    public void setLast_id(int last_id) {
        this.last_id = last_id;
    }

    public void setList(List<XiaoNeiListEntity> list) {
        this.list = list;
    }

    public int getLast_id() {
        return last_id;
    }

    public List<XiaoNeiListEntity> getList() {
        return list;
    }

    /**
     * Serializable, so an entry can be passed whole in an Intent or Bundle; the fixed
     * serialVersionUID of 1 keeps that stable.
     */
    public static class XiaoNeiListEntity implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        private int id;
        @Expose
        private String teacher_name;
        @Expose
        private String avatar;
        @Expose
        private int sex;
        @Expose
        private String module_name;
        /**
         * Held as a long, so values above 2147483647 fit without overflow.
         */
        @Expose
        private long create;
        @Expose
        private int function_id;
        @Expose
        private String parameter;
        /**
         * The raw detail string; nothing in this class keeps it in step with detailsModel.
         */
        @Expose
        private String detail;
        /**
         * Its type also implements Serializable, so serializing an entry writes this object too;
         * changing it to a non-serializable type would make that fail.
         */
        private XiaoNeiIndexDetailsModel detailsModel;

        public XiaoNeiIndexDetailsModel getDetailsModel() {
            return detailsModel;
        }

        public void setDetailsModel(XiaoNeiIndexDetailsModel detailsModel) {
            this.detailsModel = detailsModel;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setModule_name(String module_name) {
            this.module_name = module_name;
        }

        public void setCreate(long create) {
            this.create = create;
        }

        public void setFunction_id(int function_id) {
            this.function_id = function_id;
        }

        public void setParameter(String parameter) {
            this.parameter = parameter;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public int getId() {
            return id;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getSex() {
            return sex;
        }

        public String getModule_name() {
            return module_name;
        }

        public long getCreate() {
            return create;
        }

        public int getFunction_id() {
            return function_id;
        }

        public String getParameter() {
            return parameter;
        }

        public String getDetail() {
            return detail;
        }
    }


}
