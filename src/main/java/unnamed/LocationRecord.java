/*
 * Holds one saved location entry. A title, an address and a timestamp are mapped to columns of
 * table "c" through annotations, and an AMapLocation object is kept alongside them. The getters
 * and setters read and write the fields directly, with no checks or conversion.
 */
package unnamed;

import com.amap.api.location.AMapLocation;

@DbTable(name = "c")
public class LocationRecord {
    /**
     * Title and address share column type 6, while the timestamp uses type 5.
     */
    @DbColumn(name = "a2", type = 6)
    public String title;
    @DbColumn(name = "a4", type = 6)
    public String address;
    /**
     * Unlike the other three fields, this one carries no column annotation.
     */
    public AMapLocation location;
    @DbColumn(name = "a3", type = 5)
    public long timestamp;

    public final AMapLocation getLocation() {
        return this.location;
    }

    /**
     * Stored exactly as given; the unit of the long is not checked here.
     */
    public final void setTimestamp(long j) {
        this.timestamp = j;
    }

    public final void setLocation(AMapLocation aMapLocation) {
        this.location = aMapLocation;
    }

    public final void setAddress(String str) {
        this.address = str;
    }

    public final String getAddress() {
        return this.address;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final String getTitle() {
        return this.title;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }
}
