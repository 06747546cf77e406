/*
 * Holds one decoded marking-statistics answer: grade and course ids and names at the top, then one
 * BanJiListEntity per class, each with its count text and a list of StateModel cells. None of the
 * types parses, checks or derives anything. Every accessor reads or replaces a field, and setters
 * keep the reference they are given rather than a copy. Absent numbers stay 0 and absent strings
 * and lists stay null, except stateLists, which starts as an empty list.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.ArrayList;
import java.util.List;

/** Marking statistics of an exercise (28/exercise/marking_statistic): grade and course, and per class a "marked/..." count string. */
public class LianxiBanjiListModel {

    private int grade_statistic;
    private int need_correct;
    private int grade_id;
    private String grade_name;
    private int course_id;
    private String course_name;
    /**
     * Null until set; getList hands back this same list, so adding to it changes the model.
     */
    private List<BanJiListEntity> list;

    public int getGrade_statistic() {
        return grade_statistic;
    }

    public void setGrade_statistic(int grade_statistic) {
        this.grade_statistic = grade_statistic;
    }

    public int getNeed_correct() {
        return need_correct;
    }

    public void setNeed_correct(int need_correct) {
        this.need_correct = need_correct;
    }

    public int getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(int grade_id) {
        this.grade_id = grade_id;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public List<BanJiListEntity> getList() {
        return list;
    }

    public void setList(List<BanJiListEntity> list) {
        this.list = list;
    }

    /** One class: its counts as slashed text and the state cells built from them. */
    public static class BanJiListEntity {

        private int class_id;
        private String class_name;
        /**
         * Kept as raw text; nothing in this class splits it, so turning it into StateModel cells
         * is up to the caller.
         */
        private String count;
        /**
         * Starts empty rather than null, so cells can be added straight away; setStateLists
         * replaces the list, and passing null there brings back the null case.
         */
        private List<StateModel> stateLists = new ArrayList<StateModel>();

        public int getClass_id() {
            return class_id;
        }

        public void setClass_id(int class_id) {
            this.class_id = class_id;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public List<StateModel> getStateLists() {
            return stateLists;
        }

        public void setStateLists(List<StateModel> stateLists) {
            this.stateLists = stateLists;
        }
    }

    /** One state cell: a state name ("已批阅", "未提交", ...) and its number of students. */
    public static class StateModel {

        private String name;
        private int count;

        /**
         * As the only constructor it removes the implicit no-argument one, so every StateModel has
         * to be created with both a name and a count.
         */
        public StateModel(String name, int count) {
            this.name = name;
            this.count = count;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
