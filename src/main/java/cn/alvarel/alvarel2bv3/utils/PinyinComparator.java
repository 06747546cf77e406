package cn.alvarel.alvarel2bv3.utils;

import cn.alvarel.alvarel2bv3.response.TeacherModel;

import java.util.Comparator;

/**
 * Orders teachers A to Z by their first letter (the pinyin initial of the name, already upper
 * case), with "#" and anything that is not a letter A-Z after Z, as the side bar of letters
 * expects.
 */
public class PinyinComparator implements Comparator<TeacherModel.TeacherEntity> {

    @Override
    public int compare(TeacherModel.TeacherEntity o1, TeacherModel.TeacherEntity o2) {
        String letter1 = o1.getFirst_letter();
        String letter2 = o2.getFirst_letter();
        boolean isLetter1 = isLetter(letter1);
        boolean isLetter2 = isLetter(letter2);
        if (isLetter1 && isLetter2) {
            return letter1.charAt(0) - letter2.charAt(0);
        } else if (isLetter1) {
            return -1;
        } else if (isLetter2) {
            return 1;
        }
        return 0;
    }

    private static boolean isLetter(String letter) {
        if (letter == null || letter.length() == 0) {
            return false;
        }
        char c = letter.charAt(0);
        return c >= 'A' && c <= 'Z';
    }
}
