package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * The homework of a class and course (homework/list): each with its id, title, content, time, mode
 * (1 score, 2 grade, as WorkDetailActivity reads it) and the full score its score sheet is read against
 * (total, PicturePixActivity's recognizer scale).
 */
public class WorkListModel {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** One homework. */
    public static class ListEntity {

        private String id;
        private String title;
        private String content;
        private String time;
        private int mode;
        private int total;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
