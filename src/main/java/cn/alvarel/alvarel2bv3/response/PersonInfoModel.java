/*
 * Wrapper that nests the personal info one level down under details. details is null until set, so
 * getDetails().getName() throws NullPointerException when the details are missing, and callers
 * should check getDetails() first.
 */
package cn.alvarel.alvarel2bv3.response;

/** The teacher's personal info (school_public/personal_info). */
public class PersonInfoModel {

    private DetailsEntity details;

    public DetailsEntity getDetails() {
        return details;
    }

    public void setDetails(DetailsEntity details) {
        this.details = details;
    }

    /** Name, avatar and group (job) name. */
    public static class DetailsEntity {

        /**
         * All three values are Strings with no defaults. Any of them may be null, including the
         * avatar.
         */
        private String name;
        private String avatar;
        private String group_name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getGroup_name() {
            return group_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }
    }
}
