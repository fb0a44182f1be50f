package uk.co.milerix.utils;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import uk.co.milerix.application.config.Config;

/*
 * All HTTP of the program goes through here: one shared client whose cookies
 * (the sign-in session) are kept in a file of the settings folder, so that they
 * survive a restart, and the error reports.
 *
 * When the system property treeview.server is set (e.g. http://127.0.0.1:8765),
 * every request for the program's own services goes to that address instead,
 * path and query kept.
 */
public class NetworkUtils
{

    private static final Logger logger = Logger.getLogger(NetworkUtils.class.getName());

    /** The program's main service: sign-in, online trees, sync, resources, geocoding, error reports. */
    private static final String API_ADDRESS = Config.TV_ADDRESS + "/api/";

    /** Hosts of the program's own services (main, updates, news). */
    private static final List<String> OWN_HOSTS = Arrays.asList(URI.create(Config.TV_ADDRESS).getHost(), "updates.example", "news-service.example");

    private static final String COOKIE_FILE_NAME = "cookies.dat";

    private static final RequestConfig DEFAULT_CONFIG = RequestConfig.custom()
            .setConnectTimeout(10000)
            .setConnectionRequestTimeout(10000)
            .setSocketTimeout(60000)
            .build();

    private static final PersistentCookieStore cookieStore = new PersistentCookieStore();

    private static final CloseableHttpClient client = HttpClients.custom()
            .setDefaultCookieStore(cookieStore)
            .setDefaultRequestConfig(DEFAULT_CONFIG)
            .setMaxConnPerRoute(10)
            .setMaxConnTotal(40)
            .setUserAgent(Config.appName + "/" + Config.version)
            .build();

    private static final ExecutorService reporter = Executors.newSingleThreadExecutor(r ->
    {
        Thread thread = new Thread(r, "error-reporter");
        thread.setDaemon(true);
        return thread;
    });

    /** A cookie store that writes its cookies to the settings folder whenever they change. */
    private static class PersistentCookieStore extends BasicCookieStore
    {
        private static final long serialVersionUID = 1L;

        private final transient File file;

        PersistentCookieStore()
        {
            File directory = Config.getApplicationDirectory();
            file = directory == null ? null : new File(directory, COOKIE_FILE_NAME);
            if (file != null && file.isFile())
            {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
                {
                    for (Object cookie : (List<?>) in.readObject())
                    {
                        super.addCookie((Cookie) cookie);
                    }
                }
                catch (IOException | ClassNotFoundException | ClassCastException ex)
                {
                    logger.log(Level.WARNING, "failed to read the saved cookies", ex);
                }
            }
        }

        @Override
        public synchronized void addCookie(Cookie cookie)
        {
            super.addCookie(cookie);
            save();
        }

        @Override
        public synchronized boolean clearExpired(Date date)
        {
            boolean cleared = super.clearExpired(date);
            if (cleared)
            {
                save();
            }
            return cleared;
        }

        @Override
        public synchronized void clear()
        {
            super.clear();
            save();
        }

        private void save()
        {
            if (file == null)
            {
                return;
            }
            file.getParentFile().mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
            {
                out.writeObject(new ArrayList<Cookie>(getCookies()));
            }
            catch (IOException ex)
            {
                logger.log(Level.WARNING, "failed to save the cookies", ex);
            }
        }
    }

    /**
     * The address a request for url really goes to: the treeview.server address,
     * path and query kept, for the program's own services when that property is set;
     * else url itself.
     */
    private static String address(String url)
    {
        String server = System.getProperty("treeview.server");
        if (server == null || server.trim().isEmpty())
        {
            return url;
        }
        URI uri = URI.create(url);
        if (!OWN_HOSTS.contains(uri.getHost()))
        {
            return url;
        }
        String base = server.trim().replaceAll("/+$", "");
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
        return base + path + query;
    }

    private static CloseableHttpResponse execute(HttpRequestBase request, String url, RequestConfig config, boolean withCookies) throws IOException
    {
        request.setURI(URI.create(address(url)));
        if (config != null)
        {
            request.setConfig(config);
        }
        HttpClientContext context = HttpClientContext.create();
        if (!withCookies)
        {
            context.setCookieStore(new BasicCookieStore());
        }
        return client.execute(request, context);
    }

    private static CloseableHttpResponse post(String url, HttpEntity entity, RequestConfig config, boolean withCookies) throws IOException
    {
        HttpPost post = new HttpPost();
        post.setEntity(entity);
        return execute(post, url, config, withCookies);
    }

