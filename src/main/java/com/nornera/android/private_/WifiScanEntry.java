package com.nornera.android.private_;

/**
 * A compact wrapper for a {@link ScanResult2} that can be encoded into a proto.
 */
public class WifiScanEntry {
	/**
	 * The BSSID is kept as a long from BssidCodec; getBssid decodes it back to a string.
	 */
	private long bssidKey;
	private String ssid;
	private String capabilities;
	private int level;
	private long timestamp;

	public WifiScanEntry(ScanResult2 scanResult, long scanTimestampMs) {
		// The timestamp comes from the caller, not from the scan result.
		setFromResult(scanResult, scanTimestampMs);
	}

	/**
	 * Returns a proto representation for this object.
	 *
	 * @return
	 * 		The proto
	 */
	public WifiProtos.WifiRecordProto toProto() {
		// The BSSID is decoded from the key here, so it goes through BssidCodec both ways before
		// reaching the proto.
		return WifiProtos.WifiRecordProto.newBuilder()
				.setBssid(this.getBssid())
				.setSsid(this.ssid)
				.setCapabilities(this.capabilities)
				.setLevel(this.level)
				.setTimestamp(this.timestamp)
				.build();
	}

	/**
	 * Sets the fields of this entry.
	 *
	 * @param bssid
	 * 		Encoded BSSID key
	 * @param timestamp
	 * 		When the scan result was identified.
	 */
	public void setValues(long bssid, String ssid, String capabilities, int level, long timestamp) {
		this.bssidKey = bssid;
		this.ssid = ssid;
		this.capabilities = capabilities;
		this.level = level;
		this.timestamp = timestamp;
	}

	public void setFromResult(ScanResult2 scanResult, long timestamp) {
		setValues(SortedWifiEntry.BssidCodec.encode(scanResult.getBssid()), scanResult.getSsid(),
				scanResult.getCapabilities(), scanResult.getLevel(), timestamp);
	}

	/**
	 * Returns the BSSID represented by this entry.
	 */
	public String getBssid() {
		return SortedWifiEntry.BssidCodec.decode(this.bssidKey);
	}

	public long getKey() {
		return this.bssidKey;
	}

	public String getSsid() {
		return this.ssid;
	}

	@Override
	public String toString() {
		return this.getBssid() + ": " + this.getSsid();
	}
}
