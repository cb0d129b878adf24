/*
 * Stand-in for the SDK's backend, which can't be had here: part of the stub server (stubs/server),
 * a plain HTTP server on 127.0.0.1 that the tests and the example's ExampleRun start.
 */
package com.nornera.android.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the SDK's backend, which can't be had: an HTTP server on 127.0.0.1 that answers
 * the paths the SDK's endpoint classes build, from the data files under stubs/server/data and
 * from what clients posted before. Each area's routes live in their own class in
 * com.nornera.android.stubserver.areas (see Area). Every request is kept, so a test can read what
 * reached the server (received, awaitReceived); override makes a path answer otherwise (a failure,
 * say) until clearOverrides, and hold keeps its answers back until a latch opens.
 */
public final class StubServer
{
    private static final String AREAS_PACKAGE = "com.nornera.android.stubserver.areas";

    private final Routes routes = new Routes();

    private final List<Exchange> received = Collections.synchronizedList(new ArrayList<Exchange>());

    private final Map<String, Reply> overrides = new ConcurrentHashMap<>();

    private final Map<String, CountDownLatch> holds = new ConcurrentHashMap<>();

    private final List<String> areas = new ArrayList<>();

    private final HttpServer server;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private boolean log;

    /**
     * A server on 127.0.0.1 at the port (0: any free port), with every area's routes; start() it.
     */
    public StubServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        registerAreas();
    }

    /**
     * Makes a server at the port (0: any free port) and starts it.
     */
    public static StubServer start(int port) throws IOException
    {
        StubServer stubServer = new StubServer(port);
        stubServer.server.start();
        return stubServer;
    }

    public void stop()
    {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The base URL clients point at, e.g. "http://127.0.0.1:40123/".
     */
    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String url(String path)
    {
        return url() + path;
    }

    /**
     * Everything received so far, in order.
     */
    public List<Exchange> received()
    {
        synchronized (received)
        {
            return new ArrayList<>(received);
        }
    }

    /**
     * What was received at a path (without its leading "/").
     */
    public List<Exchange> received(String path)
    {
        List<Exchange> list = new ArrayList<>();
        for (Exchange exchange : received())
        {
            if (exchange.path.equals(path))
            {
                list.add(exchange);
            }
        }
        return list;
    }

    /**
     * Waits until at least count requests reached the path, at most timeoutMillis; returns them.
     */
    public List<Exchange> awaitReceived(String path, int count, long timeoutMillis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received)
        {
            while (received(path).size() < count && System.currentTimeMillis() < end)
            {
                received.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        return received(path);
    }

    /**
     * Answers every request at the path with this reply, whatever its route says.
     */
    public void override(String path, Reply reply)
    {
        overrides.put(path, reply);
    }

    public void clearOverrides()
    {
        overrides.clear();
    }

    /**
     * Keeps each answer at the path back until the latch opens.
     */
    public void hold(String path, CountDownLatch latch)
    {
        holds.put(path, latch);
    }

    /**
     * A file under the data directory: stubs/server/data, or the directory the system property
     * stubserver.data names.
     */
    public static Path dataFile(String name)
    {
        return Paths.get(System.getProperty("stubserver.data", "stubs/server/data")).resolve(name);
    }

    /**
     * Runs the server until the process ends: java ... StubServer [port] (default 8080).
     */
    public static void main(String[] args) throws Exception
    {
        StubServer stubServer = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        stubServer.log = true;
        stubServer.server.start();
        System.out.println("Stub server at " + stubServer.url() + " with areas " + stubServer.areas);
        Thread.currentThread().join();
    }

    private void handle(HttpExchange http) throws IOException
    {
        Exchange exchange;
        try
        {
            byte[] body = readAll(http.getRequestBody());
            String encoding = http.getRequestHeaders().getFirst("Content-Encoding");
            if ("gzip".equalsIgnoreCase(encoding) && body.length > 0)
            {
                body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
            }
            String path = http.getRequestURI().getRawPath().replaceFirst("^/", "");
            exchange = new Exchange(http.getRequestMethod(), URLDecoder.decode(path, "UTF-8"),
                    http.getRequestURI().getRawQuery(), http.getRequestHeaders(), body);
        }
        catch (IOException e)
        {
            send(http, Reply.status(400));
            return;
        }
        CountDownLatch hold = holds.get(exchange.path);
        try
        {
            if (hold != null)
            {
                hold.await();
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        Reply reply = overrides.get(exchange.path);
        if (reply == null)
        {
            Routes.Handler handler = routes.find(exchange);
            try
            {
                reply = handler != null ? handler.handle(exchange) : Reply.status(404);
            }
            catch (Exception e)
            {
                reply = Reply.json(500, "{\"errors\":[\"server.error#" + e + "\"]}");
            }
        }
        synchronized (received)
        {
            received.add(exchange);
            received.notifyAll();
        }
        if (log)
        {
            System.out.println(exchange + " -> " + reply.status);
        }
        send(http, reply);
    }

    private static void send(HttpExchange http, Reply reply) throws IOException
    {
        if (reply.contentType != null)
        {
            http.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        http.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = http.getResponseBody())
        {
            os.write(reply.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
        {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void registerAreas() throws IOException
    {
        TreeSet<String> names = new TreeSet<>();
        String dir = AREAS_PACKAGE.replace('.', '/');
        Enumeration<URL> urls = StubServer.class.getClassLoader().getResources(dir);
        while (urls.hasMoreElements())
        {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol()))
            {
                String[] files = new File(URLDecoder.decode(url.getPath(), "UTF-8")).list();
                for (String file : files != null ? files : new String[0])
                {
                    names.add(file);
                }
            }
            else if ("jar".equals(url.getProtocol()))
            {
                Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                while (entries.hasMoreElements())
                {
                    String name = entries.nextElement().getName();
                    if (name.startsWith(dir + "/"))
                    {
                        names.add(name.substring(dir.length() + 1));
                    }
                }
            }
        }
        for (String name : names)
        {
            if (!name.endsWith(".class") || name.contains("$") || name.contains("/"))
            {
                continue;
            }
            try
            {
                Class<?> type = Class.forName(AREAS_PACKAGE + "." + name.substring(0, name.length() - 6));
                if (Area.class.isAssignableFrom(type))
                {
                    ((Area) type.getDeclaredConstructor().newInstance()).register(routes);
                    areas.add(type.getSimpleName());
                }
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException("Can't register area " + name, e);
            }
        }
    }
}
