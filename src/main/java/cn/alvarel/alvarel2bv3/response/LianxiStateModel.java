/*
 * Holds one page of exercises: last_id and a list of ListEntity rows. Each row carries publisher
 * fields, a created value as a long, start and end times as Strings, and DetailsEntity name-count
 * pairs. Nothing here pages, parses or sums; rows are read as given.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** A page of exercises of a class or grade (28/exercise/list_app_tob); last_id is the paging cursor. */
public class LianxiStateModel {

    /**
     * Defaults to 0 when never set, which cannot be told apart from a real value of 0.
     */
    private int last_id;
    private List<ListEntity> list;

    public int getLast_id() {
        return last_id;
    }

    public void setLast_id(int last_id) {
        this.last_id = last_id;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** One exercise with its publisher, time span (numeric strings, s) and state counts. */
    public static class ListEntity {

        private int exercise_id;
        private int status;
        private String teacher_name;
        private int sex;
        private String avatar;
        /**
         * A long, while start_time and end_time are Strings, so comparing created with them needs
         * conversion first.
         */
        private long created;
        private String content;
        private String object;
        /**
         * To use these as numbers, parse them: with start "3600" and end "7200",
         * Long.parseLong(end) - Long.parseLong(start) gives 3600 seconds; a null or non-numeric
         * value makes parseLong throw.
         */
        private String start_time;
        private String end_time;
        /**
         * Null until set; the entries are independent, so nothing here makes their counts add up
         * to any class total.
         */
        private List<DetailsEntity> details;

        public int getExercise_id() {
            return exercise_id;
        }

        public void setExercise_id(int exercise_id) {
            this.exercise_id = exercise_id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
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

        public long getCreated() {
            return created;
        }

        public void setCreated(long created) {
            this.created = created;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getObject() {
            return object;
        }

        public void setObject(String object) {
            this.object = object;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public List<DetailsEntity> getDetails() {
            return details;
        }

        public void setDetails(List<DetailsEntity> details) {
            this.details = details;
        }

        /** A state and its number of students. */
        public static class DetailsEntity {

            /**
             * Same shape as LianxiBanjiListModel.StateModel but a separate type with an implicit
             * no-argument constructor, so moving entries from one to the other means copying name
             * and count.
             */
            private String name;
            private int count;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }
        }
    }
}
