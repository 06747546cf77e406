/*
 * Flat, mutable row record for a sectioned grid. The constructor sets thirteen of the fourteen
 * fields in one call, and setters can change any field later. A row is either a header (isHeader
 * true) or an item, and sectionFirstPos stores an index named for the first position of the row's
 * section, which nothing here checks. Being Serializable lets a whole list of rows be written out,
 * so every field type must stay serializable.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;

/** One row of the management grid: a section header or a menu item with the group, grade, course and class it belongs to; cached. */
public class ManagerMenuModel implements Serializable {

    private int type;
    private String name;
    /**
     * Accessors for this flag are isHeader() and setIsHeader(), not getIsHeader().
     */
    private boolean isHeader;
    /**
     * Position index supplied by whoever builds the rows. Nothing here keeps it consistent with
     * the row's real position in a list.
     */
    private int sectionFirstPos;
    private String parameter;
    private int groupId;
    private int gradeId;
    /**
     * The field name keeps the spelling gradle_name, and its getter and setter follow that
     * spelling.
     */
    private String gradle_name;
    private String course_name;
    private String url;
    private String groupName;
    private String class_name;
    private int courseId;
    /**
     * Only field the constructor does not set, so it stays 0 until setNumber is called.
     */
    private int number;

    /**
     * Arguments are assigned in the order the fields are declared, leaving out number. Several
     * arguments share a type (groupId, gradeId and courseId are ints, and seven are Strings), so
     * passing two of them in swapped order still compiles and silently stores wrong values. For
     * example, a call that passes (…, 5, …, 3) for groupId and gradeId in reverse order gives a
     * row with groupId 3.
     */
    public ManagerMenuModel(int type, String name, boolean isHeader, int sectionFirstPos, String parameter, int groupId,
                            int gradeId, String gradle_name, String course_name, String url, String groupName,
                            String class_name, int courseId) {
        this.type = type;
        this.name = name;
        this.isHeader = isHeader;
        this.sectionFirstPos = sectionFirstPos;
        this.parameter = parameter;
        this.groupId = groupId;
        this.gradeId = gradeId;
        this.gradle_name = gradle_name;
        this.course_name = course_name;
        this.url = url;
        this.groupName = groupName;
        this.class_name = class_name;
        this.courseId = courseId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public int getSectionFirstPos() {
        return sectionFirstPos;
    }

    public void setSectionFirstPos(int sectionFirstPos) {
        this.sectionFirstPos = sectionFirstPos;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradle_name() {
        return gradle_name;
    }

    public void setGradle_name(String gradle_name) {
        this.gradle_name = gradle_name;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
