/*
 * Collects unrelated helpers for the app: hash combining, per-layout view lookup caching, device
 * and package information, URI building and resolution, readers and writers for Apache HttpClient
 * parameters with their fallback values, string-to-byte conversion and entity buffering, and fade
 * animations. fetchNotifications hands the configured endpoints to NotifyApp. fadeIn and fadeOut
 * share the fadingOut map, so a fade-in can cancel a pending fade-out and stop it from hiding the
 * view. upload runs the request and session given to the constructor through RESTUtility and turns
 * the JSON reply into an entry.
 */
package com.lanlaza.app.kinemix.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.session.Session;
import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.tracelog.NotifyApp;
import com.lanlaza.app.common.tracelog.NotifyAppRequest;
import com.lanlaza.app.common.tracelog.NotifyAppResponse;
import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.analytics.ApiEndpoints;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.WeakHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Holds the request and session used only by upload; every other member is static.
 */
public final class AppUtils {
    /**
     * Executed by upload and checked there for abort; final, so each instance serves the one
     * request it was built with.
     */
    private final HttpUriRequest request;
    private final Session session;

    /**
     * Only upload reads the stored request and session; the static helpers need no instance.
     */
    public AppUtils(HttpUriRequest request, Session session) {
        this.request = request;
        this.session = session;
    }
    /**
     * Multiplies the running hash by 0x25 (37) and adds the next value, and int overflow wraps
     * silently. Chaining from a seed of 17: hashCombine(17, 5) = 17*37 + 5 = 634.
     */
    public static int hashCombine(int x,int y) {
        return ((x*0x25)+y);
    }

    /**
     * Same step as hashCombine but with y.hashCode(); a null y adds 0, so hashCombineObject(1,
     * null) is 37.
     */
    public static int hashCombineObject(int x, Object y) {
        return ((x*0x25)+(y!=null?y.hashCode():0));
    }

    /**
     * true adds 1 and false adds 0, so hashCombineBoolean(2, true) is 75.
     */
    public static int hashCombineBoolean(int x,boolean y) {
        return (x*0x25)+(y?1:0);
    }

    /**
     * Keeps a SparseArray of looked-up child views in the layout's tag, so that tag must be unset
     * or already such a cache; any other tag makes the cast throw ClassCastException. The first
     * call per id runs findViewById and stores the result, and later calls return the stored view.
     * A missing id stores null, which reads back as a miss, so findViewById runs again on each
     * such call. The casts to T are unchecked, so a wrong T fails at the caller.
     */
    static public <T extends View> T findViewCached(View layout, int id) {
        SparseArray<View> cache = (SparseArray<View>)layout.getTag();
        if (cache == null) {
            cache = new SparseArray<View>();
            layout.setTag(cache);
        }
        T view = (T) cache.get(id);
        if (view == null) {
            view = (T)layout.findViewById(id);
            cache.put(id,view);
        }
        return view;
    }

    /**
     * Converts every endpoint string to a URI up front (URI.create throws IllegalArgumentException
     * on a malformed one). It passes them, with a request built from the context, the key and
     * app_token, to NotifyApp.checkForNotifications, and returns that task as is.
     */
    public static ResultTask<NotifyAppResponse> fetchNotifications(Context context,String app_token) {
        URI[] uris = new URI[ApiEndpoints.notifyUrls.length];
        for (int i=0;i< ApiEndpoints.notifyUrls.length;i++) {
            uris[i] = URI.create(ApiEndpoints.notifyUrls[i]);
        }
        NotifyAppRequest request = new NotifyAppRequest(
                context,
                "YOUR_TLAPP_API_KEY",
                app_token
        );
        return NotifyApp.checkForNotifications(uris, request);
    }

