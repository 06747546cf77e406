/*
 * Holds one page of activity records plus three counters and a cursor. count, finish and recommend
 * are int totals, last_id is the cursor value, and list holds the entries of this page. Every
 * number defaults to 0 and list to null when unset, and the holder is not Serializable.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** A page of a student's practical activities (record/activity) with totals; last_id -1 means no more pages. */
public class StuFileActivityModel {

    private int count;
    private int finish;
    private int recommend;
    /**
     * last_id is an int, so a 0 from an unset field cannot be told apart from a real value of 0.
     */
    private int last_id;
    private List<ListEntity> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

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

    /** An activity: title, kind, teacher, creation time (s) and recommended flag. */
    public static class ListEntity {

        private String title;
        private String subclass_name;
        private String teacher_name;
        /**
         * created is a long, so values beyond the int range, such as millisecond timestamps, still
         * fit; the class does no unit conversion itself.
         */
        private long created;
        /**
         * is_recommend is an int rather than a boolean, so nothing restricts it to 0 and 1 and
         * callers compare it themselves.
         */
        private int is_recommend;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubclass_name() {
            return subclass_name;
        }

        public void setSubclass_name(String subclass_name) {
            this.subclass_name = subclass_name;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }

        public long getCreated() {
            return created;
        }

        public void setCreated(long created) {
            this.created = created;
        }

        public int getIs_recommend() {
            return is_recommend;
        }

        public void setIs_recommend(int is_recommend) {
            this.is_recommend = is_recommend;
        }
    }
}
