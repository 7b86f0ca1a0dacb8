/*
 * Recycles scan-result holders through a lock-guarded singly linked free list of at most 20
 * instances. obtain reuses the list head or allocates a new instance and fills it with a private
 * copy of the scan record; recycle clears the fields and pushes the instance back, or leaves it
 * for garbage collection when the list is full.
 */
package app.keys;

import java.util.Arrays;

public class PooledScanResult {
    /**
     * Links free instances in the pool; null while an instance is in use.
     */
    public PooledScanResult next;
    private static final int MAX_POOL_SIZE = 20;
    private static final Object poolLock = new Object();
    private static PooledScanResult pool;
    private static int poolSize;
    private String address;
    private int rssi;
    private byte[] scanRecord;
    private long timestampMillis;
    /**
     * Set by recycle even when the pool is full, so a second recycle call does nothing.
     */
    private boolean inPool;

    private PooledScanResult() {
    }

    public static PooledScanResult obtain(String address, int rssi, byte[] scanRecord, long timestampMillis) {
        PooledScanResult result;
        synchronized (poolLock) {
            if (pool != null) {
                result = pool;
                pool = result.next;
                result.next = null;
                result.inPool = false;
                poolSize--;
            } else {
                result = new PooledScanResult();
            }
        }
        result.address = address;
        result.rssi = rssi;
        // Copied so later changes to the caller's array do not affect this result; a null array
        // throws here.
        result.scanRecord = Arrays.copyOf(scanRecord, scanRecord.length);
        result.timestampMillis = timestampMillis;
        return result;
    }

    public String getAddress() {
        return this.address;
    }

    public int getRssi() {
        return this.rssi;
    }

    public long getTimestampMillis() {
        return this.timestampMillis;
    }

    public byte[] getScanRecord() {
        return Arrays.copyOf(this.scanRecord, this.scanRecord.length);
    }

    public boolean isInPool() {
        return this.inPool;
    }

    public void recycle() {
        synchronized (poolLock) {
            if (!this.inPool) {
                this.address = null;
                this.rssi = 0;
                this.scanRecord = null;
                this.timestampMillis = 0;
                this.inPool = true;
                if (poolSize < 20) {
                    this.next = pool;
                    pool = this;
                    poolSize++;
                }
            }
        }
    }
}
