/*
 * Holds a list of teachers, each with ids, a name, a first letter, sex, an avatar, a nested list
 * of groups, two cached strings and a checked flag. Equality is value-based at both levels:
 * TeacherEntity compares by user_id alone, and GroupEntity by id, name and type. As a result,
 * HashSet and List.contains treat a teacher or group with the same key as already present. Both
 * nested types implement Serializable, while the holder does not.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** The school's teachers for the contacts (IM), each with the groups it belongs to. */
public class TeacherModel {

    private List<TeacherEntity> list;

    public List<TeacherEntity> getList() {
        return list;
    }

    public void setList(List<TeacherEntity> list) {
        this.list = list;
    }

    /** A teacher. groupIdStr/groupNameStr are the comma-joined groups as cached locally. Equal when the user ids are. */
    public static class TeacherEntity implements Serializable {

        /**
         * user_id alone decides equals and hashCode, so changing it while the entity sits in a
         * HashSet or serves as a HashMap key strands the entry under its old hash.
         */
        private int user_id;
        private int teacher_id;
        private String name;
        private String first_letter;
        private int sex;
        private String avatar;
        private List<GroupEntity> group;
        /**
         * groupIdStr and groupNameStr are not derived from group here; they are set separately and
         * can disagree with it.
         */
        private String groupIdStr;
        private String groupNameStr;
        /**
         * isChecked stays out of equals and hashCode, so toggling it never changes a teacher's
         * place in a set.
         */
        private boolean isChecked;

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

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

        public String getFirst_letter() {
            return first_letter;
        }

        public void setFirst_letter(String first_letter) {
            this.first_letter = first_letter;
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

        public String getGroupIdStr() {
            return groupIdStr;
        }

        public void setGroupIdStr(String groupIdStr) {
            this.groupIdStr = groupIdStr;
        }

        public String getGroupNameStr() {
            return groupNameStr;
        }

        public void setGroupNameStr(String groupNameStr) {
            this.groupNameStr = groupNameStr;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // The getClass check above makes this cast safe and means a subclass instance never
            // equals a TeacherEntity. Two teachers with user_id 7 are equal even if their names or
            // groups differ, so a HashSet keeps whichever was added first.
            return user_id == ((TeacherEntity) o).user_id;
        }

        @Override
        public int hashCode() {
            // Returning user_id itself keeps hashCode consistent with equals, since equal ids
            // always give equal hashes.
            return user_id;
        }

        /** A teacher group: id, name and type. Equal when id, name and type are, so the groups shared by teachers are kept once. */
        public static class GroupEntity implements Serializable {

            private String id;
            private String name;
            private int type;
            private boolean isChecked;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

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

            public boolean isChecked() {
                return isChecked;
            }

            public void setIsChecked(boolean isChecked) {
                this.isChecked = isChecked;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                GroupEntity that = (GroupEntity) o;
                // id and name are compared null-safely, with two nulls counting as equal.
                // isChecked is left out, so selecting a group does not make it unequal to the same
                // group held by another teacher.
                return type == that.type
                        && (id == null ? that.id == null : id.equals(that.id))
                        && (name == null ? that.name == null : name.equals(that.name));
            }

            @Override
            public int hashCode() {
                // Combines the same three fields as equals with the multiplier 31, counting null
                // as 0. For example, id "a" (hash 97), name null and type 1 give 97, then 31*97+0
                // = 3007, then 31*3007+1 = 93218.
                int result = id != null ? id.hashCode() : 0;
                result = 31 * result + (name != null ? name.hashCode() : 0);
                result = 31 * result + type;
                return result;
            }
        }
    }
}
