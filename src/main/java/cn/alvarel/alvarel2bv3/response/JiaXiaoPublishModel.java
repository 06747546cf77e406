/*
 * Collects a notice draft across editing: text, a vote, local or uploaded images and audio,
 * attachments that are already uploaded, and the chosen targets. The model and every nested type
 * implement Serializable, so the draft can be written out as one object graph. This works only
 * while every element placed in its lists is serializable too, which
 * JiaXiaoDetailsModel.AttachmentEntity is. The vote, image and audio fields start non-null and
 * empty, while attachment and mClasses start null, so a null check is needed only for those two
 * unless a setter has replaced a field with null.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A notice (家校公告 / 校内通知) being written or edited: content, vote, images, audio clips, attachments and target classes. */
public class JiaXiaoPublishModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 unless setId is called.
     */
    private int id;
    private String content;
    private String res_hash;
    /**
     * Created eagerly, so getmVote returns null only after setmVote(null) has been called.
     */
    private VoteEntity mVote = new VoteEntity();
    /**
     * Starts empty. Each ImgEntity's type tells whether its path or its url holds the location.
     */
    private List<ImgEntity> mImgFileUrls = new ArrayList<>();
    private List<AudioEntity> mAudioFileUrls = new ArrayList<>();
    /**
     * Starts null, unlike the media lists. Its entries describe files already on the server, as
     * given by the class comment of JiaXiaoDetailsModel.AttachmentEntity.
     */
    private List<JiaXiaoDetailsModel.AttachmentEntity> attachment;
    /**
     * Starts null. Each entry carries its own checked flag, so the list can also hold targets that
     * were not chosen.
     */
    private List<PublishTargetModel> mClasses;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRes_hash() {
        return res_hash;
    }

    public void setRes_hash(String res_hash) {
        this.res_hash = res_hash;
    }

    public VoteEntity getmVote() {
        return mVote;
    }

    public void setmVote(VoteEntity mVote) {
        this.mVote = mVote;
    }

    public List<ImgEntity> getmImgFileUrls() {
        return mImgFileUrls;
    }

    public void setmImgFileUrls(List<ImgEntity> mImgFileUrls) {
        this.mImgFileUrls = mImgFileUrls;
    }

    public List<AudioEntity> getmAudioFileUrls() {
        return mAudioFileUrls;
    }

    public void setmAudioFileUrls(List<AudioEntity> mAudioFileUrls) {
        this.mAudioFileUrls = mAudioFileUrls;
    }

    public List<JiaXiaoDetailsModel.AttachmentEntity> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<JiaXiaoDetailsModel.AttachmentEntity> attachment) {
        this.attachment = attachment;
    }

    public List<PublishTargetModel> getmClasses() {
        return mClasses;
    }

    public void setmClasses(List<PublishTargetModel> mClasses) {
        this.mClasses = mClasses;
    }

    /** The vote of the notice: its options and the most options one may choose. */
    public static class VoteEntity implements Serializable {
        private static final long serialVersionUID = 1L;

        private List<VoteContentEntity> mVoteContents = new ArrayList<>();
        /**
         * Defaults to 0, and nothing here checks it against the number of options; for example, a
         * value of 5 with three options is stored as is.
         */
        private int mMaxCount;

        public List<VoteContentEntity> getmVoteContents() {
            return mVoteContents;
        }

        public void setmVoteContents(List<VoteContentEntity> mVoteContents) {
            this.mVoteContents = mVoteContents;
        }

        public int getmMaxCount() {
            return mMaxCount;
        }

        public void setmMaxCount(int mMaxCount) {
            this.mMaxCount = mMaxCount;
        }

        /** One vote option. */
        public static class VoteContentEntity implements Serializable {
            private static final long serialVersionUID = 1L;

            private String content;

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }

    /** An image of the notice: type 0 a local file (path), 1 already on the server (url). */
    public static class ImgEntity implements Serializable {
        private static final long serialVersionUID = 1L;

        private String url;
        /**
         * Kept as a String, not a number, so any arithmetic on it needs parsing first.
         */
        private String size;
        private String path;
        /**
         * 0 means read path and 1 means read url. Nothing checks that the matching field is
         * non-null, and any other value is stored as is.
         */
        private int type;

        public ImgEntity() {
        }

        /**
         * Sets all four fields in one call; for example, new ImgEntity(null, null, localPath, 0)
         * describes an image that is still only a local file.
         */
        public ImgEntity(String url, String size, String path, int type) {
            this.url = url;
            this.size = size;
            this.path = path;
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            // Concatenates all four fields. A null url, size or path prints as the word null
            // instead of throwing.
            return "ImgEntity{" +
                    "url=" + url +
                    ", size=" + size +
                    ", path=" + path +
                    ", type=" + type +
                    "}";
        }
    }

    /** An audio clip of the notice: length in seconds; type 0 a local file (path), 1 already on the server (url). */
    public static class AudioEntity implements Serializable {
        private static final long serialVersionUID = 1L;

        private int length;
        private int type;
        private String path;
        private String url;
        private String size;
        /**
         * Playback state kept alongside the clip data. It is not transient, so it is serialized
         * with the rest, and a restored draft keeps the last value it had.
         */
        private boolean playing;

        public AudioEntity() {
        }

        /**
         * Sets only length, type and path, so url and size stay null, which fits a local clip of
         * type 0; for example, new AudioEntity(12, 0, path) is a 12-second local recording.
         */
        public AudioEntity(int length, int type, String path) {
            this.length = length;
            this.type = type;
            this.path = path;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public boolean isPlaying() {
            return playing;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }
    }

    /** A class (type 1) or grade (other types) the notice can go to; xingzheng_type tells administrative from moving classes. */
    public static class PublishTargetModel implements Serializable {
        private static final long serialVersionUID = 1L;

        private int id;
        private String name;
        /**
         * 1 marks a class and any other value a grade, per the class comment; nothing here checks
         * the value.
         */
        private int type;
        /**
         * Separate from type: type says class or grade, while this field says which kind of class.
         */
        private int xingzheng_type;
        /**
         * Selection state held on the target itself, so it is serialized with the target and kept
         * with the draft.
         */
        private boolean checked;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getXingzheng_type() {
            return xingzheng_type;
        }

        public void setXingzheng_type(int xingzheng_type) {
            this.xingzheng_type = xingzheng_type;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
