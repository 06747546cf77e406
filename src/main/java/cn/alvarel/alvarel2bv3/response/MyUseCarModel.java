/*
 * Parcelable model. The constructor that reads a Parcel and writeToParcel must handle the six
 * fields in one shared order: id, type, goTime, backTime, remark, mobile. Adding or moving a field
 * therefore needs the same change in both places, or every value after it is read into the wrong
 * field. CREATOR is the static hook Android uses to rebuild instances and arrays from a Parcel.
 */
package cn.alvarel.alvarel2bv3.response;

import android.os.Parcel;
import android.os.Parcelable;

/** A car request being written or edited: trip type (1 go, 2 return, 3 both), times in ms, remark and phone; passed as a Parcelable "model" extra. */
public class MyUseCarModel implements Parcelable {

    private String id;
    private int type;
    /**
     * Times are long milliseconds. Both default to 0 when unset, so a return time of 0 on a type 1
     * trip means no time was given, not a real time.
     */
    private long goTime;
    private long backTime;
    private String remark;
    private String mobile;

    public MyUseCarModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A String written as null is read back as
     * null.
     */
    protected MyUseCarModel(Parcel in) {
        id = in.readString();
        type = in.readInt();
        goTime = in.readLong();
        backTime = in.readLong();
        remark = in.readString();
        mobile = in.readString();
    }

    /**
     * The field must be public static final and named CREATOR, because Android finds it by that
     * name when it unparcels the "model" extra.
     */
    public static final Creator<MyUseCarModel> CREATOR = new Creator<MyUseCarModel>() {
        @Override
        public MyUseCarModel createFromParcel(Parcel in) {
            return new MyUseCarModel(in);
        }

        @Override
        public MyUseCarModel[] newArray(int size) {
            return new MyUseCarModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getGoTime() {
        return goTime;
    }

    public void setGoTime(long goTime) {
        this.goTime = goTime;
    }

    public long getBackTime() {
        return backTime;
    }

    public void setBackTime(long backTime) {
        this.backTime = backTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reading constructor: id, type, goTime, backTime, remark,
        // mobile.
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeLong(goTime);
        dest.writeLong(backTime);
        dest.writeString(remark);
        dest.writeString(mobile);
    }
}
