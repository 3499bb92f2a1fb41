/*
 * Supplies 16-byte content keys to the ExoPlayer library through the interface it implements, with
 * native code doing the key protocol. configure stores five required settings and drops any native
 * context. The next key request then runs internalInit, which builds a native context and passes
 * it the client settings, the server public key and the server URL. Each request tries the cache
 * of encrypted keys first and otherwise has native code fetch the key, then caches it encrypted. A
 * shared cleaning flag, read through b(), stops the reading loops early.
 */
package tv.caldalin.smlexoplayer;

import android.content.Context;
import android.util.Log;
import android.util.LruCache;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class SmartDrm implements com.google.android.exoplayer.f.c
{
    /**
     * Process-wide switch that stays false until enableSmartDrm runs; while it is false, configure
     * rejects every settings map.
     */
    private static boolean enabled = false;

    private Context context = null;
    /**
     * Created in setContext with capacity 100 and holds only encrypted keys from
     * SmartDrmEncryptKey, looked up by asset id and key id.
     */
    private LruCache keyCache;
    private boolean initialized = false;
    /**
     * Read through b(); while it is true, the header, body and public key loops stop early and
     * httpRequest returns 0. It is raised by a() and around native cleanup.
     */
    private boolean cleaning = false;
    /**
     * Native context handle, 0 when no context exists; it is passed to every later native call.
     */
    private long contextHandle = 0;

    private String clientId;
    private String clientType;
    private String keyId;
    private String pubkeyPath;
    private String serverUrl;

    native long SmartDrmInitializeContext(SmartDrm drm);
    native void SmartDrmCleanupContext(long contextHandle);

    native int SmartDrmSetClientId(long contextHandle, String clientId);
    native int SmartDrmSetClientType(long contextHandle, String clientType);
    native int SmartDrmSetPrivateKeyId(long contextHandle, String privateId);
    native int SmartDrmSetServerPubkey(long contextHandle, String pubKey);
    native int SmartDrmSetPrefixUrl(long contextHandle, String prefixUrl);

    native int SmartDrmHttpResponce(long contextHandle, byte headers[], byte body[]);

    native int SmartDrmGetKey2(long contextHandle, String assetId, String key_id, byte key[]);

    native byte[] SmartDrmEncryptKey(long contextHandle, byte key[]);
    native byte[] SmartDrmDecryptKey(long contextHandle, byte key[]);


    static SmartDrm getInstance()
    {
        return SmartDrmHolder.INSTANCE;
    }

    public static void enableSmartDrm()
    {
        enabled = true;
    }

    /**
     * The key cache is replaced as well, so any keys cached earlier are dropped.
     */
    public void setContext(Context context)
    {
        this.context = context;
        // LruCache counts each entry as 1 unless sizeOf is overridden, so at most 100 pairs stay
        // cached and the least recently used entry is evicted first.
        keyCache = new LruCache<CacheKey, byte[]>(100);
    }

    /**
     * Only raises the cleaning flag; it stays raised until configure runs, or until internalInit
     * or release cleans up an existing context.
     */
    @Override
    public void a()
    {
        cleaning = true;
    }

    /**
     * Builds the header text for native code: the status line, then one line per header as name,
     * colon, and values joined by comma and space, each ending in a newline, e.g. 200 OK then
     * Content-Type: text/plain. Returns null when cleaning is raised.
     */
    private String readResponseHeaders(HttpURLConnection conn) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(conn.getResponseCode()).append(" ").append(conn.getResponseMessage()).append("\n");
        Map<String, List<String>> headers = conn.getHeaderFields();
        for (Map.Entry<String, List<String>> entry : headers.entrySet())
        {
            if (b())
                return null;
            if (entry.getKey() == null)
                continue;
            sb.append(entry.getKey())
                    .append(": ");
            List<String> values = entry.getValue();
            Iterator<String> it = values.iterator();
            if (it.hasNext()) {
                sb.append(it.next());
                while (it.hasNext()) {
                    sb.append(", ").append(it.next());
                }
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Reads the body into memory in 4096-byte chunks; if cleaning is raised it returns what was
     * read so far, and the stream is closed on every path.
     */
    private byte[] readBody(HttpURLConnection conn) throws IOException {
        InputStream is = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            is = conn.getInputStream();
            byte[] bbuf = new byte[4096];
            for (; ; ) {
                if (b())
                    break;

                int len = is.read(bbuf);
                if (len <= 0)
                    break;
                baos.write(bbuf, 0, len);
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    Log.e("SmartDrm", "Error closing InputStream", ex);
                }
            }
        }
        return baos.toByteArray();
    }


    /**
     * POSTs body to url and returns the native result for the reply headers and body. Returns 0 at
     * once when cleaning is raised, and -1 without calling native code for a status of 400 or
     * above or a cancelled header read.
     */
    private int httpRequest(String url, byte body[])
    {
        HttpURLConnection conn = null;
        byte headers[] = null;
        byte bodybuf[] = null;
        int responceCode;

        if (b())
            return 0;

        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            // A timeout raises an IOException, which the catch below only logs.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.flush();
            os.close();

            conn.connect();

            responceCode = conn.getResponseCode();
            if (responceCode >= 400)
            {
                Log.e("SmartDrm", "httpRequest: responce code + " + responceCode);
                return -1;
            }

            String sheaders = readResponseHeaders(conn);
            if (sheaders == null)
            {
                Log.e("SmartDrm", "httpRequest: null headers");
                return -1;
            }
                headers = sheaders.getBytes();
                bodybuf = readBody(conn);
        } catch (IOException e) {
            Log.e("SmartDrm", "httpRequest: ", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // On the IOException path, headers and bodybuf can still be null and reach native code
        // that way.
        return SmartDrmHttpResponce(contextHandle, headers, bodybuf);
    }

    /**
     * Decrypts the cached entry through the native context; a miss or a null decryption returns
     * null, which makes the caller download the key.
     */
    private byte[] loadCachedKey(String assetId, String keyId)
    {
        byte[] encKey = (byte[]) keyCache.get(new CacheKey(assetId, keyId));
        byte[] key = null;
        if (encKey != null) {
            key = SmartDrmDecryptKey(contextHandle, encKey);
        }
        return key;
    }

    private void cacheKey(String assetId, String keyId, byte[] key)
    {
        byte[] enk = SmartDrmEncryptKey(contextHandle, key);
        if (enk != null)
            keyCache.put(new CacheKey(assetId, keyId), enk);
    }

    /**
     * A nonzero native result clears initialized, so the next request builds a fresh native
     * context, and is thrown as an IOException; a successful key is cached before it is returned.
     */
    private byte[] downloadKey(String assetId, String keyId) throws IOException
    {
        byte key16[] = new byte[16];
        int res = SmartDrmGetKey2(contextHandle, assetId, keyId, key16);
        if (res != 0)
        {
            Log.e("SmartDrm", "downloadKey: failed to get key with id " + keyId
                    + " asset id " + assetId + " (result " + res + ")");
            initialized = false;
            throw new IOException("downloadKey: failed to get key: result " + res);
        }
        cacheKey(assetId, keyId, key16);
        return key16;
    }

    /**
     * Reads the public key text from pubkeyPath: an assets:/ path is opened from the app assets
     * when a context is set, and anything else is read as a plain file. Returns null on a read
     * error.
     */
    private String getServerPubkey()
    {
        InputStream file = null;
        String pubkey = null;
        try {
            // With a null context, an assets:/ path falls through to the file branch and is opened
            // as a literal file name.
            if (pubkeyPath.startsWith("assets:/") && context != null)
            {
                // asset keys are read line by line
                file = context.getAssets().open(pubkeyPath.substring("assets:/".length()));
                // Rebuilds the text with a newline after every line, the last one included; if
                // cleaning is raised, the partial text is returned.
                BufferedReader in = new BufferedReader(new InputStreamReader(file));
                StringBuilder buff = new StringBuilder();
                for (; ; ) {
                    if (b())
                        break;

                    String line = in.readLine();
                    if (line == null)
                        break;
                    buff.append(line).append("\n");
                }
                in.close();
                pubkey = buff.toString();
            } else {
                File mFile = new File(pubkeyPath);
                file = new DataInputStream(new FileInputStream(mFile));
                byte[] buffer = new byte[(int) mFile.length()];
                ((DataInputStream) file).readFully(buffer);
                pubkey = new String(buffer, "UTF-8");
            }
        } catch (IOException e) {
            Log.e("SmartDrm", "getServerPubkey: ", e);
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                Log.e("SmartDrm", "getServerPubkey: file close ", e);
            }
        }
        return pubkey;
    }

    /**
     * Builds and configures a fresh native context; any failing step returns false with
     * initialized still false, although contextHandle may already be set.
     */
    private boolean internalInit()
    {
        if (contextHandle != 0) {
            cleaning = true;
            SmartDrmCleanupContext(contextHandle);
            contextHandle = 0;
            cleaning = false;
        }

        contextHandle = SmartDrmInitializeContext(this);

        if (contextHandle == 0) {
            Log.e("SmartDrm", "internalInit: not initialized context");
            return false;
        }

        SmartDrmSetClientId(contextHandle, clientId);
        SmartDrmSetClientType(contextHandle, clientType);
        SmartDrmSetPrivateKeyId(contextHandle, keyId);
        String spubkey = getServerPubkey();

        if (spubkey == null)
        {
            Log.e("SmartDrm", "internalInit: can't get server pubkey");
            return false;
        }

        int r = SmartDrmSetServerPubkey(contextHandle, spubkey);
        if (r != 0)
        {
            Log.e("SmartDrm", "internalInit: SmartDrmSetServerPubkey failed with " + r);
            return false;
        }

        r = SmartDrmSetPrefixUrl(contextHandle, serverUrl);
        if (r != 0)
        {
            Log.e("SmartDrm", "internalInit: SmartDrmSetPrefixUrl failed with " + r);
            return false;
        }

        initialized = true;
        return true;
    }

    /**
     * Validates and stores the settings, drops any native context and clears initialized, so the
     * context is built on the next key request. Returns false when disabled or when a key is
     * missing; a malformed URL also returns false, but only after serverUrl has been overwritten.
     */
    boolean configure(Map settings) {
        if (!enabled)
            return false;

        Log.v("SmartDrm","init: " + settings);
        if (!settings.containsKey("client-id")) {
            Log.w("SmartDrm", "init: missing client id");
            return false;
        }
        if (!settings.containsKey("client-type")) {
            Log.w("SmartDrm", "init: missing client type");
            return false;
        }
        if (!settings.containsKey("key-id")) {
            Log.w("SmartDrm", "init: missing key id");
            return false;
        }
        if (!settings.containsKey("pubkey-path")) {
            Log.w("SmartDrm", "init: missing server key path");
            return false;
        }
        if (!settings.containsKey("server-url")) {
            Log.w("SmartDrm", "init: missing server url");
            return false;
        }
        serverUrl = (String) settings.get("server-url");
        try {
            new URL(serverUrl);
        } catch (MalformedURLException ex) {
            Log.e("SmartDrm", "init:", ex);
            return false;
        }

        clientId = (String) settings.get("client-id");
        clientType = (String) settings.get("client-type");
        keyId = (String) settings.get("key-id");
        pubkeyPath = (String) settings.get("pubkey-path");

        if (contextHandle != 0) {
            cleaning = true;
            SmartDrmCleanupContext(contextHandle);
            contextHandle = 0;
        }
        // Lowered outside the if, so a flag raised by a() is cleared even when no context exists.
        cleaning = false;

        // Ensures a cache exists when setContext was never called; the context stays null, so
        // assets:/ key paths are read as plain files.
        if (keyCache == null)
            setContext(null);

        initialized = false;
        return true;
    }

    @Override
    public boolean b()
    {
        return cleaning;
    }

    /**
     * Initializes on first use, then takes the asset id and key id from the r and p query
     * parameters of dataSpec.a and returns the cached key or a downloaded one. Failures surface as
     * IOException.
     */
    @Override
    public byte[] a(com.google.android.exoplayer.j.k dataSpec) throws IOException
    {
        if (!initialized) {
            if (!internalInit()) {
                throw new IOException("Can't init smartdrm");
            }
        }

        String assetId = dataSpec.a.getQueryParameter("r");
        String keyId = dataSpec.a.getQueryParameter("p");

        byte[] key = loadCachedKey(assetId, keyId);
        if (key == null)
            key = downloadKey(assetId, keyId);
        return key;
    }

    /**
     * Frees the native context and drops the context reference; keyCache, the stored settings and
     * initialized are left untouched.
     */
    void release()
    {
        if (contextHandle != 0) {
            cleaning = true;
            SmartDrmCleanupContext(contextHandle);
            contextHandle = 0;
            cleaning = false;
        }
        context = null;
    }
};
