/*
 * Stand-in for the SDK's backend, which can't be had here: part of the stub server (stubs/server),
 * a plain HTTP server on 127.0.0.1 that the tests and the example's ExampleRun start.
 */
package com.nornera.android.stubserver.areas;

import com.nornera.android.private_.ApplicationsProto;
import com.nornera.android.private_.ApplicationsRequestProto;
import com.nornera.android.private_.LocationProto;
import com.nornera.android.private_.WifiProtos;
import com.nornera.android.stubserver.Area;
import com.nornera.android.stubserver.Reply;
import com.nornera.android.stubserver.Routes;
import com.nornera.android.stubserver.StubServer;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The location paths: "location" takes a LocationData proto and answers the position of the
 * access points of its Wi-Fi scan that data/location/access_points.csv knows (their average,
 * weighted by signal), or no position when it knows none; "applications" takes an
 * ApplicationsRequest proto and answers the SDK config of data/location/applications.properties
 * as an ApplicationsResponse proto.
 */
public class LocationArea implements Area
{
    @Override
    public void register(Routes routes)
    {
        routes.post("location", exchange ->
        {
            LocationProto.LocationProtoBuilder data = LocationProto.LocationProtoBuilder.parseFrom(exchange.body);
            if (data.getIdentifier().isEmpty())
            {
                return Reply.json(401, "{\"errors\":[\"auth.unauthorized#missing identifier\"]}");
            }
            return Reply.json(locate(data));
        });
        routes.post("applications", exchange ->
        {
            ApplicationsRequestProto.ApplicationsRequest.parseFrom(exchange.body);
            return Reply.bytes("application/x-protobuf", config().toByteArray());
        });
    }

    private static String locate(LocationProto.LocationProtoBuilder data) throws IOException
    {
        Map<String, double[]> known = accessPoints();
        double weights = 0;
        double latitude = 0;
        double longitude = 0;
        double accuracy = 0;
        for (WifiProtos.WifiRecordProto record : data.getWifiScan().getRecordsList())
        {
            double[] point = known.get(record.getBssid().toLowerCase(Locale.US));
            if (point != null)
            {
                double weight = Math.max(1, 100 + record.getLevel());
                latitude += point[0] * weight;
                longitude += point[1] * weight;
                accuracy += point[2] * weight;
                weights += weight;
            }
        }
        if (weights == 0)
        {
            return "{}";
        }
        return String.format(Locale.US, "{\"location\":{\"latitude\":%.6f,\"longitude\":%.6f,\"accuracy\":%.1f}}",
                latitude / weights, longitude / weights, accuracy / weights);
    }

    private static Map<String, double[]> accessPoints() throws IOException
    {
        Map<String, double[]> points = new HashMap<>();
        for (String line : Files.readAllLines(StubServer.dataFile("location/access_points.csv"), StandardCharsets.UTF_8))
        {
            if (line.isEmpty() || line.startsWith("#"))
            {
                continue;
            }
            String[] fields = line.split(",");
            points.put(fields[0].trim().toLowerCase(Locale.US), new double[] {Double.parseDouble(fields[1]),
                    Double.parseDouble(fields[2]), Double.parseDouble(fields[3])});
        }
        return points;
    }

    private static ApplicationsProto.ApplicationsResponse config() throws IOException
    {
        Properties values = new Properties();
        try (Reader reader = Files.newBufferedReader(StubServer.dataFile("location/applications.properties"), StandardCharsets.UTF_8))
        {
            values.load(reader);
        }
        return ApplicationsProto.ApplicationsResponse.newBuilder()
                .setSelfUpdateTime(number(values, "self_update_time"))
                .setScanConfig(ApplicationsProto.ScanConfigData.newBuilder()
                        .setFineLocationScanInterval(number(values, "fine_location_scan_interval"))
                        .setWifiScanTimeout(number(values, "wifi_scan_timeout"))
                        .setNetworkProviderEnabled(Boolean.parseBoolean(values.getProperty("network_provider_enabled")))
                        .setGpsProviderEnabled(Boolean.parseBoolean(values.getProperty("gps_provider_enabled")))
                        .setGpsScanTimeout(number(values, "gps_scan_timeout"))
                        .setCoarseLocationScanInterval(number(values, "coarse_location_scan_interval"))
                        .setGpsScanInterval(number(values, "gps_scan_interval")))
                .setLocationConfig(ApplicationsProto.LocationConfigData.newBuilder()
                        .setFineLocationRequestInterval(number(values, "fine_location_request_interval"))
                        .setCoarseLocationRequestInterval(number(values, "coarse_location_request_interval"))
                        .setThresholdForLocationFailures((int) number(values, "threshold_for_location_failures"))
                        .setLocationIntervalAfterFailures(number(values, "location_interval_after_failures")))
                .setServiceConfig(ApplicationsProto.ServiceConfigData.newBuilder()
                        .setIdleServiceLifespan(number(values, "idle_service_lifespan")))
                .setUserApplicationsConfig(ApplicationsProto.UserApplicationsConfigData.newBuilder()
                        .setIntervalBetweenEachUpload(number(values, "interval_between_each_upload")))
                .build();
    }

    private static long number(Properties values, String key)
    {
        return Long.parseLong(values.getProperty(key).trim());
    }
}
