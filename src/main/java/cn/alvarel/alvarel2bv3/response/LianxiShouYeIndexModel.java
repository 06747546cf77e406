package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;

/** Holder of the exercise detail shown in a home-feed entry. */
public class LianxiShouYeIndexModel {

    /** The "detail" of an exercise feed entry: status, content, time span (s) and target classes; cached with the feed. */
    public static class LianxiDetailsModel implements Serializable {

        private int status;
        private String content;
        private long start_time;
        private long end_time;
        private String object;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getStart_time() {
            return start_time;
        }

        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public String getObject() {
            return object;
        }

        public void setObject(String object) {
            this.object = object;
        }
    }
}