    /** Reads and closes the response: its body, or "" when the server did not answer with success. */
    private static String body(CloseableHttpResponse response) throws IOException
    {
        try
        {
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            String body = entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
            if (status / 100 != 2)
            {
                logger.log(Level.WARNING, "server answered {0}", response.getStatusLine());
                return "";
            }
            return body;
        }
        finally
        {
            response.close();
        }
    }

    /** Posts the form to the main service; returns the answer, "" on an unsuccessful answer. */
    public static String sendPost(List<NameValuePair> nameValuePairs, RequestConfig config) throws IOException
    {
        return sendPost(API_ADDRESS, nameValuePairs, config);
    }

    public static String sendPost(String url, List<NameValuePair> nameValuePairs, RequestConfig config) throws IOException
    {
        return body(getPostResponse(url, nameValuePairs, config));
    }

    /** Posts the form to the main service; the caller reads and closes the response. */
    public static CloseableHttpResponse getPostResponse(List<NameValuePair> nameValuePairs, RequestConfig config) throws IOException
    {
        return getPostResponse(API_ADDRESS, nameValuePairs, config);
    }

    public static CloseableHttpResponse getPostResponse(String url, List<NameValuePair> nameValuePairs, RequestConfig config) throws IOException
    {
        return post(url, new UrlEncodedFormEntity(nameValuePairs, StandardCharsets.UTF_8), config, true);
    }

    /** Posts a multipart entity (file upload) to the main service. */
    public static String sendMultipartPost(HttpEntity entity, RequestConfig config) throws IOException
    {
        return body(post(API_ADDRESS, entity, config, true));
    }

    /** Posts JSON to the main service; withCookies sends (and keeps) the session cookies. */
    public static String sendJsonRequest(String json, RequestConfig config, boolean withCookies) throws IOException
    {
        return sendJsonRequest(API_ADDRESS, json, config, withCookies);
    }

    public static String sendJsonRequest(String url, String json, RequestConfig config, boolean withCookies) throws IOException
    {
        return body(post(url, new StringEntity(json, ContentType.APPLICATION_JSON), config, withCookies));
    }

    /** GETs the address; the caller reads and closes the response. */
    public static CloseableHttpResponse getResponse(String url, RequestConfig config) throws IOException
    {
        return execute(new HttpGet(), url, config, true);
    }

    /** The stored session cookies as Set-Cookie header values. */
    public static List<String> getCookiePreference()
    {
        List<String> cookies = new ArrayList<String>();
        for (Cookie cookie : cookieStore.getCookies())
        {
            cookies.add(cookie.getName() + "=" + cookie.getValue() + "; Path=" + (cookie.getPath() == null ? "/" : cookie.getPath()));
        }
        return cookies;
    }

    /**
     * Logs the error and sends a report of it to the main service in the background;
     * tells the user about it when notifyUser is true. Never throws.
     */
    public static void reportError(final Throwable error, boolean notifyUser)
    {
        try
        {
            logger.log(Level.SEVERE, "error reported", error);

            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("target", "error"));
            nameValuePairs.add(new BasicNameValuePair("action", "report"));
            nameValuePairs.add(new BasicNameValuePair("version", Config.version));
            nameValuePairs.add(new BasicNameValuePair("os", Config.os));
            nameValuePairs.add(new BasicNameValuePair("osVersion", Config.osVersion));
            nameValuePairs.add(new BasicNameValuePair("osArch", Config.osArch));
            nameValuePairs.add(new BasicNameValuePair("java", Config.JAVA_VERSION));
            nameValuePairs.add(new BasicNameValuePair("message", String.valueOf(error)));
            nameValuePairs.add(new BasicNameValuePair("trace", trace.toString()));
            reporter.execute(() ->
            {
                try
                {
                    sendPost(nameValuePairs, null);
                }
                catch (Throwable ex)
                {
                    logger.log(Level.WARNING, "failed to send the error report", ex);
                }
            });

            if (notifyUser && !GraphicsEnvironment.isHeadless())
            {
                final String message = error.getLocalizedMessage() == null ? error.getClass().getSimpleName() : error.getLocalizedMessage();
                SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(
                        Config.app == null ? null : Config.app.getMainFrame(),
                        "Sorry, something went wrong:\n" + message + "\nA report of the problem is being sent to TreeView.",
                        "Error",
                        JOptionPane.ERROR_MESSAGE));
            }
        }
        catch (Throwable ex)
        {
            logger.log(Level.WARNING, "failed to report an error", ex);
        }
    }
}
