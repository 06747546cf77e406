/*
 * Holds a uuke-recorded lesson's summary and two file lists that share one entry type,
 * FilesTeacherEntity. Teacher files and screencasts are therefore told apart only by which list
 * holds them and by file_type. No type here is Serializable, unlike the notice models.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** A uuke-recorded lesson's basic details: summary, the teacher's files and screencasts. */
public class KetangXiyouDetModel {

    private String summary;
    private List<FilesTeacherEntity> files_teacher;
    /**
     * Reuses FilesTeacherEntity. Both lists start null and are set independently of each other.
     */
    private List<FilesTeacherEntity> screencast;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<FilesTeacherEntity> getFiles_teacher() {
        return files_teacher;
    }

    public void setFiles_teacher(List<FilesTeacherEntity> files_teacher) {
        this.files_teacher = files_teacher;
    }

    public List<FilesTeacherEntity> getScreencast() {
        return screencast;
    }

    public void setScreencast(List<FilesTeacherEntity> screencast) {
        this.screencast = screencast;
    }

    /** A file: type (screencast, image, document, audio), name, path and uuid. */
    public static class FilesTeacherEntity {

        private String uuid;
        /**
         * Free text that is never checked against the listed type names, so an unknown value
         * passes through unchanged.
         */
        private String file_type;
        private String file_name;
        /**
         * Held as given; nothing here decides whether it is a local path or a server location.
         */
        private String file_path;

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

        public String getFile_name() {
            return file_name;
        }

        public void setFile_name(String file_name) {
            this.file_name = file_name;
        }

        public String getFile_path() {
            return file_path;
        }

        public void setFile_path(String file_path) {
            this.file_path = file_path;
        }
    }
}
