/*
 * Stand-in for the SDK's backend, which can't be had here: part of the stub server (stubs/server),
 * a plain HTTP server on 127.0.0.1 that the tests and the example's ExampleRun start.
 */
package com.nornera.android.stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * What a route answers: a status, a content type and a body.
 */
public final class Reply
{
    final int status;

    final String contentType;

    final byte[] body;

    public Reply(int status, String contentType, byte[] body)
    {
        this.status = status;
        this.contentType = contentType;
        this.body = body != null ? body : new byte[0];
    }

    public static Reply status(int status)
    {
        return new Reply(status, null, null);
    }

    public static Reply ok()
    {
        return status(200);
    }

    public static Reply json(String json)
    {
        return json(200, json);
    }

    public static Reply json(int status, String json)
    {
        return new Reply(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] body)
    {
        return new Reply(200, contentType, body);
    }

    /**
     * A data file (StubServer.dataFile), typed by its extension; 404 when it is missing.
     */
    public static Reply file(String name)
    {
        Path file = StubServer.dataFile(name);
        if (!Files.isRegularFile(file))
        {
            return status(404);
        }
        try
        {
            return new Reply(200, contentType(name), Files.readAllBytes(file));
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    private static String contentType(String name)
    {
        String lower = name.toLowerCase();
        if (lower.endsWith(".json"))
        {
            return "application/json";
        }
        if (lower.endsWith(".html"))
        {
            return "text/html; charset=utf-8";
        }
        if (lower.endsWith(".png"))
        {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
        {
            return "image/jpeg";
        }
        if (lower.endsWith(".js"))
        {
            return "application/javascript; charset=utf-8";
        }
        if (lower.endsWith(".txt"))
        {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }
}
