/*
 * One big question type: a title model plus a list of question items, where each item holds a list
 * of answer options. The outer class and all three nested classes implement Serializable, and they
 * need to, because the whole object graph travels in an Intent extra. Every list put into these
 * fields must also be serializable. An item is either a top-level question or a child question,
 * and the flag and positions below tell the two apart.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** One big question type being edited: its title and its questions (passed as the "bigTypeLists" extra). */
public class QuestionAnswerModel implements Serializable {

    /**
     * Title of the type. It is null until set.
     */
    private QuestionTitleModel questionTitleModel;
    /**
     * Questions of this type, with top-level and child questions mixed in one list. The
     * isChildQuestion flag and the two positions on each item tell them apart.
     */
    private List<QuestionItemModel> questionItemModels;

    public QuestionTitleModel getQuestionTitleModel() {
        return questionTitleModel;
    }

    public void setQuestionTitleModel(QuestionTitleModel questionTitleModel) {
        this.questionTitleModel = questionTitleModel;
    }

    public List<QuestionItemModel> getQuestionItemModels() {
        return questionItemModels;
    }

    public void setQuestionItemModels(List<QuestionItemModel> questionItemModels) {
        this.questionItemModels = questionItemModels;
    }

    /** The type title: name, type id (1 choice, 2 true/false, 3/4 free), number and managed (edit) mode. */
    public static class QuestionTitleModel implements Serializable {

        private String typeName;
        /**
         * typeId is an int and defaults to 0, which none of the listed type ids uses. So a missing
         * value does not look like a real type.
         */
        private int typeId;
        /**
         * The number is kept as text, so any numeric ordering of titles needs a parse.
         */
        private String questionTitleNo;
        /**
         * Starts false. The class comment says it marks edit mode for the type.
         */
        private boolean managed;

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public int getTypeId() {
            return typeId;
        }

        public void setTypeId(int typeId) {
            this.typeId = typeId;
        }

        public String getQuestionTitleNo() {
            return questionTitleNo;
        }

        public void setQuestionTitleNo(String questionTitleNo) {
            this.questionTitleNo = questionTitleNo;
        }

        public boolean isManaged() {
            return managed;
        }

        public void setManaged(boolean managed) {
            this.managed = managed;
        }
    }

    /** A question of the type, or a child question at (groupPosition, childPosition). */
    public static class QuestionItemModel implements Serializable {

        private String title;
        private String knowledge;
        private String ability;
        /**
         * Accessors for this flag are isChecked() and setIsChecked(). The child flag follows the
         * same pattern.
         */
        private boolean isChecked;
        private boolean isChildQuestion;
        /**
         * Both positions default to 0, which is also a valid first index. A 0 therefore cannot
         * tell an unset position from the first one, and isChildQuestion is what separates a child
         * from a top-level item.
         */
        private int groupPosition;
        private int childPosition;
        /**
         * Answer options for this question. This list is null until set.
         */
        private List<XuanzeAnswerModel> answer;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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

        public boolean isChecked() {
            return isChecked;
        }

        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public boolean isChildQuestion() {
            return isChildQuestion;
        }

        public void setIsChildQuestion(boolean isChildQuestion) {
            this.isChildQuestion = isChildQuestion;
        }

        public int getGroupPosition() {
            return groupPosition;
        }

        public void setGroupPosition(int groupPosition) {
            this.groupPosition = groupPosition;
        }

        public int getChildPosition() {
            return childPosition;
        }

        public void setChildPosition(int childPosition) {
            this.childPosition = childPosition;
        }

        public List<XuanzeAnswerModel> getAnswer() {
            return answer;
        }

        public void setAnswer(List<XuanzeAnswerModel> answer) {
            this.answer = answer;
        }
    }

    /** An answer option: its text and whether it is a right answer (is_answer 1). */
    public static class XuanzeAnswerModel implements Serializable {

        private String text;
        /**
         * is_answer is an int, and only 1 marks a right answer. Nothing here limits how many
         * options in a list carry 1.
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
