package com.nornera.android.private_;

/**
 * A {@link WifiScanEntry} in the order scans are sent in: by BSSID.
 */
public class SortedWifiEntry extends WifiScanEntry implements Comparable<SortedWifiEntry>
{
    public SortedWifiEntry(ScanResult2 scanResult, long scanTimestampMs)
    {
        super(scanResult, scanTimestampMs);
    }

    public static SortedWifiEntry fromScanResult(ScanResult2 scanResult)
    {
        return new SortedWifiEntry(scanResult, scanResult.hasTimestamp() ? scanResult.getTimestamp() : 0);
    }

    @Override
    public int compareTo(SortedWifiEntry other)
    {
        return Long.compare(getKey(), other.getKey());
    }

    /**
     * A BSSID "aa:bb:cc:dd:ee:ff" as the 48-bit number its six hex bytes make, and back.
     */
    public static final class BssidCodec
    {
        private BssidCodec()
        {
        }

        public static long encode(String bssid)
        {
            if (bssid == null)
            {
                return 0;
            }
            return Long.parseLong(bssid.replace(":", ""), 16);
        }

        public static String decode(long key)
        {
            StringBuilder bssid = new StringBuilder();
            for (int shift = 40; shift >= 0; shift -= 8)
            {
                if (bssid.length() > 0)
                {
                    bssid.append(':');
                }
                bssid.append(String.format("%02x", (key >> shift) & 0xff));
            }
            return bssid.toString();
        }
    }
}
