/*
 * Holds one job row filled by JobListingFragment.handleResponse. jobStatus starts as "1", and
 * jobCancelReason is set only for status "3".
 */
package com.bribevan.artist.model;

public class JobModel {
    public String jobId;
    public String jobNo;
    public String jobStatus="1";
    public String jobAddress;
    public String jobDate;
    public String userName;
    public String userId;

    public String jobCancelReason;
    public String jonCancelledBy;
}
