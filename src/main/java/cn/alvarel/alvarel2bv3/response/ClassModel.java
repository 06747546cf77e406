/*
 * Row of the IM parent list, which is either a class or a section header, told apart only by
 * classType. All three fields are strings, so the type codes compare as text ("1", not 1).
 */
package cn.alvarel.alvarel2bv3.response;

/** A class for the IM parent list: id, name and type ("1" administrative, "2" moving class, "3" section header). */
public class ClassModel {

    private String classId;
    private String className;
    private String classType;

    /**
     * The empty constructor is for parsers that fill the fields afterwards; the three-argument one
     * builds a row directly in code.
     */
    public ClassModel() {
    }

    public ClassModel(String classId, String className, String classType) {
        this.classId = classId;
        this.className = className;
        this.classType = classType;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }
}
