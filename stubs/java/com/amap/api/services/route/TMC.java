// Stand-in for the AMap search SDK's TMC: the traffic state of one stretch of a driving step (Parcelable data holder).
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class TMC implements Parcelable {
    private int distance;
    private String status = "";
    private List<LatLonPoint> polyline = new ArrayList<LatLonPoint>();

    public TMC() {
    }

    protected TMC(Parcel in) {
        distance = in.readInt();
        status = in.readString();
        polyline = in.createTypedArrayList(LatLonPoint.CREATOR);
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    public void setPolyline(List<LatLonPoint> polyline) {
        this.polyline = polyline;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(distance);
        dest.writeString(status);
        dest.writeTypedList(polyline);
    }

    public static final Creator<TMC> CREATOR = new Creator<TMC>() {
        @Override
        public TMC createFromParcel(Parcel source) {
            return new TMC(source);
        }

        @Override
        public TMC[] newArray(int size) {
            return new TMC[size];
        }
    };
}