    /**
     * Copies an object by calling its public clone method through reflection. A null object
     * returns null, and one that is not Cloneable throws CloneNotSupportedException. getMethod
     * sees only public methods, so a Cloneable class that leaves clone protected ends in
     * NoSuchMethodError. A CloneNotSupportedException thrown by clone itself is unwrapped and
     * rethrown. Any other exception from clone is wrapped in Error, and access failures become
     * IllegalAccessError.
     */
    public static Object cloneObject(Object o) throws CloneNotSupportedException {
        if (o == null) {
            return null;
        }
        if(!(o instanceof Cloneable)) {
            throw new CloneNotSupportedException();
        }
        Class oc = o.getClass();
        Method m = null;
        try {
            m = oc.getMethod("clone",(Class[])null);
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(e.getMessage());
        }
        try {
            return m.invoke(o,(Object[])null);
        } catch (InvocationTargetException e) {
            Throwable c = e.getCause();
            if (c instanceof CloneNotSupportedException) {
                throw (CloneNotSupportedException)c;
            }
            throw new Error("Unexpected exception", c);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }

    }
    public static String getVersion()
    {
        return "1.6.1";
    }
    /**
     * Returns the id stored in default shared preferences and creates it on the first call.
     * ANDROID_ID on Gingerbread and later, otherwise a random UUID, is joined with the package
     * name and hashed with md5. commit writes the id synchronously, so later calls, and later runs
     * in the UUID case, read the same value instead of producing a new random one.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceId = pref.getString("nex_tl_app_id", null);
        if (deviceId == null)
        {
            String android_id = "";
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }else{
                android_id = UUID.randomUUID().toString();
            }
            String packageName = getPackageName(context);
            String deviceInfo = android_id +packageName ;
            deviceId = md5(deviceInfo);

            // md5 yields null only when MD5 is unavailable; then nothing is stored, null is
            // returned, and the next call tries again.
            if (deviceId != null)
            {
                Log.d("[UserInfo]", "deviceId length : "+ deviceId.length());
                Log.d("[UserInfo]", "deviceId : "+ deviceId);
                pref.edit().putString("nex_tl_app_id", deviceId).commit();

            }
        }

        return deviceId;
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters, or null if the algorithm is
     * unavailable. The string is turned into bytes with the platform default charset, so non-ASCII
     * input hashes according to that charset.
     */
    private static String md5(String s)
    {

        String sig = null;

        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(s.getBytes());
            byte[] messageDigest = md5.digest();

            StringBuffer md5StrBuff = new StringBuffer();

            for (int i = 0; i < messageDigest.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, which
                // gives a zero-padded pair: byte 0x0A becomes 10 + 256 = 266, hex "10a", then
                // "0a".
                md5StrBuff.append(Integer.toString((0xFF & messageDigest[i]) + 0x100, 16).substring(1));
            }

            return md5StrBuff.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return sig;
    }

