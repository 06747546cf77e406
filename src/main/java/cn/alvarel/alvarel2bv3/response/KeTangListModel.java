/*
 * Holds a class's lessons as a list of entries with plain getters and setters. Only the entry type
 * is Serializable, so a single lesson can be serialized on its own but the wrapper cannot.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** A class's list of classroom lessons. */
public class KeTangListModel {

    /**
     * Null until setList is called, so callers must check it before iterating.
     */
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** A lesson: id, title, number of questions, creation time (seconds) and uuid (set for lessons recorded by the uuke client). */
    public static class ListEntity implements Serializable {
        private static final long serialVersionUID = 1L;

        private int lesson_id;
        /**
         * May be null for lessons not recorded by the uuke client, so check it before use.
         */
        private String uuid;
        private String title;
        private int question_count;
        /**
         * A long holding seconds, so multiply by 1000 before using Java's millisecond APIs; for
         * example, 1600000000 becomes 1600000000000.
         */
        private long create_time;

        public int getLesson_id() {
            return lesson_id;
        }

        public void setLesson_id(int lesson_id) {
            this.lesson_id = lesson_id;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getQuestion_count() {
            return question_count;
        }

        public void setQuestion_count(int question_count) {
            this.question_count = question_count;
        }

        public long getCreate_time() {
            return create_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }
    }
}
