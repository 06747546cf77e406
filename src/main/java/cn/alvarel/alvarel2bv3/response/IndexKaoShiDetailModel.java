/*
 * An exam's feed detail is held as grade-wide averages per subject group and one CoursePaperEntity
 * per course. Each course paper carries its own paper_mode, so one exam can mix score papers with
 * pass/fail or A/B/C/D papers. getSortPaperMode gives callers a key to group score papers ahead of
 * level papers. Everything else is plain getter/setter data.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** An exam's feed detail: grade averages and its course papers (paper_mode 0 score, 1 pass/fail, 2 A/B/C/D). */
public class IndexKaoShiDetailModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized exam details readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private String type_name;
    private String name;
    private String object;
    /**
     * Entries are told apart by id (1-3), not by position, so look an average up by its id.
     */
    private List<AllCourseGradeAvgScoreEntity> all_course_grade_avg_score;
    /**
     * Each course paper sets its own mode, unlike the single top-level mode of the quiz model.
     */
    private List<CoursePaperEntity> course_paper;

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public List<AllCourseGradeAvgScoreEntity> getAll_course_grade_avg_score() {
        return all_course_grade_avg_score;
    }

    public void setAll_course_grade_avg_score(List<AllCourseGradeAvgScoreEntity> all_course_grade_avg_score) {
        this.all_course_grade_avg_score = all_course_grade_avg_score;
    }

    public List<CoursePaperEntity> getCourse_paper() {
        return course_paper;
    }

    public void setCourse_paper(List<CoursePaperEntity> course_paper) {
        this.course_paper = course_paper;
    }

    /** A grade average: id 1 arts, 2 science, 3 art/sports. */
    public static class AllCourseGradeAvgScoreEntity implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * A primitive int, so a missing id reads as 0, outside 1-3.
         */
        private int id;
        /**
         * The average is a string, shown as given.
         */
        private String score;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }

    /** A course paper: name, average score (score papers) or the count per level (grade papers). */
    public static class CoursePaperEntity implements Serializable {
        private static final long serialVersionUID = 1L;

        private String name;
        private String avg_score;
        private int paper_mode;
        /**
         * Named total_num here but total_number in the quiz model; use each name as it stands.
         */
        private int total_num;
        private List<DescribeEntity> describe;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvg_score() {
            return avg_score;
        }

        public void setAvg_score(String avg_score) {
            this.avg_score = avg_score;
        }

        public int getPaper_mode() {
            return paper_mode;
        }

        public void setPaper_mode(int paper_mode) {
            this.paper_mode = paper_mode;
        }

        public int getTotal_num() {
            return total_num;
        }

        public void setTotal_num(int total_num) {
            this.total_num = total_num;
        }

        public List<DescribeEntity> getDescribe() {
            return describe;
        }

        public void setDescribe(List<DescribeEntity> describe) {
            this.describe = describe;
        }

        /** Sort key: score papers first, then pass/fail and A/B/C/D papers. */
        public int getSortPaperMode() {
            // paper_mode 0 gives 0, and 1 or 2 give 1; any other value, such as 3, also gives 0
            // and sorts with the score papers. Sorting modes [2, 0, 1] ascending by this key with
            // the stable Collections.sort gives 0, then 2 and 1 in their original order.
            return paper_mode == 1 || paper_mode == 2 ? 1 : 0;
        }

        /** A level and how many students reached it. */
        public static class DescribeEntity implements Serializable {
            private static final long serialVersionUID = 1L;

            private String name;
            /**
             * A primitive int count per level; a missing num reads as 0.
             */
            private int num;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getNum() {
                return num;
            }

            public void setNum(int num) {
                this.num = num;
            }
        }
    }
}
