// Stand-in for the AMap search SDK's WalkStep: one step of a walking path (instruction and metres); Parcelable.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the instruction and the distance are kept here; the AMap WalkStep also carries the road,
 * orientation, duration, polyline and action.
 */
public class WalkStep implements Parcelable {
    private String instruction = "";
    private float distance;

    public WalkStep() {
    }

    protected WalkStep(Parcel in) {
        instruction = in.readString();
        distance = in.readFloat();
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(instruction);
        dest.writeFloat(distance);
    }

    public static final Creator<WalkStep> CREATOR = new Creator<WalkStep>() {
        @Override
        public WalkStep createFromParcel(Parcel source) {
            return new WalkStep(source);
        }

        @Override
        public WalkStep[] newArray(int size) {
            return new WalkStep[size];
        }
    };
}
