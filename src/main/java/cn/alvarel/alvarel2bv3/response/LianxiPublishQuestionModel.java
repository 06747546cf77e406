/*
 * Models an exercise's questions as a tree. This class is one question type with a tick flag and a
 * list of QuestionModel; each question may hold child QuestionModel entries and a list of
 * AnswerModel options. All three types implement Serializable without declaring a
 * serialVersionUID, so the whole tree is written recursively, and the default id changes whenever
 * fields change. LianxiQuestionInfoModel reuses QuestionModel for its lists, so a change to
 * QuestionModel's fields also changes what that model can hold.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** One question type of an exercise (type_id 1 choice, 2 true/false, others free answer) with its questions. */
public class LianxiPublishQuestionModel implements Serializable {

    private int type_id;
    /**
     * Not tied to questionList; nothing keeps this number equal to the list size, so code that
     * changes one must update the other.
     */
    private int type_number;
    private String type_name;
    /**
     * Starts false; ticking a type does not tick its questions, whose isChecked flags are set
     * separately.
     */
    private boolean isChecked;
    private List<QuestionModel> questionList;

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getType_number() {
        return type_number;
    }

    public void setType_number(int type_number) {
        this.type_number = type_number;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public List<QuestionModel> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<QuestionModel> questionList) {
        this.questionList = questionList;
    }

    /** A question (or a child question) with its answer options and child questions. */
    public static class QuestionModel implements Serializable {

        private String title;
        private String weike;
        private String knowledge;
        private String ability;
        private List<AnswerModel> answer;
        /**
         * Each child is again a QuestionModel, so the type puts no limit on depth; walking or
         * serializing the tree recurses once per level, and null here means there are no children.
         */
        private List<QuestionModel> child;
        private boolean isChecked;
        /**
         * Like isChecked, it starts false and changes only through its setter; no question's flag
         * is linked to its parent's or its type's flag.
         */
        private boolean isShow;
        private int role;
        /**
         * Starts at 0; nothing here bounds it or relates it to the size of child.
         */
        private int addQuestionCount;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getWeike() {
            return weike;
        }

        public void setWeike(String weike) {
            this.weike = weike;
        }

        public String getKnowledge() {
            return knowledge;
        }

        public void setKnowledge(String knowledge) {
            this.knowledge = knowledge;
        }

        public String getAbility() {
            return ability;
        }

        public void setAbility(String ability) {
            this.ability = ability;
        }

        public List<AnswerModel> getAnswer() {
            return answer;
        }

        public void setAnswer(List<AnswerModel> answer) {
            this.answer = answer;
        }

        public List<QuestionModel> getChild() {
            return child;
        }

        public void setChild(List<QuestionModel> child) {
            this.child = child;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public boolean isShow() {
            return isShow;
        }

        public void setIsShow(boolean isShow) {
            this.isShow = isShow;
        }

        public int getRole() {
            return role;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public int getAddQuestionCount() {
            return addQuestionCount;
        }

        public void setAddQuestionCount(int addQuestionCount) {
            this.addQuestionCount = addQuestionCount;
        }
    }

    /** An answer option: its text and whether it is a right answer (is_answer 1). */
    public static class AnswerModel implements Serializable {

        private String text;
        /**
         * An int rather than a boolean, so it can hold values other than 0 and 1; a test such as
         * is_answer == 1 counts every other value, 0 included, as not a right answer.
         */
        private int is_answer;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getIs_answer() {
            return is_answer;
        }

        public void setIs_answer(int is_answer) {
            this.is_answer = is_answer;
        }
    }
}
