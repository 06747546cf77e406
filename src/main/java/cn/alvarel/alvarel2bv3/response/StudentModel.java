/*
 * Holds two lists of the same StudentEntity type, list and moving_list; each student carries an
 * id, name, sex, avatar, class fields and a nested list of parents. Because both lists share one
 * type, the same code can read either. Nothing here stops the same user_id from appearing in both
 * lists, or links the two copies.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The school's students for the contacts (IM): the class students and the moving (layered) class students, with their parents. */
public class StudentModel {

    /**
     * Both lists are null until set, not empty.
     */
    private List<StudentEntity> list;
    private List<StudentEntity> moving_list;

    public List<StudentEntity> getList() {
        return list;
    }

    public void setList(List<StudentEntity> list) {
        this.list = list;
    }

    public List<StudentEntity> getMoving_list() {
        return moving_list;
    }

    public void setMoving_list(List<StudentEntity> moving_list) {
        this.moving_list = moving_list;
    }

    /** A student with class and parents. */
    public static class StudentEntity {

        /**
         * equals and hashCode are not overridden, so two StudentEntity objects with the same
         * user_id are still different keys in a HashSet or HashMap, unlike
         * TeacherModel.TeacherEntity.
         */
        private int user_id;
        private String name;
        /**
         * sex is a plain int; the class defines no codes for it and checks no range.
         */
        private int sex;
        private String avatar;
        private int class_id;
        private String class_name;
        private List<ParentListEntity> parent_list;

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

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

        public int getClass_id() {
            return class_id;
        }

        public void setClass_id(int class_id) {
            this.class_id = class_id;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public List<ParentListEntity> getParent_list() {
            return parent_list;
        }

        public void setParent_list(List<ParentListEntity> parent_list) {
            this.parent_list = parent_list;
        }

        /** A parent of the student: user id, identity, mobile; student_id is filled in locally. */
        public static class ParentListEntity {

            /**
             * user_id and student_id are both ints defaulting to 0. student_id has the same type
             * as StudentEntity.user_id, so a caller can copy the owning student's id in with
             * setStudent_id.
             */
            private int user_id;
            private int student_id;
            /**
             * identity is an int whose values the class does not define or validate.
             */
            private int identity;
            private String mobile;

            public int getUser_id() {
                return user_id;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public int getStudent_id() {
                return student_id;
            }

            public void setStudent_id(int student_id) {
                this.student_id = student_id;
            }

            public int getIdentity() {
                return identity;
            }

            public void setIdentity(int identity) {
                this.identity = identity;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }
        }
    }
}
