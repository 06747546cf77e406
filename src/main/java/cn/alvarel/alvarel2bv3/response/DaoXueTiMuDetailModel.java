/*
 * One guided-learning lesson: an int number, a title, an introduction and a list of resources.
 * Each resource names its file by URL and by key, carries a sha1 value, and gives its kind through
 * file_type. Everything is plain data with getters and setters, and nothing is checked here.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** A guided-learning lesson: number, title, introduction and its resource files. */
public class DaoXueTiMuDetailModel {

    /**
     * 0 until set; this class puts no range on it.
     */
    private int number;
    private String title;
    private String introduce;
    /**
     * Null until set, and the setter stores the list it is given.
     */
    private List<ResourceEntity> resource;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public List<ResourceEntity> getResource() {
        return resource;
    }

    public void setResource(List<ResourceEntity> resource) {
        this.resource = resource;
    }

    /** A resource file of the lesson (file_type picture/video/audio/pdf/ppt/word...). */
    public static class ResourceEntity {

        private String title;
        /**
         * Free text compared as a string. A value outside the kinds in the class comment is not
         * rejected here.
         */
        private String file_type;
        /**
         * file_url and file_key are separate fields, and this class does not choose which one a
         * caller uses.
         */
        private String file_url;
        private String file_key;
        /**
         * Held as text, and nothing in this class computes or checks it.
         */
        private String sha1;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFile_type() {
            return file_type;
        }

        public void setFile_type(String file_type) {
            this.file_type = file_type;
        }

        public String getFile_url() {
            return file_url;
        }

        public void setFile_url(String file_url) {
            this.file_url = file_url;
        }

        public String getFile_key() {
            return file_key;
        }

        public void setFile_key(String file_key) {
            this.file_key = file_key;
        }

        public String getSha1() {
            return sha1;
        }

        public void setSha1(String sha1) {
            this.sha1 = sha1;
        }
    }
}
