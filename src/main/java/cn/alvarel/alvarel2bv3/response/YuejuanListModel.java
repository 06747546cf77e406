/*
 * Wraps the list of exam papers under marking, each a plain record of id, name and sheet count
 * with getters and setters.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** The exam papers being marked for a grade and course (marking_new/exam_paper_list). */
public class YuejuanListModel {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /** A paper: id, name and the number of answer sheets. */
    public static class ListEntity {

        private String exam_paper_id;
        private String exam_paper_name;
        /**
         * A String rather than an int, so showing it needs no conversion but summing or comparing
         * does: Integer.parseInt("42") gives 42, while comparing as text ranks "9" above "10".
         */
        private String count;

        public String getExam_paper_id() {
            return exam_paper_id;
        }

        public void setExam_paper_id(String exam_paper_id) {
            this.exam_paper_id = exam_paper_id;
        }

        public String getExam_paper_name() {
            return exam_paper_name;
        }

        public void setExam_paper_name(String exam_paper_name) {
            this.exam_paper_name = exam_paper_name;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }
}
