/*
 * Sends HTTP requests with HttpURLConnection and returns the status code and body as an
 * HttpResponse. getWithBody opens a connection, optionally writes a UTF-8 body, reads the reply
 * and always disconnects. Cookies from Set-Cookie headers of successful replies are stored in the
 * cookies map and sent with every later request from the same instance. The pinning constructor
 * builds an SSLContext, and openConnection then only accepts HTTPS URLs. Credentials written into
 * a URL as user info are sent as basic authorization and removed from logged URLs.
 */
package app.keys;

import logging.AsmClient;
import logging.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.bouncycastle.util.encoders.Base64;

/**
 * 与 TSM 进行 HTTP 通信的实现
 */
public class HttpTransport implements HttpClient {

    /**
     * Used by the shorter constructors: 6 s to connect and 15 s for each read.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 6000;
    public static final int DEFAULT_READ_TIMEOUT = 15000;
    public static final String DEFAULT_CONTENT_TYPE = "application/json";
    private static final AsmClient log = LoggerFactory.getLogger(HttpTransport.class);
    private static final Charset UTF8 = Charset.forName("UTF-8");

    // by cookie name, so a renewed cookie replaces the earlier value
    private final Map<String, String> cookies = new HashMap<String, String>();
    private final String contentType;
    private final int connectTimeout;
    private final int readTimeout;
    /**
     * Null unless the pinning constructor ran; when set, openConnection installs its socket
     * factory on every connection.
     */
    private SSLContext sslContext;

