// Stand-in for the modified ExoPlayer 1.x (obfuscated): DefaultUriDataSource (http(s), file, asset, udp).
package com.google.android.exoplayer.j;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.Map;

public class p implements DataSource {
    private final Context context;
    private final m meter;
    private final String userAgent;
    private final Map headers;
    private o http;
    private InputStream in;
    private DatagramSocket socket;
    private DatagramPacket packet;
    private int packetPos;

    public p(Context context, m meter, String userAgent, Map headers) {
        this.context = context;
        this.meter = meter;
        this.userAgent = userAgent;
        this.headers = headers;
    }

    public p(Context context, String userAgent, Map headers) {
        this(context, null, userAgent, headers);
    }

    public static byte[] readAll(DataSource source, Uri uri) throws IOException {
        try {
            source.open(new k(uri));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = source.read(buffer, 0, buffer.length)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            source.close();
        }
    }

    @Override
    public long open(k spec) throws IOException {
        close();
        Uri uri = spec.a;
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            http = new o(userAgent, null);
            http.meter = meter;
            if (headers != null) {
                for (Object e : headers.entrySet()) {
                    http.a(String.valueOf(((Map.Entry) e).getKey()), String.valueOf(((Map.Entry) e).getValue()));
                }
            }
            return http.open(spec);
        }
        long length = -1;
        if ("udp".equals(scheme) || "igmp".equals(scheme)) {
            openUdp(uri);
        } else if ("asset".equals(scheme) || "assets".equals(scheme)) {
            in = context.getAssets().open(uri.getPath().replaceFirst("^/+", ""));
        } else if (scheme == null || "file".equals(scheme)) {
            // A path under /android_asset/ is opened as a plain file here, whereas ExoPlayer's
            // DefaultUriDataSource reads such paths from the app's assets.
            File file = new File(uri.getPath());
            in = new FileInputStream(file);
            length = file.length();
        } else {
            // Any other scheme, content included, fails here, unlike ExoPlayer's
            // DefaultUriDataSource, which reads content URIs through the content resolver and
            // hands other schemes to its HTTP source.
            throw new IOException("Unsupported URI: " + uri);
        }
        if (meter != null) {
            meter.transferStart();
        }
        return length;
    }

    private void openUdp(Uri uri) throws IOException {
        String host = uri.getHost();
        InetAddress address = TextUtils.isEmpty(host) ? null : InetAddress.getByName(host);
        boolean multicast = address != null && address.isMulticastAddress();
        socket = multicast ? new MulticastSocket(uri.getPort()) : new DatagramSocket(uri.getPort());
        try {
            if (multicast) {
                ((MulticastSocket) socket).joinGroup(new InetSocketAddress(address, uri.getPort()), null);
            }
            socket.setSoTimeout(5000);
            packet = new DatagramPacket(new byte[65536], 65536);
            receive();
        } catch (IOException e) {
            socket.close();
            socket = null;
            throw e instanceof SocketTimeoutException ? new IOException("No datagram on " + uri + " within 5 s", e) : e;
        }
    }

    private void receive() throws IOException {
        packet.setLength(packet.getData().length);
        socket.receive(packet);
        packetPos = 0;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (http != null) {
            return http.read(buffer, offset, length);
        }
        int n;
        if (socket != null) {
            if (packetPos == packet.getLength()) {
                receive();
            }
            n = Math.min(length, packet.getLength() - packetPos);
            System.arraycopy(packet.getData(), packetPos, buffer, offset, n);
            packetPos += n;
        } else {
            n = in.read(buffer, offset, length);
        }
        if (n > 0 && meter != null) {
            meter.bytesTransferred(n);
        }
        return n;
    }

    @Override
    public void close() {
        if (http != null) {
            http.close();
            http = null;
            return;
        }
        if (in == null && socket == null) {
            return;
        }
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ignored) {
        }
        if (socket != null) {
            socket.close();
        }
        in = null;
        socket = null;
        if (meter != null) {
            meter.transferEnd();
        }
    }
}
