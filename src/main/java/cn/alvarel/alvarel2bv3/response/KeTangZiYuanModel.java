package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The resources of a lesson's course standards (lesson_new/resource_list). */
public class KeTangZiYuanModel {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** A resource: storage key, file type (video, pdf, word, excel, ppt, audio, picture, swf; mp4 for recordings), title, date and uuid. */
    public static class ListEntity {

        private String key;
        private String uuid;
        private String file_type;
        private String title;
        private String date;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getFile_type() {
            return file_type;
        }

        public void setFile_type(String file_type) {
            this.file_type = file_type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
