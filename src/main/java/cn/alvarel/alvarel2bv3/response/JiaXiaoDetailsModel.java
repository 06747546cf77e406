/*
 * Holds one notice's details for display. The notice text and publisher fields sit at the top
 * level, with nested lists of attachments, comments and unread students grouped by class. The
 * outer class is not Serializable, but every nested entity type is, so a single attachment,
 * comment, unread class or student can be serialized on its own while the whole model cannot.
 * AttachmentEntity is also the attachment type of JiaXiaoPublishModel, so its shape is shared by
 * both the details and the publish draft.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** A notice's details: its attachments and who has not read it, by class. */
public class JiaXiaoDetailsModel {

    /**
     * Null until set. Each entry is a JiaXiaoDetailsModel.AttachmentEntity, the same type
     * JiaXiaoPublishModel keeps for an edited notice, so changing its fields affects both models.
     */
    private List<AttachmentEntity> attachment;
    /**
     * A single object rather than a list; the per-class grouping lives inside it as class_list,
     * which may itself be null.
     */
    private UnreadEntity unread;
    /** The notice's text, its publisher (name, sex 0 girl, avatar), time (s) and targets as text. */
    private String content;
    private String teacher_name;
    private int sex;
    private String avatar;
    /**
     * A long holding seconds, so pass create * 1000 to Java's millisecond date APIs; for example,
     * 1500000000 s becomes 1500000000000 ms.
     */
    private long create;
    /**
     * Plain text describing the targets, not a list of ids; nothing here parses it.
     */
    private String object;
    /** 0 administrative classes, 1 moving (layered) classes, as sent when the notice was published. */
    private int class_type;
    /**
     * Null until set, and kept in whatever order it was filled, since the class never sorts it.
     */
    private List<CommentEntity> comment;

    public List<AttachmentEntity> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<AttachmentEntity> attachment) {
        this.attachment = attachment;
    }

    public UnreadEntity getUnread() {
        return unread;
    }

    public void setUnread(UnreadEntity unread) {
        this.unread = unread;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public long getCreate() {
        return create;
    }

    public void setCreate(long create) {
        this.create = create;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public int getClass_type() {
        return class_type;
    }

    public void setClass_type(int class_type) {
        this.class_type = class_type;
    }

    public List<CommentEntity> getComment() {
        return comment;
    }

    public void setComment(List<CommentEntity> comment) {
        this.comment = comment;
    }

    /** A comment on the notice: who wrote it (name, sex 0 girl, avatar), its text and time (s). */
    public static class CommentEntity implements Serializable {
        /**
         * Fixed at 1 and never changed here; if fields are added while it stays the same, older
         * serialized forms still load and the new fields take their defaults.
         */
        private static final long serialVersionUID = 1L;

        private String name;
        private int sex;
        private String avatar;
        private String content;
        /**
         * Seconds, like the parent's create, so the same multiplication by 1000 is needed before
         * using millisecond APIs.
         */
        private long create;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getCreate() {
            return create;
        }

        public void setCreate(long create) {
            this.create = create;
        }
    }

    /** An attachment already on the server: address (storage key), file type and size. */
    public static class AttachmentEntity implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * A storage key rather than a full link, so a caller must combine it with a base address
         * before fetching the file.
         */
        private String address;
        private String ftype;
        /**
         * Held as a String, so any size arithmetic needs parsing first, and parsing throws
         * NumberFormatException on text that is not a number.
         */
        private String fsize;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getFtype() {
            return ftype;
        }

        public void setFtype(String ftype) {
            this.ftype = ftype;
        }

        public String getFsize() {
            return fsize;
        }

        public void setFsize(String fsize) {
            this.fsize = fsize;
        }
    }

    /** The readers who have not read the notice, by class. */
    public static class UnreadEntity implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Null until set. Each ClassListEntity names one class and lists that class's unread
         * students.
         */
        private List<ClassListEntity> class_list;

        public List<ClassListEntity> getClass_list() {
            return class_list;
        }

        public void setClass_list(List<ClassListEntity> class_list) {
            this.class_list = class_list;
        }

        /** A class and its students who have not read the notice. */
        public static class ClassListEntity implements Serializable {
            private static final long serialVersionUID = 1L;

            private String class_name;
            /**
             * Null until set; an empty list would mean the class appears with no unread students.
             */
            private List<ListEntity> list;

            public String getClass_name() {
                return class_name;
            }

            public void setClass_name(String class_name) {
                this.class_name = class_name;
            }

            public List<ListEntity> getList() {
                return list;
            }

            public void setList(List<ListEntity> list) {
                this.list = list;
            }

            /** A student: name, sequence number, sex (0 girl) and avatar. */
            public static class ListEntity implements Serializable {
                private static final long serialVersionUID = 1L;

                private String student_name;
                /**
                 * Stored as given; nothing here ties the order of the list to this number, so sort
                 * by it if that order is needed.
                 */
                private int sequence_no;
                private int sex;
                private String avatar;

                public String getStudent_name() {
                    return student_name;
                }

                public void setStudent_name(String student_name) {
                    this.student_name = student_name;
                }

                public int getSequence_no() {
                    return sequence_no;
                }

                public void setSequence_no(int sequence_no) {
                    this.sequence_no = sequence_no;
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
            }
        }
    }
}
