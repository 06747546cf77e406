/*
 * Page of growth records plus the data needed to fetch the next page. Each entry has its student,
 * two label names, text, a picture string joined by commas and a list of attachment files. The
 * pagination block gives the id to continue from and two totals. Entries also carry expand, a
 * display flag stored on the entry itself, which the reply does not need to supply.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** A page of growth records (micro_blog_new/list_app) and its paging/totals. */
public class CzjlDetailModel {

    /**
     * Null until set. The setter stores the list it is given, so adding a page to what is already
     * loaded is up to the caller.
     */
    private List<ListEntity> list;
    private PagenationEntity pagenation;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public PagenationEntity getPagenation() {
        return pagenation;
    }

    public void setPagenation(PagenationEntity pagenation) {
        this.pagenation = pagenation;
    }

    /** A growth record: the student, label and sub-label, content, pictures (comma separated), attachments, time, source and whether it is recommended (1); expand is the UI state. */
    public static class ListEntity {

        private int id;
        private String student_name;
        /**
         * An int code. This class gives its values no meaning.
         */
        private int sex;
        private String avatar;
        private String label_name;
        private String sub_label_name;
        private String content;
        /**
         * Splitting on ',' gives each picture, so "a.jpg,b.jpg" yields two. Pictures are only this
         * string, while other files go in attachment.
         */
        private String pics;
        /**
         * Kept as text, exactly as sent; it is not parsed into a date here.
         */
        private String created;
        private String source;
        /**
         * An int, not a boolean. The class comment gives meaning only to 1, so a caller should
         * compare with 1 rather than test for non-zero.
         */
        private int recommend;
        /**
         * Null until set. Each attachment carries its own type and key, unlike the pictures in
         * pics.
         */
        private List<AttachmentEntity> attachment;
        /**
         * Display state, not server data. It is false on each new object, so a fresh page starts
         * collapsed unless something calls setExpand.
         */
        private boolean expand;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getStudent_name() {
            return student_name;
        }

        public void setStudent_name(String student_name) {
            this.student_name = student_name;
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

        public String getLabel_name() {
            return label_name;
        }

        public void setLabel_name(String label_name) {
            this.label_name = label_name;
        }

        public String getSub_label_name() {
            return sub_label_name;
        }

        public void setSub_label_name(String sub_label_name) {
            this.sub_label_name = sub_label_name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPics() {
            return pics;
        }

        public void setPics(String pics) {
            this.pics = pics;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public int getRecommend() {
            return recommend;
        }

        public void setRecommend(int recommend) {
            this.recommend = recommend;
        }

        public List<AttachmentEntity> getAttachment() {
            return attachment;
        }

        public void setAttachment(List<AttachmentEntity> attachment) {
            this.attachment = attachment;
        }

        public boolean isExpand() {
            return expand;
        }

        public void setExpand(boolean expand) {
            this.expand = expand;
        }

        /** An attachment: name, file type (word, ppt, pdf...), storage key and uuid. */
        public static class AttachmentEntity {

            private String uuid;
            private String name;
            private String file_type;
            private String key;

            public String getUuid() {
                return uuid;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getFile_type() {
                return file_type;
            }

            public void setFile_type(String file_type) {
                this.file_type = file_type;
            }

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }
        }
    }

    /** Paging: the cursor for the next page and the numbers of records shown and recommended. */
    public static class PagenationEntity {

        /**
         * Id of the last record on this page. Paging follows record ids, not page numbers, so
         * records added between requests don't shift the pages.
         */
        private int last_id;
        /**
         * Both totals come with each page alongside list, and nothing here checks them against
         * list.size().
         */
        private int show_total;
        private int recommend_total;

        public int getLast_id() {
            return last_id;
        }

        public void setLast_id(int last_id) {
            this.last_id = last_id;
        }

        public int getShow_total() {
            return show_total;
        }

        public void setShow_total(int show_total) {
            this.show_total = show_total;
        }

        public int getRecommend_total() {
            return recommend_total;
        }

        public void setRecommend_total(int recommend_total) {
            this.recommend_total = recommend_total;
        }
    }
}
