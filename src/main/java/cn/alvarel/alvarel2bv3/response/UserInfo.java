/*
 * Models the signed-in teacher as three nested Serializable levels: the school-level record, its
 * details, and the list of groups inside the details. Each level declares a fixed
 * serialVersionUID, so a cached copy written by Java serialization can be read back as long as the
 * classes stay compatible. The classes hold data only, with getters and setters and one toString
 * on the outer level.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** The signed-in teacher's info in the current school (school_public/my_info), cached in the preferences. */
public class UserInfo implements Serializable {
    /**
     * Fixed at 1, so adding or removing fields does not by itself make an earlier cached copy
     * unreadable; added fields come back as their defaults and removed ones are skipped.
     */
    private static final long serialVersionUID = 1L;

    private int user_id;
    private String school_code;
    private String school_name;
    private String preview_url;
    /**
     * Serialized together with this object, so every object reachable from it must be Serializable
     * too.
     */
    private DetailsEntity details;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getSchool_code() {
        return school_code;
    }

    public void setSchool_code(String school_code) {
        this.school_code = school_code;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public DetailsEntity getDetails() {
        return details;
    }

    public void setDetails(DetailsEntity details) {
        this.details = details;
    }

    @Override
    public String toString() {
        // details is printed through DetailsEntity's toString, which that class does not override,
        // so it shows as the class name and a hash rather than its fields.
        return "UserInfo{" +
                "user_id=" + user_id +
                ", school_code=" + school_code +
                ", school_name=" + school_name +
                ", preview_url=" + preview_url +
                ", details=" + details +
                "}";
    }

    /** The teacher's own details and the groups (roles) they belong to. */
    public static class DetailsEntity implements Serializable {
        private static final long serialVersionUID = 1L;

        private String name;
        private int sex;
        private String avatar;
        private List<GroupEntity> group;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public List<GroupEntity> getGroup() {
            return group;
        }

        public void setGroup(List<GroupEntity> group) {
            this.group = group;
        }

        /** A group (role) of the teacher; detail holds the group's scope, e.g. its classes. */
        public static class GroupEntity implements Serializable {
            private static final long serialVersionUID = 1L;

            private int group_id;
            private String group_name;
            /**
             * Declared as Object, so its runtime type is whatever was put in. Writing the whole
             * UserInfo throws NotSerializableException if that value is not Serializable.
             */
            private Object detail;

            public int getGroup_id() {
                return group_id;
            }

            public void setGroup_id(int group_id) {
                this.group_id = group_id;
            }

            public String getGroup_name() {
                return group_name;
            }

            public void setGroup_name(String group_name) {
                this.group_name = group_name;
            }

            public Object getDetail() {
                return detail;
            }

            public void setDetail(Object detail) {
                this.detail = detail;
            }
        }
    }
}
