// Stand-in for the AMap search SDK's WalkRouteResult: the result of a walking route search (its paths); Parcelable.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the paths are kept here; the AMap result also gives the start and target points and the
 * query that produced it.
 */
public class WalkRouteResult implements Parcelable {
    private List<WalkPath> paths = new ArrayList<WalkPath>();

    public WalkRouteResult() {
    }

    protected WalkRouteResult(Parcel in) {
        paths = in.createTypedArrayList(WalkPath.CREATOR);
    }

    public List<WalkPath> getPaths() {
        return paths;
    }

    public void setPaths(List<WalkPath> paths) {
        this.paths = paths;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(paths);
    }

    public static final Creator<WalkRouteResult> CREATOR = new Creator<WalkRouteResult>() {
        @Override
        public WalkRouteResult createFromParcel(Parcel source) {
            return new WalkRouteResult(source);
        }

        @Override
        public WalkRouteResult[] newArray(int size) {
            return new WalkRouteResult[size];
        }
    };
}
