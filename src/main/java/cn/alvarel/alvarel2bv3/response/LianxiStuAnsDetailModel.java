/*
 * Holds one student's answer as a list of objective parts and one subjective part. ObjectiveEntity
 * keeps question numbers as DetailsEntity objects and errors as ErrorEntity. SubjectEntity keeps
 * its numbers as one comma-separated string, plus errors, answer images and correction images.
 * Every question number is a String here, and the two ErrorEntity classes, like AnswerEntity and
 * CorrectEntity, are separate types with the same fields, so values move between them only by
 * copying.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/** A student's answer to an exercise (28/exercise/student_answer): objective numbers with errors, and the subjective part. */
public class LianxiStuAnsDetailModel {

    /**
     * A list, so an answer can hold several objective parts; null until set.
     */
    private List<ObjectiveEntity> objective;
    /**
     * A single object rather than a list; null when no subjective part was set.
     */
    private SubjectEntity subject;

    public List<ObjectiveEntity> getObjective() {
        return objective;
    }

    public void setObjective(List<ObjectiveEntity> objective) {
        this.objective = objective;
    }

    public SubjectEntity getSubject() {
        return subject;
    }

    public void setSubject(SubjectEntity subject) {
        this.subject = subject;
    }

    /** An objective part: its question numbers and the wrong ones with colours. */
    public static class ObjectiveEntity {

        private List<DetailsEntity> details;
        /**
         * Nothing here checks that each error number also appears in details; matching them is a
         * String comparison, so "5" and "05" count as different.
         */
        private List<ErrorEntity> error;

        public List<DetailsEntity> getDetails() {
            return details;
        }

        public void setDetails(List<DetailsEntity> details) {
            this.details = details;
        }

        public List<ErrorEntity> getError() {
            return error;
        }

        public void setError(List<ErrorEntity> error) {
            this.error = error;
        }

        /** A question number. */
        public static class DetailsEntity {

            /**
             * A String, unlike the int numbers in LianxiPiyueModel; comparing with those needs
             * Integer.parseInt, which throws NumberFormatException on text that is not a number.
             */
            private String number;

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }
        }

        /** A wrong question: number and colour. */
        public static class ErrorEntity {

            private String number;
            private int color;

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public int getColor() {
                return color;
            }

            public void setColor(int color) {
                this.color = color;
            }
        }
    }

    /** The subjective part: numbers as "5,6,7", errors, answer and correction images. */
    public static class SubjectEntity {

        /**
         * One string, unlike the DetailsEntity list of the objective part: details.split(",") on
         * "5,6,7" yields "5", "6" and "7", and on a null value that call throws
         * NullPointerException.
         */
        private String details;
        private List<ErrorEntity> error;
        private List<AnswerEntity> answer;
        /**
         * answer and correct share a shape only; nothing here pairs an answer image with a
         * correction image by index, and their sizes may differ.
         */
        private List<CorrectEntity> correct;

        public String getDetails() {
            return details;
        }

        public void setDetails(String details) {
            this.details = details;
        }

        public List<ErrorEntity> getError() {
            return error;
        }

        public void setError(List<ErrorEntity> error) {
            this.error = error;
        }

        public List<AnswerEntity> getAnswer() {
            return answer;
        }

        public void setAnswer(List<AnswerEntity> answer) {
            this.answer = answer;
        }

        public List<CorrectEntity> getCorrect() {
            return correct;
        }

        public void setCorrect(List<CorrectEntity> correct) {
            this.correct = correct;
        }

        /** A wrong question: number and colour. */
        public static class ErrorEntity {

            private String number;
            private int color;

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public int getColor() {
                return color;
            }

            public void setColor(int color) {
                this.color = color;
            }
        }

        /** An answer image: the original and the annotated (postil) one. */
        public static class AnswerEntity {

            /**
             * Both fields are plain strings, and either may be null; nothing here falls back from
             * postil to original.
             */
            private String original;
            private String postil;

            public String getOriginal() {
                return original;
            }

            public void setOriginal(String original) {
                this.original = original;
            }

            public String getPostil() {
                return postil;
            }

            public void setPostil(String postil) {
                this.postil = postil;
            }
        }

        /** A correction image: the original and the annotated (postil) one. */
        public static class CorrectEntity {

            private String original;
            private String postil;

            public String getOriginal() {
                return original;
            }

            public void setOriginal(String original) {
                this.original = original;
            }

            public String getPostil() {
                return postil;
            }

            public void setPostil(String postil) {
                this.postil = postil;
            }
        }
    }
}
