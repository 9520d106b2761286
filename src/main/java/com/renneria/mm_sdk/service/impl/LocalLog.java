/*
 * Provides the shared timestamp format, and appends one record per line to files under the app's
 * private files directory for the location and beacon collectors.
 */
package com.renneria.mm_sdk.service.impl;

import android.content.Context;

import com.renneria.mm_sdk.util.MMLog;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 端末内のログ.
 *
 * テーブルの無い収集データ (位置情報、Beacon) は、1件1行のJSONで filesDir/mmsdk/&lt;名前&gt;.log に追記する.
 * SDKに送信先が無いので、データは端末に残す.
 */
final class LocalLog {

    private static final String DIRECTORY = "mmsdk";

    /**
     * 日時の書式 (LOGGING_DATEなど).
     */
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private LocalLog() {
    }

    /**
     * @return 現在日時 (LOGGING_DATEなどの日時の書式)
     */
    static String now() {
        return format(System.currentTimeMillis());
    }

    /**
     * @param time 時刻 (ms)
     * @return 日時の文字列
     */
    static String format(final long time) {
        // A new SimpleDateFormat is created on each call because that class is not thread-safe.
        // Time is shown in the device's default time zone, and milliseconds are dropped.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(time));
    }

    /**
     * ログに1件追記する.
     *
     * @param context Context
     * @param name    ログ名
     * @param record  記録するデータ
     */
    static synchronized void append(final Context context, final String name, final JSONObject record) {
        final File directory = new File(context.getFilesDir(), DIRECTORY);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            MMLog.e("cannot create " + directory);
            return;
        }
        // Append mode keeps the earlier records, and the file is created on the first write.
        // try-with-resources closes the file after each record, so the line is written out before
        // the method returns. Because the method is synchronized, two appends in this process
        // cannot mix their lines.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(directory, name + ".log"), true),
                StandardCharsets.UTF_8)) {
            writer.write(record.toString());
            writer.write('\n');
        } catch (IOException e) {
            MMLog.e("cannot write " + name + " log. " + e);
        }
    }
}
