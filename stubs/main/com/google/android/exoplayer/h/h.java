// Stand-in for the modified ExoPlayer 1.x (obfuscated): SmoothStreaming manifest parser.
package com.google.android.exoplayer.h;

import android.util.Xml;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.k.ManifestParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.google.android.exoplayer.c.i.num;

public final class h implements ManifestParser {
    @Override
    public Object parse(String url, InputStream in) throws IOException {
        try {
            XmlPullParser x = Xml.newPullParser();
            x.setInput(in, null);
            Map<String, List<MediaFormat>> streams = new HashMap<>();
            d.ProtectionHeader protection = null;
            long durationUs = -1;
            String type = null, language = null;
            for (int event = x.next(); event != XmlPullParser.END_DOCUMENT; event = x.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = x.getName();
                if (x.getDepth() == 1 && !"SmoothStreamingMedia".equals(name)) {
                    throw new IOException("Not a SmoothStreaming manifest: " + url);
                }
                if ("SmoothStreamingMedia".equals(name)) {
                    long duration = num(x.getAttributeValue(null, "Duration"), 0);
                    boolean live = "true".equalsIgnoreCase(x.getAttributeValue(null, "IsLive"));
                    durationUs = live || duration == 0 ? -1 : (long) (duration * 1e6 / num(x.getAttributeValue(null, "TimeScale"), 10000000));
                } else if ("StreamIndex".equals(name)) {
                    type = x.getAttributeValue(null, "Type");
                    language = x.getAttributeValue(null, "Language");
                } else if ("QualityLevel".equals(name)) {
                    String own = x.getAttributeValue(null, "Language");
                    // Fragment timing (the c elements) and codec private data are not read here,
                    // so only formats are listed; ExoPlayer's parser keeps both for building
                    // chunks.
                    streams.computeIfAbsent(type, t -> new ArrayList<>()).add(new MediaFormat(
                            com.google.android.exoplayer.c.h.mime(type, x.getAttributeValue(null, "FourCC")),
                            (int) num(x.getAttributeValue(null, "Bitrate"), -1), (int) num(x.getAttributeValue(null, "MaxWidth"), -1),
                            (int) num(x.getAttributeValue(null, "MaxHeight"), -1), own != null ? own : language, false));
                } else if ("ProtectionHeader".equals(name)) {
                    // The header's data bytes are dropped and only SystemID is read, unlike
                    // ExoPlayer, which decodes the header content as well.
                    protection = new d.ProtectionHeader(UUID.fromString(x.getAttributeValue(null, "SystemID").replaceAll("[{}]", "")));
                }
            }
            return new d(protection, durationUs, streams);
        } catch (XmlPullParserException | RuntimeException e) {
            throw new IOException("Malformed SmoothStreaming manifest: " + url, e);
        }
    }
}
