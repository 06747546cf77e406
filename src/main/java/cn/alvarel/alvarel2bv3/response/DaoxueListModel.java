package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The guiding lessons (导学案) of a class and course (guiding_new/guiding/list). */
public class DaoxueListModel {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /**
     * A guiding lesson: its curricula id, title, status ("1" = set to the class, which has its
     * questions and answer statistics; otherwise a library lesson) and is_toa.
     */
    public static class ListEntity {

        private String id;
        private String title;
        private String status;
        private String is_toa;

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

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getIs_toa() {
            return is_toa;
        }

        public void setIs_toa(String is_toa) {
            this.is_toa = is_toa;
        }
    }
}
