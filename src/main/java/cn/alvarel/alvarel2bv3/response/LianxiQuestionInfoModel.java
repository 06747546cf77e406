package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * An exercise's questions (exercise/question_info_v3_1, the answer LianxiPublishActivity parses by hand):
 * its description and question images as published ("content", "picture": urls joined by commas) and
 * its question types, each with the questions in the shape LianxiPublishQuestionModel.QuestionModel has.
 */
public class LianxiQuestionInfoModel {

    private String content;
    private String picture;
    private List<QuestionTypeEntity> question;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public List<QuestionTypeEntity> getQuestion() {
        return question;
    }

    public void setQuestion(List<QuestionTypeEntity> question) {
        this.question = question;
    }

    /** A question type (type_id 1 choice, 2 true/false, others free answer), its number and its questions. */
    public static class QuestionTypeEntity {

        private int type_id;
        private int number;
        private String type_name;
        private List<LianxiPublishQuestionModel.QuestionModel> list;

        public int getType_id() {
            return type_id;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public List<LianxiPublishQuestionModel.QuestionModel> getList() {
            return list;
        }

        public void setList(List<LianxiPublishQuestionModel.QuestionModel> list) {
            this.list = list;
        }
    }
}
