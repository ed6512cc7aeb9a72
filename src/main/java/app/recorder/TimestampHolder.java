/*
 * Mutable holder for a timestamp that can be shared and updated in place. lastTimestamp starts at
 * -1.
 */
package app.recorder;

public class TimestampHolder {
    public long timestamp;
    public long lastTimestamp=-1;

    public TimestampHolder(long timestamp){
        this.timestamp=timestamp;
    }
    public long getTimestamp() {
        return this.timestamp;
    }
    public void setTimestamp(long timestamp){
        this.timestamp=timestamp;
    }

}
