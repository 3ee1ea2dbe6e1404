// Stand-in for the AMap search SDK's DriveRouteResult: the result of a driving route search (taxi cost, paths); Parcelable.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DriveRouteResult implements Parcelable {
    private float taxiCost;
    private List<DrivePath> paths = new ArrayList<DrivePath>();

    public DriveRouteResult() {
    }

    protected DriveRouteResult(Parcel in) {
        taxiCost = in.readFloat();
        paths = in.createTypedArrayList(DrivePath.CREATOR);
    }

    public float getTaxiCost() {
        return taxiCost;
    }

    public void setTaxiCost(float taxiCost) {
        this.taxiCost = taxiCost;
    }

    public List<DrivePath> getPaths() {
        return paths;
    }

    public void setPaths(List<DrivePath> paths) {
        this.paths = paths;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(taxiCost);
        dest.writeTypedList(paths);
    }

    public static final Creator<DriveRouteResult> CREATOR = new Creator<DriveRouteResult>() {
        @Override
        public DriveRouteResult createFromParcel(Parcel source) {
            return new DriveRouteResult(source);
        }

        @Override
        public DriveRouteResult[] newArray(int size) {
            return new DriveRouteResult[size];
        }
    };
}
