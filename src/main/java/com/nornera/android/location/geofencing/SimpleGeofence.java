/*
 * Holds one immutable circular geofence: its centre, radius, expiry time, poll rates, transition
 * bitmasks, delays and monitored retail ids. Instances are made through Builder, read back from
 * the database helper, or rebuilt from a Parcel. toGoogleGeofence turns one into a Play Services
 * Geofence, working out the remaining lifetime from the stored expiry time. isExpired and
 * toGoogleGeofence both compare expirationDate with SystemClock.elapsedRealtime. equals and
 * hashCode cover every field, including the retail id list.
 */
package com.nornera.android.location.geofencing;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class SimpleGeofence implements Parcelable
{

	@VisibleForTesting
	static final int defaultPollInterval = (int) TimeUnit.MINUTES.toMillis(5);

	@VisibleForTesting
	static final int defaultExpiryWindow = (int) TimeUnit.MINUTES.toMillis(5);

	public final int type;
	public final String geofenceId;
	public final double latitude;
	public final double longitude;
	public final double radius;
	/**
	 * This is a point on the SystemClock.elapsedRealtime timeline, not a wall-clock time, because
	 * that is the clock it is compared with.
	 */
	public final long expirationDate;
	public final long inPollRate;
	public final long outPollRate;
	public final int triggeringTransitionTypes;
	public final int initialTriggerTransitions;
	public final int monitoredTransitions;
	public final List<String> monitoredRetailIds;
	public final String category;
	public final boolean trackTransition;
	public final String registerTransitionUrl;
	public final int loiteringDelay;
	public final int responsivenessDelay;

	SimpleGeofence(int type, String category, String geofenceId, double latitude, double longitude, double radius, long expirationDate, long inPollRate, long outPollRate, int triggeringTransitionTypes, int initialTriggerTransitions, int monitoredTransitions, boolean trackTransition, String registerTransitionUrl, List<String> monitoredRetailIds, int loiteringDelay, int responsivenessDelay)
	{
		this.type = type;
		this.category = category;
		this.geofenceId = geofenceId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.expirationDate = expirationDate;
		this.inPollRate = inPollRate;
		this.outPollRate = outPollRate;
		this.triggeringTransitionTypes = triggeringTransitionTypes;
		this.initialTriggerTransitions = initialTriggerTransitions;
		this.monitoredTransitions = monitoredTransitions;
		// A null list is replaced by an empty one, so toString, equals and hashCode can always
		// call methods on monitoredRetailIds.
		this.monitoredRetailIds = monitoredRetailIds != null ? monitoredRetailIds : new ArrayList<String>();
		this.trackTransition = trackTransition;
		this.registerTransitionUrl = registerTransitionUrl;
		this.loiteringDelay = loiteringDelay;
		this.responsivenessDelay = responsivenessDelay;
	}

	boolean isExpired()
	{
		// The check is strict, so a geofence whose expirationDate equals the current elapsed time
		// is not yet expired.
		return SystemClock.elapsedRealtime() > expirationDate;
	}

	public Geofence toGoogleGeofence()
	{
		// The expiration duration is the time left: with expirationDate 600000 and elapsedRealtime
		// 450000 the Play Services geofence lasts 150000 ms.
		return new Geofence.Builder()
				.setRequestId(geofenceId)
				.setTransitionTypes(triggeringTransitionTypes)
				.setCircularRegion(latitude, longitude, (float) radius)
				.setLoiteringDelay(loiteringDelay)
				.setExpirationDuration(expirationDate - SystemClock.elapsedRealtime())
				.setNotificationResponsiveness(responsivenessDelay)
				.build();
	}

	/**
	 * Returns a random type 4 UUID string, for example 36 characters with hyphens.
	 */
	static String generateRequestId()
	{
		return UUID.randomUUID().toString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(this.type);
		dest.writeString(this.category);
		dest.writeString(this.geofenceId);
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
		dest.writeDouble(this.radius);
		dest.writeLong(this.expirationDate);
		dest.writeLong(this.inPollRate);
		dest.writeLong(this.outPollRate);
		dest.writeInt(this.triggeringTransitionTypes);
		dest.writeInt(this.monitoredTransitions);
		dest.writeInt(this.initialTriggerTransitions);
		// The boolean is written as 1 or 0, and the reader treats any nonzero int as true.
		dest.writeInt(this.trackTransition ? 1 : 0);
		dest.writeString(this.registerTransitionUrl);
		dest.writeStringList(this.monitoredRetailIds);
		dest.writeInt(this.loiteringDelay);
		dest.writeInt(this.responsivenessDelay);
	}

	private SimpleGeofence(Parcel in)
	{
		this.type = in.readInt();
		this.category = in.readString();
		this.geofenceId = in.readString();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
		this.radius = in.readDouble();
		this.expirationDate = in.readLong();
		this.inPollRate = in.readLong();
		this.outPollRate = in.readLong();
		this.triggeringTransitionTypes = in.readInt();
		this.monitoredTransitions = in.readInt();
		this.initialTriggerTransitions = in.readInt();
		this.trackTransition = in.readInt() !=0;
		this.registerTransitionUrl = in.readString();
		// readStringList fills an existing list, so an empty ArrayList is created first.
		this.monitoredRetailIds = new ArrayList<>();
		in.readStringList(this.monitoredRetailIds);
		this.loiteringDelay = in.readInt();
		this.responsivenessDelay = in.readInt();
	}

	public static final Creator<SimpleGeofence> CREATOR = new Creator<SimpleGeofence>()
	{
		@Override
		public SimpleGeofence createFromParcel(Parcel source)
		{
			return new SimpleGeofence(source);
		}

		@Override
		public SimpleGeofence[] newArray(int size)
		{
			return new SimpleGeofence[size];
		}
	};

	@Override
	public String toString()
	{
		return "SimpleGeofence{" +
				"type=" + (type == 2 ? "Macro" : "Micro") +
				(category != null ? ", category='" + category + '\'' : "") +
				", latitude=" + latitude +
				", longitude=" + longitude +
				", radius=" + radius +
				", expirationDate=" + expirationDate +
				", inPollRate=" + inPollRate +
				", outPollRate=" + outPollRate +
				", triggeringTransitionTypes=" + triggeringTransitionTypes +
				", initialTriggerTransitions=" + initialTriggerTransitions +
				", monitoredTransitions=" + monitoredTransitions +
				(!monitoredRetailIds.isEmpty() ? ", monitoredRetailIds=" + monitoredRetailIds : "") +
				", trackTransition=" + trackTransition +
				(registerTransitionUrl != null ? ", registerTransitionUrl=" + registerTransitionUrl : "") +
				", loiteringDelay=" + loiteringDelay +
				", responsivenessDelay=" + responsivenessDelay +
				'}';
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SimpleGeofence that = (SimpleGeofence) o;

		if (type != that.type) return false;
		if (Double.compare(that.latitude, latitude) != 0) return false;
		if (Double.compare(that.longitude, longitude) != 0) return false;
		if (Double.compare(that.radius, radius) != 0) return false;
		if (expirationDate != that.expirationDate) return false;
		if (inPollRate != that.inPollRate) return false;
		if (outPollRate != that.outPollRate) return false;
		if (triggeringTransitionTypes != that.triggeringTransitionTypes) return false;
		if (initialTriggerTransitions != that.initialTriggerTransitions) return false;
		if (monitoredTransitions != that.monitoredTransitions) return false;
		if (trackTransition != that.trackTransition) return false;
		if (loiteringDelay != that.loiteringDelay) return false;
		if (responsivenessDelay != that.responsivenessDelay) return false;
		if (category != null ? !category.equals(that.category) : that.category != null) return false;
		// geofenceId must be non-null, because it is dereferenced here and in hashCode with no
		// null check.
		if (!geofenceId.equals(that.geofenceId)) return false;
		return monitoredRetailIds.equals(that.monitoredRetailIds);
	}

	@Override
	public int hashCode()
	{
		int result;
		long temp;
		result = type;
		result = 31 * result + (category != null ? category.hashCode() : 0);
		result = 31 * result + geofenceId.hashCode();
		temp = Double.doubleToLongBits(latitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(radius);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (int) (expirationDate ^ (expirationDate >>> 32));
		result = 31 * result + (int) (inPollRate ^ (inPollRate >>> 32));
		result = 31 * result + (int) (outPollRate ^ (outPollRate >>> 32));
		result = 31 * result + triggeringTransitionTypes;
		result = 31 * result + initialTriggerTransitions;
		result = 31 * result + monitoredTransitions;
		result = 31 * result + monitoredRetailIds.hashCode();
		result = 31 * result + (trackTransition ? 1 : 0);
		result = 31 * result + loiteringDelay;
		result = 31 * result + responsivenessDelay;
		return result;
	}

	/**
	 * Fields are boxed so an unset value stays null; build unboxes every numeric and boolean
	 * field, so leaving any of them unset makes build throw NullPointerException.
	 */
	public static class Builder
	{
		public Integer type;
		public String category;
		public String geofenceId;
		public Double latitude;
		public Double longitude;
		public Double radius;
		public Long expirationDate;
		public Long inPollRate;
		public Long outPollRate;
		public Integer triggeringTransitionTypes;
		public Integer monitoredTransitions;
		public Integer initialTriggerTransitions;
		/**
		 * Unlike the boxed fields, this may stay null; the constructor replaces null with an empty
		 * list.
		 */
		public List<String> monitoredRetailIds;
		public Boolean trackTransition;
		public String registerTransitionUrl;
		public Integer loiteringDelay;
		public Integer responsivenessDelay;

		public Builder setType(int type)
		{
			this.type = type;
			return this;
		}

		public Builder setCategory(String category)
		{
			this.category = category;
			return this;
		}

		public Builder setGeofenceId(String geofenceId)
		{
			this.geofenceId = geofenceId;
			return this;
		}

		public Builder setLatitude(double latitude)
		{
			this.latitude = latitude;
			return this;
		}

		public Builder setLongitude(double longitude)
		{
			this.longitude = longitude;
			return this;
		}

		public Builder setRadius(double radius)
		{
			this.radius = radius;
			return this;
		}

		public Builder setExpirationDate(long expirationDate)
		{
			this.expirationDate = expirationDate;
			return this;
		}

		public Builder setInPollRate(long inPollRate)
		{
			this.inPollRate = inPollRate;
			return this;
		}

		public Builder setOutPollRate(long outPollRate)
		{
			this.outPollRate = outPollRate;
			return this;
		}

		public Builder setTriggeringTransitionTypes(int triggeringTransitionTypes)
		{
			this.triggeringTransitionTypes = triggeringTransitionTypes;
			return this;
		}

		public Builder setMonitoredTransitions(int monitoredTransitions)
		{
			this.monitoredTransitions = monitoredTransitions;
			return this;
		}

		public Builder setInitialTriggerTransitions(int initialTriggerTransitions)
		{
			this.initialTriggerTransitions = initialTriggerTransitions;
			return this;
		}

		public Builder setMonitoredRetailIds(List<String> monitoredRetailIds)
		{
			this.monitoredRetailIds = monitoredRetailIds;
			return this;
		}

		public Builder setTrackTransition(boolean trackTransition)
		{
			this.trackTransition = trackTransition;
			return this;
		}

		public Builder setRegisterTransitionUrl(String registerTransitionUrl)
		{
			this.registerTransitionUrl = registerTransitionUrl;
			return this;
		}

		public Builder setLoiteringDelay(int loiteringDelay)
		{
			this.loiteringDelay = loiteringDelay;
			return this;
		}

		public Builder setResponsivenessDelay(int responsivenessDelay)
		{
			this.responsivenessDelay = responsivenessDelay;
			return this;
		}

		public SimpleGeofence build()
		{
			// Arguments follow the constructor's order, where initialTriggerTransitions comes
			// before monitoredTransitions, which differs from the field order above.
			return new SimpleGeofence(
					type,
					category,
					geofenceId,
					latitude,
					longitude,
					radius,
					expirationDate,
					inPollRate,
					outPollRate,
					triggeringTransitionTypes,
					initialTriggerTransitions,
					monitoredTransitions,
					trackTransition,
					registerTransitionUrl,
					monitoredRetailIds,
					loiteringDelay,
					responsivenessDelay);
		}
	}
}
