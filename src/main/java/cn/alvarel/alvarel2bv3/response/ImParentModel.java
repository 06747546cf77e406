/*
 * A class group for the IM parent list is held with its student rows and its UI state. The
 * class-level isChecked and isExpand flags, the per-student isChecked flags and jihuoCount are
 * separate fields. Nothing here derives one from another, so code that toggles a student's jihuo
 * or check state must update jihuoCount or the class flag itself.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.ArrayList;

/** A class group of the IM parent list with its students, their bound (jihuo) count and check/expand state. */
public class ImParentModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps the serialized group readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String classId;
    private String className;
    private String classType;
    /**
     * The class check flag is independent of each ParentModel's isChecked; select-all behaviour
     * must set both.
     */
    private boolean isChecked;
    private boolean isExpand;
    private int jihuoCount;
    /**
     * A concrete ArrayList, which is Serializable, so the whole group with its students can be
     * serialized. It is null until set.
     */
    private ArrayList<ParentModel> parentModels;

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

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setIsExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public int getJihuoCount() {
        return jihuoCount;
    }

    public void setJihuoCount(int jihuoCount) {
        this.jihuoCount = jihuoCount;
    }

    public ArrayList<ParentModel> getParentModels() {
        return parentModels;
    }

    public void setParentModels(ArrayList<ParentModel> parentModels) {
        this.parentModels = parentModels;
    }

    /** A student of the class (whose parents are messaged): id, name, sex, avatar, whether a parent is bound, check state. */
    public static class ParentModel implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id;
        private String name;
        /**
         * sex is a String here, while the feed entries use an int.
         */
        private String sex;
        /**
         * The field and its accessors keep the spelling avartar, so callers use getAvartar and
         * setAvartar.
         */
        private String avartar;
        /**
         * Per-student bound state; jihuoCount on the group should match the number of true values
         * here, but is not computed from them.
         */
        private boolean jihuo;
        private boolean isChecked;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getAvartar() {
            return avartar;
        }

        public void setAvartar(String avartar) {
            this.avartar = avartar;
        }

        public boolean isJihuo() {
            return jihuo;
        }

        public void setJihuo(boolean jihuo) {
            this.jihuo = jihuo;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }
    }
}
