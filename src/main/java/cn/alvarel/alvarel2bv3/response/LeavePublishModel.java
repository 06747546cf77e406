/*
 * Carries a leave-request draft between screens as a Parcelable. writeToParcel flattens the seven
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order. The times are epoch milliseconds, and the approver is kept as both an id and a
 * display name.
 */
package cn.alvarel.alvarel2bv3.response;

import android.os.Parcel;
import android.os.Parcelable;

/** A leave request being written or edited: times in ms, reason, phone and the approver; passed as a Parcelable "model" extra. */
public class LeavePublishModel implements Parcelable {

    private String id;
    /**
     * Milliseconds; nothing here checks that endTime comes after startTime.
     */
    private long startTime;
    private long endTime;
    private String leaveReason;
    private String phoneNumber;
    private String shenHeRenId;
    private String shenHeRenName;

    public LeavePublishModel() {
    }

    /**
     * The reads must match writeToParcel field for field. Swapping two string reads, for example,
     * would quietly put the phone number into the reason.
     */
    protected LeavePublishModel(Parcel in) {
        id = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        leaveReason = in.readString();
        phoneNumber = in.readString();
        shenHeRenId = in.readString();
        shenHeRenName = in.readString();
    }

    /**
     * Android finds this public static field by name to rebuild the object, and without it reading
     * the Parcelable fails.
     */
    public static final Creator<LeavePublishModel> CREATOR = new Creator<LeavePublishModel>() {
        @Override
        public LeavePublishModel createFromParcel(Parcel in) {
            return new LeavePublishModel(in);
        }

        @Override
        public LeavePublishModel[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new LeavePublishModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getLeaveReason() {
        return leaveReason;
    }

    public void setLeaveReason(String leaveReason) {
        this.leaveReason = leaveReason;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getShenHeRenId() {
        return shenHeRenId;
    }

    public void setShenHeRenId(String shenHeRenId) {
        this.shenHeRenId = shenHeRenId;
    }

    public String getShenHeRenName() {
        return shenHeRenName;
    }

    public void setShenHeRenName(String shenHeRenName) {
        this.shenHeRenName = shenHeRenName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout, so a new field must be added at the same position in
        // the Parcel constructor.
        dest.writeString(id);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(leaveReason);
        dest.writeString(phoneNumber);
        dest.writeString(shenHeRenId);
        dest.writeString(shenHeRenName);
    }
}
