/*
 * Decodes BLE advertisement bytes into a beacon sighting and tracks how fresh it is. parse
 * searches the record for a 26-byte block and passes it to parseAt, which extracts the UUID,
 * major, minor, tx power and an optional battery byte. updateFrom merges a newer sighting into
 * this one, and periodic updateVisibility calls age it through missCount. getKey and isSameBeacon
 * identify a beacon by its uuid, major and minor triple.
 */
package com.cyrevik.androidsdk;

import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.util.UUID;

class Beacon implements Comparable {
    protected static final byte[] iBeaconPrefix = new byte[]{(byte) 76, (byte) 0, (byte) 2, (byte) 21};
    int battery;
    int major;
    int minor;
    String uuid;
    int rssi;
    boolean active;
    long lastSeen;
    int txPower;
    /**
     * Starts at -1, is reset to 0 on a fresh sighting and counts up to 4 while stale;
     * BeaconSelector rejects values above 3.
     */
    public int missCount;
    private int range;

    protected Beacon(String uuid, int major, int minor, int txPower, int battery) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.battery = battery;
        this.active = true;
        this.missCount = -1;
        this.lastSeen = System.currentTimeMillis();
    }

    public static Beacon parse(byte[] scanRecord, int rssi) {
        int position = 0;
        // Checks at most two AD structures for a 26-byte block whose byte at offset 4 is 2
        for (int counter = 0; counter < 2; counter++) {
            if (position >= scanRecord.length) {
                break;
            }
            // Other lengths skip the whole structure, so a length byte of 2 at position 0 moves
            // position to 3.
            if (scanRecord[position] != (byte) 26) {
                position += (scanRecord[position] & 255) + 1;
            } else if (matchesPrefix(scanRecord, position + 4, new byte[]{2})) {
                Beacon beacon = parseAt(scanRecord, position);
                if (beacon != null) {
                    beacon.rssi = rssi;
                    return beacon;
                }
            }
        }
        return null;
    }

    private static String uuidFromBytes(byte[] bytes) {
        LongBuffer longBuffer = ByteBuffer.wrap(bytes).asLongBuffer();
        return new UUID(longBuffer.get(0), longBuffer.get(1)).toString();
    }

    private static boolean matchesPrefix(byte[] data, int offset, byte[] prefix) {
        boolean matches = false;
        if (prefix.length <= data.length - offset) {
            for (int i = 0; i < prefix.length; i++) {
                if (data[offset + i] != prefix[i]) {
                    return false;
                }
            }
            matches = true;
        }
        return matches;
    }

    private static Beacon parseAt(byte[] data, int offset) {
        // offset is the length byte, and every byte up to offset+26 is read without further
        // checks.
        if (offset < 0 || offset + 26 >= data.length) {
            return null;
        }
        // The UUID bytes run from offset+6 to offset+21, and uuidFromBytes reads them as two
        // big-endian longs.
        byte[] uuidBytes = new byte[16];
        System.arraycopy(data, offset + 6, uuidBytes, 0, uuidBytes.length);
        String parsedUuid = uuidFromBytes(uuidBytes);
        if (parsedUuid == null) {
            return null;
        }
        // Masking avoids sign extension, so bytes 0x01 and 0x02 give (1 << 8) | 2 = 258.
        int major = ((data[offset + 22] & 255) << 8) | (data[offset + 23] & 255);
        int minor = ((data[offset + 24] & 255) << 8) | (data[offset + 25] & 255);
        if (major < 0 || major >= 65536 || minor < 0 || minor >= 65536) {
            return null;
        }
        byte txPower = data[offset + 26];
        // Battery falls back to 0 unless 56 bytes exist from offset.
        byte battery = offset + 55 < data.length ? data[offset + 55] : 0;
        Beacon beacon = new Beacon(parsedUuid, major, minor, (int) txPower, (int) battery);
        return beacon;
    }

    protected int getMajor() {
        return this.major;
    }

    /**
     * Returns 1 only when this beacon is strictly stronger and the other was seen less than 3000
     * ms later, e.g. -60 against -70 seen 1000 ms apart. Every other case gives -1, and it never
     * returns 0.
     */
    public int compareRssi(Beacon beacon) {
        boolean seenRecently = true;
        boolean hasBetterSignal = beacon.rssi < this.rssi;
        if (beacon.lastSeen - this.lastSeen >= 3000) {
            seenRecently = false;
        }
        return (!hasBetterSignal || !seenRecently) ? -1 : 1;
    }

    public void setRange(int range) {
        this.range = range;
    }

    protected int getMinor() {
        return this.minor;
    }

    protected boolean isSameBeacon(Beacon beacon) {
        return this.minor == beacon.minor && this.major == beacon.major && this.uuid.equals(beacon.getUuid());
    }

    public int getRssi() {
        return this.rssi;
    }

    /**
     * Weights the old value by 0.7 and the new by 0.3, truncating toward zero: -61 and -80 give
     * -66.7, stored as -66. Battery and range come from the newer sighting, and the beacon becomes
     * active.
     */
    public void updateFrom(Beacon other) {
        // Smooths the signal strength over successive sightings
        this.rssi = (int) ((((double) this.rssi) * 0.7d) + (0.3d * ((double) other.rssi)));
        this.battery = other.battery;
        this.lastSeen = System.currentTimeMillis();
        this.range = other.getRange();
        if (!this.active) {
            this.active = true;
        }
    }

    @Override
    public int compareTo(Object o2) {
        return compareRssi((Beacon) o2);
    }

    protected long getLastSeen() {
        return this.lastSeen;
    }

    protected String getUuid() {
        return this.uuid;
    }

    public String getKey() {
        return this.uuid.toString() + "," + this.major + "," + this.minor;
    }

    public int getRange() {
        return this.range;
    }

    /**
     * Returns 1 when a sighting within the last 10000 ms follows a nonzero missCount, including
     * the initial -1. Returns 2 on the stale call that moves missCount from 3 to 4, and 0
     * otherwise. missCount then stays at 4 until lastSeen is refreshed, so 2 is reported only
     * once.
     */
    public int updateVisibility() {
        int wentInactive = 0;
        if (System.currentTimeMillis() - this.lastSeen < 10000) {
            if (this.missCount != 0) {
                this.missCount = 0;
                return 1;
            }
        } else if (this.missCount <= 3) {
            this.missCount++;
            if (this.missCount > 3) {
                wentInactive = 2;
            }
        }
        return wentInactive;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Beacon{");
        sb.append("uuid=").append(this.uuid);
        sb.append(", major=").append(this.major);
        sb.append(", minor=").append(this.minor);
        sb.append(", txPower=").append(this.txPower);
        sb.append(", rssi=").append(this.rssi);
        sb.append(", lastSeen=").append(this.lastSeen);
        sb.append('}');
        return sb.toString();
    }
}