    /**
     * Reads the package name from the app's own PackageInfo; if the lookup fails it prints the
     * stack trace and returns the empty string.
     */
    public static String getPackageName(Context context)
    {
        String packageName = "";
        try
        {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        Log.d("[UserInfo]", "package : "+ packageName);
        return packageName;
    }

    /**
     * Same lookup as getPackageName but returns versionName, or the empty string if the package
     * lookup fails.
     */
    public static String getVersionName(Context context)
    {
        String versionName = "";
        try
        {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        Log.e("[UserInfo]", "Version Information ===== ");
        Log.e("[UserInfo]", "version name : "+ versionName);

        return versionName;
    }

    /**
     * Returns the application label from the package manager, or "(unknown)" when the
     * ApplicationInfo lookup fails. The label is cast to String.
     */
    public static String getAppName(Context context)
    {
        PackageManager pm = context.getPackageManager();

        ApplicationInfo ai;
        try
        {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        }
        catch (final NameNotFoundException e)
        {
            ai = null;
        }
        final String appName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        Log.d("[UserInfo]", "appName : "+ appName);

        return appName;
    }

    /**
     * Builds a form-encoded query: each name and value goes through urlEncode (ISO-8859-1 when
     * charset is null), pairs are joined with '&', and a null value gives "name=". Example: (q, "a
     * b") and (n, null) give "q=a+b&n=". An empty list gives the empty string.
     */
    public static String buildQueryString(final List<? extends NameValuePair> list, final String charset) {
        final StringBuilder result = new StringBuilder();
        for (final NameValuePair parameter: list) {
            final String encodedName    = urlEncode(parameter.getName(), charset);
            final String value          = parameter.getValue();
            final String encodedValue   = value != null ? urlEncode(value, charset) : "";
            // '&' goes only between pairs, never before the first one.
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(encodedName);
            result.append("=");
            result.append(encodedValue);
        }
        return result.toString();
    }
    /**
     * Defines parameter for credentials charset.
     *
     * @return charset
     */
    public static String getCredentialCharset(final HttpParams params) {

        if (params == null)
            throw new IllegalArgumentException("HTTP parameters may not be null");

        // Falls back to US-ASCII when the key is unset; a stored value that is not a String throws
        // ClassCastException.
        String charset = (String) params.getParameter("http.auth.credential-charset");
        if (charset == null) {
            charset = "US-ASCII";
        }
        return charset;

    }


    private static URI buildUri(
            final String schema,
            final String authority,
            int port,
            final String path,
            final String query,
            final String fragment) throws URISyntaxException {
        final StringBuilder buffer = new StringBuilder();
        if (authority != null) {
            if (schema != null) {
                buffer.append(schema).append("://");
            }
            buffer.append(authority);
            if (port > 0) {
                buffer.append(':').append(port);
            }
        }
        if (path == null || !path.startsWith("/")) {
            buffer.append('/');
        }
        if (path != null) {
            buffer.append(path);
        }
        if (query != null) {
            buffer.append('?').append(query);
        }
        if (fragment != null) {
            buffer.append('#').append(fragment);
        }
        return new URI(buffer.toString());
    }

    /**
     * Removes dot segments from the path, but only when the path contains "/."; otherwise the URI
     * comes back unchanged. Empty and "." segments are dropped, "..." removes the previous kept
     * segment, and each kept segment is then written after a '/'. Example: "/a/./b/../c/" becomes
     * "/a/c", so a trailing slash is lost. A construction failure becomes
     * IllegalArgumentException.
     */
    private static URI normalizeUri(final URI uri) {
        final String path = uri.getPath();
        if (path != null && path.indexOf("/.") != -1) {
            final String[] inputSegments = path.split("/");
            final Stack<String> outputSegments = new Stack<String>();
            for (int i = 0; i < inputSegments.length; i++) {
                // Empty segments come from the leading slash and from doubled slashes, so "//"
                // collapses into one.
                if ((inputSegments[i].length() == 0) || (".".equals(inputSegments[i]))) {
                    // Do nothing
                } else if ("..".equals(inputSegments[i])) {
                    // A ".." with nothing to pop is ignored, so the path cannot climb above the
                    // root: "/../a" becomes "/a".
                    if (!outputSegments.isEmpty()) {
                        outputSegments.pop();
                    }
                } else {
                    outputSegments.push(inputSegments[i]);
                }
            }
            final StringBuilder outputBuffer = new StringBuilder();
            for (String outputSegment: outputSegments) {
                outputBuffer.append('/').append(outputSegment);
            }
            try {
                return new URI(uri.getScheme(), uri.getAuthority(), outputBuffer.toString(),
                        uri.getQuery(), uri.getFragment());
            } catch (URISyntaxException ex) {
                throw new IllegalArgumentException(ex);
            }
        } else {
            return uri;
        }
    }

    /**
     * Resolves reference against baseURI and removes dot segments from the result; both arguments
     * must be non-null.
     */
    public static URI resolveUri(final URI baseURI, final URI reference) {
        if (baseURI == null) {
            throw new IllegalArgumentException("Base URI may nor be null");
        }
        if (reference == null) {
            throw new IllegalArgumentException("Reference URI may nor be null");
        }
        final String s = reference.toString();
        if (s.startsWith("?")) {
            String baseUri = baseURI.toString();
            if (baseUri.indexOf('?') >= 0) {
                baseUri = baseUri.substring(0, baseUri.indexOf('?'));
            }
            return URI.create(baseUri + reference.toString());
        }
        final boolean emptyReference = s.length() == 0;
        URI resolved;
        if (emptyReference) {
            // An empty reference resolves to the base itself. Resolving "#" gives the base with an
            // empty fragment, and cutting at '#' drops any fragment while keeping the query.
            resolved = baseURI.resolve(URI.create("#"));
            final String resolvedString = resolved.toString();
            resolved = URI.create(resolvedString.substring(0, resolvedString.indexOf('#')));
        } else {
            resolved = baseURI.resolve(reference);
        }
        resolved = normalizeUri(resolved);
        return resolved;
    }

    public static URI rebuildUri(
            final URI uri,
            final HttpHost target) throws URISyntaxException {
        // Keeps the fragment; rebuildUriWithOptions does the work.
        return rebuildUriWithOptions(uri, target, false);
    }

    /**
     * Uses raw path, query and fragment so existing percent-encoding is kept. A null target yields
     * a relative URI, "/path?query#fragment". Otherwise the target fills buildUri's
     * scheme, authority and port slots.
     */
    public static  URI rebuildUriWithOptions(
            final URI uri,
            final HttpHost target,
            final boolean dropFragment) throws URISyntaxException {
        if (uri == null) {
            throw new IllegalArgumentException("URI may nor be null");
        }
        if (target != null) {
            return buildUri(
                    target.getSchemeName(),
                    target.getHostName(),
                    target.getPort(),
                    uri.getRawPath(),
                    uri.getRawQuery(),
                    dropFragment ? null : uri.getRawFragment());
        } else {
            return buildUri(null, null, -1,
                    uri.getRawPath(),
                    uri.getRawQuery(),
                    dropFragment ? null : uri.getRawFragment());
        }
    }

    /**
     * Like every HttpParams helper in this class, rejects a null params with
     * IllegalArgumentException and touches only one key.
     */
    public static void setContentCharset(HttpParams params,final String charset) {
        if (params == null)
            throw new IllegalArgumentException("HTTP parameters may not be null");
        params.setParameter("http.protocol.content-charset", charset);
    }

    public static void setSocketTimeout(org.apache.http.params.HttpParams params, int timeout) {
        if (params == null)
            throw new IllegalArgumentException("HTTP parameters may not be null");
        params.setIntParameter("http.socket.timeout", timeout);
    }

    public static void setProtocolVersion(final HttpParams params, ProtocolVersion version) {
        if (params == null)
            throw new IllegalArgumentException("HTTP parameters may not be null");
        params.setParameter("http.protocol.version", version);
    }

    /**
     * Only space, tab, CR and LF count; other characters that Character.isWhitespace accepts, such
     * as form feed, return false.
     */
    public static boolean isWhitespace(char ch) {
        return (ch == ' ' ||
                ch == '\t' ||
                ch == '\r' ||
                ch == '\n');
    }

    /**
     * Two nulls are equal; otherwise object1.equals decides.
     */
    public static boolean equalsNullSafe(final Object object1,final Object object2) {
        return object1 == null ? object2 == null : object1.equals(object2);
    }

    /**
     * Two null arrays are equal, and one null array equals nothing. Otherwise the lengths must
     * match and elements are compared pairwise with equalsNullSafe, so nested arrays compare by
     * their own equals, that is by identity.
     */
    public static boolean arraysEqual(final Object[] a,final Object[] a2) {
        if (a == null)
            return (a2 == null);
        else if (a2 == null)
            return false;
        if (a.length != a2.length) {
            return false;
        }
        for (int i = 0; i < a.length; ++i) {
            if (!equalsNullSafe(a[i], a2[i]))
                return false;
        }
        return true;
    }

    /**
     * Characters outside US-ASCII are not rejected: String.getBytes replaces each with the
     * charset's replacement byte '?'.
     */
    public static byte[] getAsciiBytes(final String data) {
        if (data == null) {
            throw new IllegalArgumentException("Parameter may not be null");
        }
        try {
            return data.getBytes("US-ASCII");
        } catch (final UnsupportedEncodingException e) {
            throw new Error("HttpClient requires ASCII support");
        }

    }

    /**
     * An unknown charset name does not fail; the bytes come from the platform default charset
     * instead.
     */
    public static byte[] getBytes(final String data,final String charset) {
        if (data == null) {
            throw new IllegalArgumentException("data may not be null");
        }

        if ((charset == null) || (charset.length() == 0)) {
            throw new IllegalArgumentException("charset may not be null or empty");
        }
        byte[] rawData = null;
        try {
            rawData = data.getBytes(charset);
        } catch (final UnsupportedEncodingException e) {
            rawData = data.getBytes();
        }
        return rawData;

    }

    /**
     * Reads the whole entity body into memory and closes its stream. A null content stream yields
     * an empty array. A declared length above Integer.MAX_VALUE is refused before reading, and an
     * unknown (negative) length starts the buffer at 4096 bytes.
     */
    public static byte[] readEntityBytes(final HttpEntity entity) throws IOException {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
        final InputStream instream = entity.getContent();
        if (instream == null) {
            return new byte[] {};
        }
        if (entity.getContentLength() > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
        }
        final int initialSize = entity.getContentLength() >= 0 ? (int) entity.getContentLength()
                : 4096;

        ByteArrayBuffer buffer = new ByteArrayBuffer(initialSize);
        try {
            final byte[] blockBuffer = new byte[4096];
            int readLen = 0;
            // Reads 4096-byte blocks until end of stream, and ByteArrayBuffer grows as needed, so
            // a declared length smaller than the body only costs reallocations. The finally closes
            // the stream even when a read throws.
            while ((readLen = instream.read(blockBuffer)) != -1) {
                buffer.append(blockBuffer, 0, readLen);
            }
        } finally {
            instream.close();
        }
        return buffer.toByteArray();
    }

    /**
     * A null encoding means ISO-8859-1, and an unsupported name becomes IllegalArgumentException.
     * URLEncoder turns spaces into '+'.
     */
    private static String urlEncode(final String content, final String encoding) {
        try {
            return URLEncoder.encode(content, encoding != null ? encoding : "ISO-8859-1");
        } catch (UnsupportedEncodingException problem) {
            throw new IllegalArgumentException(problem);
        }
    }

    /**
     * When unset this returns true, so redirects are handled unless explicitly turned off.
     */
    public static boolean getHandleRedirects(HttpParams params) {
        if (params == null)
            throw new IllegalArgumentException("HTTP parameters may not be null");
        return params.getBooleanParameter("http.protocol.handle-redirects", true);
    }

    /**
     * When unset this returns true.
     */
    public static boolean getHandleAuthentication(HttpParams params) {
        if (params == null)
            throw new IllegalArgumentException("HTTP parameters may not be null");
        return params.getBooleanParameter("http.protocol.handle-authentication", true);
    }

    /**
     * When unset this returns "best-match"; a stored value that is not a String throws
     * ClassCastException.
     */
    public static String getCookiePolicy(HttpParams params) {
        if (params == null)
            throw new IllegalArgumentException("HTTP parameters may not be null");
        String policy = (String) params.getParameter("http.protocol.cookie-policy");
        if (policy == null) {
            policy = "best-match";
        }
        return policy;
    }

    /**
     * When unset this returns 0.
     */
    public static int getSocketTimeout(HttpParams params) {
        if (params == null)
            throw new IllegalArgumentException("HTTP parameters may not be null");
        return params.getIntParameter("http.socket.timeout", 0);
    }

    /**
     * When unset this returns true, and setTcpNoDelay also writes true.
     */
    public static boolean getTcpNoDelay(HttpParams params) {
        if (params == null)
            throw new IllegalArgumentException("HTTP parameters may not be null");
        return params.getBooleanParameter("http.tcp.nodelay", true);
    }

    public static void setTcpNoDelay(HttpParams params) {
        if (params == null)
            throw new IllegalArgumentException("HTTP parameters may not be null");
        params.setBooleanParameter("http.tcp.nodelay", true);
    }

    /**
     * When unset this returns -1; setSocketBufferSize always stores 8 * 1024 = 8192.
     */
    public static int getSocketBufferSize(HttpParams params) {
        if (params == null)
            throw new IllegalArgumentException("HTTP parameters may not be null");
        return params.getIntParameter("http.socket.buffer-size", -1);
    }

    public static void setSocketBufferSize(HttpParams params) {
        if (params == null)
            throw new IllegalArgumentException("HTTP parameters may not be null");
        params.setIntParameter("http.socket.buffer-size", 8 * 1024);
    }

    /**
     * When unset this returns -1.
     */
    public static int getSocketLinger(HttpParams params) {
        if (params == null)
            throw new IllegalArgumentException("HTTP parameters may not be null");
        return params.getIntParameter("http.socket.linger", -1);
    }

    /**
     * When unset this returns 0.
     */
    public static int getConnectionTimeout(HttpParams params) {
        if (params == null) {
            throw new IllegalArgumentException("HTTP parameters may not be null");
        }
        return params.getIntParameter("http.connection.timeout", 0);
    }

    public static boolean getStaleCheck(HttpParams params) {
        if (params == null) {
            throw new IllegalArgumentException("HTTP parameters may not be null");
        }
        return params.getBooleanParameter("http.connection.stalecheck", true);
    }

    /**
     * Always stores false, so afterwards getStaleCheck returns false instead of its unset default
     * of true.
     */
    public static void setStaleCheck(HttpParams params) {
        if (params == null) {
            throw new IllegalArgumentException("HTTP parameters may not be null");
        }
        params.setBooleanParameter("http.connection.stalecheck", false);
    }

    /**
     * When unset this returns US-ASCII, the same fallback as the credential charset.
     */
    public static String getElementCharset(HttpParams params) {
        if (params == null) {
            throw new IllegalArgumentException("HTTP parameters may not be null");
        }
        String charset = (String) params.getParameter("http.protocol.element-charset");
        if (charset == null) {
            charset = "US-ASCII";
        }
        return charset;
    }

    public static ProtocolVersion getProtocolVersion(final HttpParams params) {
        if (params == null) {
            throw new IllegalArgumentException("HTTP parameters may not be null");
        }
        final Object param = params.getParameter("http.protocol.version");
        ProtocolVersion ver = null;
        // When unset, falls back to HTTP/1.1. A stored value that is not a ProtocolVersion throws
        // ClassCastException.
        if (param == null) {
            ver = HttpVersion.HTTP_1_1;
        } else {
            ver = (ProtocolVersion)param;
        }
        return ver;
    }

    /**
     * Has no fallback: returns null when unset, and a value that is not a String throws
     * ClassCastException.
     */
    public static String getUserAgent(final HttpParams params) {
        if (params == null) {
            throw new IllegalArgumentException("HTTP parameters may not be null");
        }
        return (String)params.getParameter("http.useragent");
    }

    /**
     * When unset this returns false; setExpectContinue always stores true.
     */
    public static boolean getExpectContinue(final HttpParams params) {
        if (params == null) {
            throw new IllegalArgumentException("HTTP parameters may not be null");
        }
        return params.getBooleanParameter("http.protocol.expect-continue", false);
    }

    /**
     * Sets the expect-continue flag on the parameters.
     *
     * @param params    the parameters in which to set the flag
     */
    public static void setExpectContinue(final HttpParams params) {
        if (params == null) {
            throw new IllegalArgumentException("HTTP parameters may not be null");
        }
        params.setBooleanParameter("http.protocol.expect-continue", true);
    }


    /**
     * The fade-out still running on each view, which a fadeIn cancels.
     */
    private static final Map<View, Animator> fadingOut = new WeakHashMap<View, Animator>();

    /**
     * Reveals a view with a 200 ms fade from alpha 0. A null view is skipped by the check inside.
     */
    public static  void fadeIn(final View view) {
        try {
            // Skips views already VISIBLE unless a fade-out still runs on them, which is cancelled.
            // Otherwise the view is made visible first and the alpha then runs from 0 to 1, so it
            // appears from fully transparent over 200 ms. Any exception is swallowed.
            Animator fadeOut = fadingOut.remove(view);
            // The entry is removed before cancel because cancel makes the fade-out listener's
            // onAnimationEnd run. Finding no matching entry there, the listener leaves the view
            // visible instead of setting GONE.
            if (fadeOut != null) {
                fadeOut.cancel();
            }
            if (view != null && (view.getVisibility() != View.VISIBLE || fadeOut != null)) {
                view.setVisibility(View.VISIBLE);
                ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
                fade.setDuration(200L);
                fade.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fades a view from alpha 1 to 0 over 200 ms and sets GONE at the end unless something takes
     * the view over first. Views already GONE are skipped, but a view still VISIBLE mid-fade-out
     * gets a second animation that replaces the first in fadingOut. The alpha always starts at 1,
     * whatever its current value, and exceptions are swallowed.
     */
    public static  void fadeOut(final View view) {
        try {
            if (view != null && view.getVisibility() != View.GONE) {
                ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", 1, 0);

                fade.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE is set only when the animation ends and no fadeIn or later fadeOut
                        // took the view over. Alpha is left at 0, so a later fadeIn must animate it
                        // back up.
                        if (fadingOut.get(view) == animation) {
                            fadingOut.remove(view);
                            view.setVisibility(View.GONE);
                        }
                    }
                });
                fade.setDuration(200L);
                // The animator is registered before start, so the entry is already there for the
                // listener's identity check and for any fadeIn that needs to cancel it.
                fadingOut.put(view, fade);
                fade.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets the timeout until a connection is established.
     *
     * @param timeout   the timeout
     */
    public static void setConnectionTimeout(org.apache.http.params.HttpParams params, int timeout) {
        if (params == null)
            throw new IllegalArgumentException("HTTP parameters may not be null");
        params.setIntParameter("http.connection.timeout", timeout);
    }
    /**
     * Sets the internal user agent string.
     *
     * @param userAgent  the user agent
     */
    public static void setUserAgent(final HttpParams params,final String userAgent) {
        if (params == null)
            throw new IllegalArgumentException("HTTP parameters may not be null");
        params.setParameter("http.useragent", userAgent);
    }

    /**
     * Executes the stored request with the stored session, reads the reply as JSON and wraps the
     * resulting map in a DropboxAPI.Entry.
     */
    public final DropboxAPI.Entry upload() throws DropboxException {
        HttpResponse r;
        try {
            r = RESTUtility.execute(session, request);
        } catch (DropboxIOException e) {

            // An aborted request turns the failure into DropboxPartialFileException. Any other failure
            // of that type propagates unchanged.
            if (request.isAborted()) {
                throw new DropboxPartialFileException();
            }

            throw e;
        }

        // The cast is unchecked: the reply must be a top-level JSON object, otherwise it throws
        // ClassCastException.
        Map<String, Object> body = (Map<String, Object>) RESTUtility.parseAsJSON(r);

        return new DropboxAPI.Entry(body);
    }
}
