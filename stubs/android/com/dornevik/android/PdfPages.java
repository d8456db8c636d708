/*
 * Stand-in for Android's native PDF engine (pdfium and Skia's PDF backend, which Robolectric does
 * not have): writes pages drawn as bitmaps into a plain PDF, one deflated RGB image per page, and
 * reads such a PDF back.
 */
package com.dornevik.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class PdfPages {

    private static final Pattern IMAGE = Pattern.compile("/Width (\\d+) /Height (\\d+) /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length (\\d+) >>\nstream\n");

    public static void write(List<Bitmap> pages, OutputStream out) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        int n = pages.size();
        ascii(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) kids.append(3 + 3 * i).append(" 0 R ");
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
        for (int i = 0; i < n; i++) {
            Bitmap page = pages.get(i);
            int w = page.getWidth(), h = page.getHeight(), image = 4 + 3 * i, content = 5 + 3 * i;
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im"
                    + i + " " + image + " 0 R >> >> /Contents " + content + " 0 R >>");
            ByteArrayOutputStream rgb = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(rgb)) {
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        // Alpha is dropped, so a translucent pixel reads back opaque, unlike
                        // Skia's PDF backend, which keeps transparency with a soft mask.
                        int c = page.getPixel(x, y);
                        deflate.write(Color.red(c));
                        deflate.write(Color.green(c));
                        deflate.write(Color.blue(c));
                    }
                }
            }
            offsets.add(pdf.size());
            ascii(pdf, image + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + rgb.size() + " >>\nstream\n");
            rgb.writeTo(pdf);
            ascii(pdf, "\nendstream\nendobj\n");
            String draw = "q " + w + " 0 0 " + h + " 0 0 cm /Im" + i + " Do Q";
            object(pdf, offsets, "<< /Length " + draw.length() + " >>\nstream\n" + draw + "\nendstream");
        }
        int xref = pdf.size();
        ascii(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) ascii(pdf, String.format("%010d 00000 n \n", offset));
        ascii(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    /** The pages of a PDF that write made. */
    public static List<Bitmap> read(InputStream in) throws IOException {
        byte[] pdf = in.readAllBytes();
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        List<Bitmap> pages = new ArrayList<>();
        Matcher m = IMAGE.matcher(text);
        // Only image headers laid out exactly as write emits them are found; any other PDF yields
        // an empty list, where pdfium would render its pages.
        while (m.find()) {
            int w = Integer.parseInt(m.group(1)), h = Integer.parseInt(m.group(2)), length = Integer.parseInt(m.group(3));
            byte[] rgb;
            try (InflaterInputStream inflate = new InflaterInputStream(new java.io.ByteArrayInputStream(pdf, m.end(), length))) {
                rgb = inflate.readAllBytes();
            }
            Bitmap page = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < w * h; i++) {
                page.setPixel(i % w, i / w, Color.rgb(rgb[3 * i] & 255, rgb[3 * i + 1] & 255, rgb[3 * i + 2] & 255));
            }
            pages.add(page);
        }
        return pages;
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) {
        offsets.add(pdf.size());
        ascii(pdf, (offsets.size()) + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void ascii(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
