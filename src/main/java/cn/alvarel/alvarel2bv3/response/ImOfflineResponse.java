/*
 * Messages kept on the server are grouped by sender. Each ListEntity identifies a sender and
 * carries that sender's RecordEntity list. All fields are plain values with no logic, so ordering,
 * de-duplication by msgid and any type-based handling happen wherever these are read.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The IM messages kept on the server (data of /message/…json): per sender, its records. */
public class ImOfflineResponse {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** A sender (sendtype 1 a teacher, else a student's parent: sid, ptype) and its records. */
    public static class ListEntity {

        /**
         * A primitive int, so a missing sendtype reads as 0. That is not 1, so the sender is then
         * taken as a parent, whose sid and ptype apply.
         */
        private int sendtype;
        private String sendid;
        private String sid;
        private int ptype;
        /**
         * Null until set; a sender with no records may come back null rather than empty.
         */
        private List<RecordEntity> record;

        public int getSendtype() {
            return sendtype;
        }

        public void setSendtype(int sendtype) {
            this.sendtype = sendtype;
        }

        public String getSendid() {
            return sendid;
        }

        public void setSendid(String sendid) {
            this.sendid = sendid;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public int getPtype() {
            return ptype;
        }

        public void setPtype(int ptype) {
            this.ptype = ptype;
        }

        public List<RecordEntity> getRecord() {
            return record;
        }

        public void setRecord(List<RecordEntity> record) {
            this.record = record;
        }

        /** A message: content (data), id, type, voice length and creation time. */
        public static class RecordEntity {

            /**
             * The id is a string, so compare msgids with equals, not ==.
             */
            private String msgid;
            private String data;
            /**
             * The message type is a primitive int whose codes are not defined here; an absent
             * value reads as 0.
             */
            private int type;
            /**
             * Read together with type; it reads 0 when absent.
             */
            private int voice_length;
            /**
             * The creation time stays a string; nothing here parses or orders it.
             */
            private String created;

            public String getMsgid() {
                return msgid;
            }

            public void setMsgid(String msgid) {
                this.msgid = msgid;
            }

            public String getData() {
                return data;
            }

            public void setData(String data) {
                this.data = data;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getVoice_length() {
                return voice_length;
            }

            public void setVoice_length(int voice_length) {
                this.voice_length = voice_length;
            }

            public String getCreated() {
                return created;
            }

            public void setCreated(String created) {
                this.created = created;
            }
        }
    }
}
