/*
 * Holds plain HTTP helpers. One sends a GET and returns the trimmed body; the other POSTs a single
 * file as a multipart/form-data form. Both use a five-second connect and read timeout. Any
 * exception becomes a neutral result, an empty string or false, so callers only check the return
 * value.
 */
package com.ixronix.robi.rbplayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * FlashAir (無線LAN SDカード) との HTTP 通信。
 * UploadLogFile のバックグラウンド処理から呼ばれる。
 */
public class FlashAirRequest {
    /**
     * Milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 5000;
    private static final String BOUNDARY = "----RbPlayerBoundary";

    // GETして本文を返す。接続できない場合は空文字 (SUCCESSではない)
    public static String getString(String command) {
        try {
            HttpURLConnection urlCon = (HttpURLConnection) new URL(command).openConnection();
            urlCon.setConnectTimeout(TIMEOUT);
            urlCon.setReadTimeout(TIMEOUT);
            InputStream in = urlCon.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            // Copies 1 KB chunks until read reports the end of the stream.
            while ((len = in.read(buf)) > 0) {
                body.write(buf, 0, len);
            }
            in.close();
            urlCon.disconnect();
            // The body is decoded as UTF-8 and trimmed, so leading and trailing whitespace and
            // line breaks are dropped.
            return body.toString("UTF-8").trim();
        } catch (Exception e) {
            return "";
        }
    }

    // upload.cgi に multipart/form-data でファイルを送る。カードが受け取ればtrue
    public static boolean upload(String uploadUrl, String fileName, byte[] data) {
        try {
            HttpURLConnection urlCon = (HttpURLConnection) new URL(uploadUrl).openConnection();
            urlCon.setConnectTimeout(TIMEOUT);
            urlCon.setReadTimeout(TIMEOUT);
            urlCon.setDoOutput(true);
            urlCon.setRequestMethod("POST");
            urlCon.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = urlCon.getOutputStream();
            // The part header holds the boundary line, a form field named file that carries
            // fileName, and a binary content type. A blank line ends it, and the raw bytes follow.
            out.write(("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            out.write(data);
            // The closing delimiter is the boundary followed by two dashes, which tells the server
            // the single part has ended.
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();
            // Reading the response code completes the request; only 200 counts as success.
            int code = urlCon.getResponseCode();
            urlCon.disconnect();
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        }
    }
}
