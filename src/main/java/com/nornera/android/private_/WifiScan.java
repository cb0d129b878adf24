/*
 * Snapshot of one wifi scan: a timestamp plus its entries in SortedWifiEntry's natural order.
 * fromResults converts and sorts the raw results, and toProto and toString walk the entries in
 * that order.
 */
package com.nornera.android.private_;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A compact representation of a wifi scan, holding its entries sorted.
 */
public class WifiScan {
	private final long timestamp;
	private final SortedWifiEntry[] entries;

	public WifiScan(long timestamp, SortedWifiEntry[] entries) {
		this.timestamp = timestamp;
		this.entries = entries;
	}

	/**
	 * Creates a {@code WifiScan} from the results of a scan.
	 */
	public static WifiScan fromResults(List<ScanResult2> scanResults, long timestamp) {
		// An empty result list gives an empty scan, and a null list throws a NullPointerException.
		SortedWifiEntry[] entries = new SortedWifiEntry[scanResults.size()];
		int index = 0;
		for (ScanResult2 result : scanResults) {
			entries[index++] = SortedWifiEntry.fromScanResult(result);
		}
		// After sorting, entry order depends only on SortedWifiEntry's ordering, not on the order
		// the results arrived in.
		Arrays.sort(entries);
		return new WifiScan(timestamp, entries);
	}

	public ScanProtos.WifiScanProto toProto() {
		List<WifiProtos.WifiRecordProto> records = new ArrayList<>(this.entries.length);
		for (SortedWifiEntry entry : this.entries) {
			records.add(entry.toProto());
		}

		return ScanProtos.WifiScanProto.newBuilder()
						.setTimestamp(this.timestamp)
						.addAllRecords(records)
						.build();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("WifiScan with " + this.entries.length + " apps in " +
														  this.timestamp + " ms:\n");
		for (SortedWifiEntry entry : this.entries) {
			builder.append(entry.toString());
			builder.append('\n');
		}
		return builder.toString();
	}
}
