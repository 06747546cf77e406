/*
 * Holds the list of relations. Only the inner entity implements Serializable, so a single relation
 * can be stored or passed on its own, while the outer model cannot be serialized as a whole.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** The schools (relations) the cloud account belongs to. */
public class RelationModel {

    /**
     * The relations of the account. This list is null until set.
     */
    private List<RelationListEntity> list;

    public List<RelationListEntity> getList() {
        return list;
    }

    public void setList(List<RelationListEntity> list) {
        this.list = list;
    }

    /** One relation: the school and the user id there; school_token is filled in after the school login. */
    public static class RelationListEntity implements Serializable {
        /**
         * A fixed version id lets stored or passed relation objects still be read after compatible
         * changes to the class.
         */
        private static final long serialVersionUID = 1L;

        /**
         * user_id is the account's id at this school. It is an int, so it defaults to 0.
         */
        private int user_id;
        private String name;
        private String school_code;
        private String school_name;
        /**
         * Stays null until the school login fills it in, so code that reads it must handle the
         * case where no login has happened yet.
         */
        private String school_token;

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

        public String getSchool_token() {
            return school_token;
        }

        public void setSchool_token(String school_token) {
            this.school_token = school_token;
        }
    }
}