    public HttpTransport() {
        this(DEFAULT_CONTENT_TYPE, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    public HttpTransport(String contentType) {
        this(contentType, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    public HttpTransport(String contentType, int connectTimeout, int readTimeout) {
        this.contentType = contentType; // content type to use in HTTP header
        this.connectTimeout = connectTimeout; // HTTP connection timeout, in milliseconds
        this.readTimeout = readTimeout; // HTTP reads timeout, in milliseconds
    }

    /**
     * Keeps the default timeouts; an empty key is rejected like a null one, and any failure while
     * building the SSL context becomes an IllegalStateException.
     */
    public HttpTransport(String contentType, String pinnedPublicKey) {
        this(contentType);
        if (pinnedPublicKey == null || pinnedPublicKey.isEmpty()) {
            throw new IllegalArgumentException("pinnedPublicKey must not be null");
        }
        // The SSL context gets only this trust manager, so server certificates are checked by it
        // alone.
        TrustManager[] trustManagers = {new PinnedPublicKeyTrustManager(pinnedPublicKey)};
        try {
            initSsl(trustManagers);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public HttpResponse get(String url, HttpMethod method) {
        // A null body means no output stream is opened.
        return getWithBody(url, null, method);
    }

    @Override
    public HttpResponse getWithBody(String urlString, String body, HttpMethod method) {
        try {
            log.debug("---> {} to url: {}, content: {}", method.name(), withoutUserInfo(urlString), body);

            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(urlString);
                urlConnection = openConnection(method, url);

                // A failure while writing the body is only logged; the reply is still read.
                if (body != null && !body.isEmpty()) {
                    try {
                        // Must be set before getOutputStream is called.
                        urlConnection.setDoOutput(true);
                        OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                        writeBody(body, outputStream);
                    } catch (IOException e) {
                        log.info("Failed to write to OutputStream: {}", e.getMessage());
                    }
                }

                // The reply is read completely before the finally block disconnects.
                return readResponse(urlConnection, url);
            } catch (IOException e) {
                log.error("Error while establishing connection: {}", e);
                // Also covers the redirect IOException raised in readResponse.
                throw new TransportException(e.getMessage(), e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        } catch (Throwable thrown) {
            // Passes any Throwable, checked or not, out unchanged.
            throw rethrow(thrown);
        }
    }

    private HttpResponse readResponse(HttpURLConnection urlConnection, URL url) throws IOException, TransportException {
        int responseCode = urlConnection.getResponseCode();
        String content = null;

        if (HttpResponse.isSuccessful(responseCode)) {
            content = readBody(urlConnection, false);
            // HttpURLConnection may follow redirects, so getURL is the final address; a different
            // host causes an IOException after the body was read.
            if (!url.getHost().equals(urlConnection.getURL().getHost())) {
                log.debug("The HTTP request was redirected. Does the network require sign-on?");
                throw new IOException("The HTTP request was redirected. Does the network require sign-on?");
            }
            List<String> sessionCookies = urlConnection.getHeaderFields().get("Set-Cookie");
            if (sessionCookies != null) {
                for (String cookie : sessionCookies) {
                    // The key is the text before the first '=', so "SID=abc; Path=/" is stored
                    // under "SID" as the full header value and replaces an earlier SID.
                    cookies.put(cookie.split("=", 2)[0].trim(), cookie);
                }
            }
            log.debug("<--- reply {} from url: {}, content: {}", responseCode, withoutUserInfo(url.toString()), content);
        } else {
            // Error bodies are read from the error stream and only logged at warn level; cookies
            // are not stored.
            content = readBody(urlConnection, true);
            log.warn("<--- Received a non-successful HTTP response for URL {}, code: {}, message: {}", withoutUserInfo(url.toString()),
                responseCode, content);
        }

        // A 503 throws even though its body was read, so callers never get an HttpResponse with
        // this code.
        if (responseCode == 503) {
            throw new TransportException("Seos TSM returned 503");
        }
        return new HttpResponse(responseCode, content);
    }

    // hides basic-auth credentials contained in the URL
    private static String withoutUserInfo(String url) {
        return url == null ? null : url.replaceFirst("://[^/@]*@", "://");
    }

    private String readText(InputStream is, String encoding) throws IOException {
        return new String(readAllBytes(is), encoding);
    }

    /**
     * Reads in 1024-byte blocks until end of stream and returns all bytes read.
     */
    private byte[] readAllBytes(InputStream input) throws IOException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        final byte[] block = new byte[1024];
        int readBytes;
        while((readBytes = input.read(block)) != -1) {
            output.write(block, 0, readBytes);
        }
        return output.toByteArray();
    }

    private void writeBody(String body, OutputStream out) throws IOException {
        // Closing the writer also closes the connection stream, flushing the buffered body.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, UTF8));
        writer.write(body);
        writer.close();
    }

    private String readBody(HttpURLConnection urlConnection, boolean isError) throws IOException {
        // getErrorStream can return null, in which case the content stays null.
        InputStream inputStream = (isError ? urlConnection.getErrorStream() : urlConnection.getInputStream());
        if (inputStream == null) {
            return null;
        }
        try {
            inputStream = new BufferedInputStream(inputStream);
            return readText(inputStream, "UTF-8");
        } catch (IOException e) {
            // A read failure on a success body propagates; on an error body it becomes the
            // returned text.
            if (!isError) {
                throw e;
            }
            return ("Failed to read response body: " + e.getMessage());
        }
    }

    private HttpURLConnection openConnection(HttpMethod method, URL url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod(method.name());
        urlConnection.setConnectTimeout(connectTimeout);
        urlConnection.setReadTimeout(readTimeout);

        // The same type is sent as both Content-Type and Accept.
        urlConnection.setRequestProperty("Content-Type", contentType);
        urlConnection.setRequestProperty("Accept", contentType);
        for (String cookie : cookies.values()) {
            // keep only the name=value part of the cookie, without its attributes
            String noSpecialCookie = cookie.split(";", 2)[0];
            urlConnection.addRequestProperty("Cookie", noSpecialCookie);
        }

        if (sslContext != null) {
            final HttpsURLConnection httpsConnection;
            if (urlConnection instanceof HttpsURLConnection) {
                httpsConnection = (HttpsURLConnection) urlConnection;
            } else {
                // This is not an IOException, so getWithBody passes it to the caller unchanged.
                throw new IllegalStateException("Pinning was requested but the URL does not use HTTPS");
            }
            log.debug("Using custom SSL context to pin the server certificate");
            httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
        }

        if (url.getUserInfo() != null) {
            log.debug("Using HTTP basic authorization");
            // The user info is Base64-encoded as UTF-8, e.g. "user:pw" gives "Basic dXNlcjpwdw==".
            String basicAuth = "Basic " + new String(Base64.encode(url.getUserInfo().getBytes(UTF8)), UTF8);
            urlConnection.setRequestProperty("Authorization", basicAuth);
        }

        return urlConnection;
    }

    /**
     * Only trust managers are supplied; key managers and the random source are left as null.
     */
    private void initSsl(TrustManager[] trustManagers) throws KeyManagementException, NoSuchAlgorithmException {
        try {
            sslContext = SSLContext.getInstance("");
            log.debug("");

        } catch (NoSuchAlgorithmException e) {
            // Used when the first lookup throws NoSuchAlgorithmException.
            sslContext = SSLContext.getInstance("TLS");
            log.debug("Using TLS");
        }
        sslContext.init(null, trustManagers, null);
    }

    /**
     * The cast to T is unchecked, so a checked Throwable leaves without being declared; the
     * RuntimeException return type lets callers write "throw rethrow(e)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
