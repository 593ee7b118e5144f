/*
 * Base for download jobs run by a priority executor. Tasks order by priority, higher first, then
 * by sequence number, lower first, and two tasks are equal when their download URLs match;
 * subclasses supply run.
 */
package com.lorvelix.network.box.oss.download;

public abstract class BasePriorityTask implements Comparable<BasePriorityTask>, Runnable{
    public static final int PRIORITY_DEFAULT = 1;
    public static final int PRIORITY_HIGH = 2;
    public static final int PRIORITY_IMMEDIATELY = 3;

    protected String mDownloadUrl;
    protected int mPriority;

    protected int mSequence;

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    public void setSequence(int sequence) {
        this.mSequence = sequence;
    }

    public int getSequence() {
        return mSequence;
    }

    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    public int getPriority() {
        return mPriority;
    }

    /**
     * Priority 3 against 2 gives 2 - 3 = -1, so the priority-3 task sorts first. Equal priorities
     * with sequences 5 and 7 give -2, so the earlier sequence wins. A null other compares lower.
     */
    @Override
    public int compareTo(BasePriorityTask other) {
        if (other == null) {
            return 1;
        }
        final int mPriority = this.getPriority();
        final int otherPriority = other.getPriority();
        if (mPriority == otherPriority) {
            return this.getSequence() - other.getSequence();
        }
        return otherPriority - mPriority;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        BasePriorityTask task = (BasePriorityTask) obj;
        // equals and hashCode need a non-null download URL.
        return mDownloadUrl.equals(task.mDownloadUrl);
    }

    @Override
    public int hashCode() {
        return mDownloadUrl.hashCode();
    }


}
