package com.galleto.android.dbmodel;

import java.util.Comparator;

/**
 * job history table rows: a recently used job and where it was used. Maps directly to job_history
 * table columns; dist is not stored and is set by the caller from the current position.
 */
public final class HistoryJob {
    private int id;
    private int jobId;
    private double lat;
    private double lon;
    private double dist;

    // Orders jobs by dist, nearest first.
    public static final Comparator<HistoryJob> COMPARE_BY_DIST = new Comparator<HistoryJob>() {
        // Double.compare orders NaN after every number and -0.0 before 0.0. The sort uses dist as
        // it stands, so setDist has to come first.
        public int compare(HistoryJob one, HistoryJob other) {
            return Double.compare(one.dist, other.dist);
        }
    };

    public HistoryJob(int id, int jobId, double lat, double lon, double dist) {
        this.id = id;
        this.jobId = jobId;
        this.lat = lat;
        this.lon = lon;
        this.dist = dist;
    }

    public int getJobId() {
        return jobId;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public void setDist(double dist) {
        this.dist = dist;
    }
}
