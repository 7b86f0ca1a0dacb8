package app.keys;

import java.util.Date;

/**
 * Holds the date of the last server sync.
 */

public class SyncDate {
    private Date lastServerSyncDate;

    /**
     * Sets the last server sync time in milliseconds; a value of -1 is ignored.
     */

    public void setLastServerSyncTime(long lastServerSyncTime) {
        // -1 means no sync time, and it leaves any earlier date as it was.
        if (lastServerSyncTime != -1) {
            this.lastServerSyncDate = new Date(lastServerSyncTime);
        }
    }

    /**
     * Gets the last server sync time.
     *
     * @return a copy of the last server sync date, or null if none was set
     */
    public Date getLastServerSyncDate() {
        // Returns a copy so callers cannot change the stored date.
        return (lastServerSyncDate != null) ? new Date(lastServerSyncDate.getTime()) : null;
    }

}
