/*
 * Builds a GET request that reports a finished upload of one content id to the upload address. On
 * failure it writes a stack-trace file, then lets the base loader handle the failure.
 * setSubstanceForm should be called before any failure, because the log reads the stored form.
 */
package com.duanqu.qupai.dao.http.loader;

import android.text.TextUtils;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.client.BaseAddress;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.utils.FileUtil;
import com.loopj.android.http.RequestParams;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.List;

public class UploadVideoCompleted extends HttpLoader {

    /**
     * Read only by writeException, which writes its toString as the last line of the log.
     */
    SubstanceForm substance;

    public UploadVideoCompleted(TokenClient tokenClient) {
        super(tokenClient);
    }

    public void setSubstanceForm(SubstanceForm substance) {
        this.substance = substance;
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress,
            List<Object> args) {

        RequestParams params = new RequestParams();
        // Only the first argument is read, as the content id; the version is fixed at "3".
        params.put("cid", args.get(0));
        params.put("v", "3");

        vo = new RequestVo.Builder("/content/upload/complete", listener)
                .requestType(RequestType.GET).buildAddress(BaseAddress.UPLOAD)
                .buildParams(params).build();

    }

    @Override
    protected void onLoadFailed(int statusCode, Throwable error,
            String content) {
        // The file is written first, and the failure then still reaches the base handler.
        writeException(statusCode, error, content);
        super.onLoadFailed(statusCode, error, content);
    }

    // 写log
    public void writeException(int statusCode, Throwable ex, String content) {

        Date now = new Date();
        Writer result = new StringWriter();
        PrintWriter printWrite = new PrintWriter(result);
        // The trace goes into the string for the file and is also printed to standard error.
        ex.printStackTrace(printWrite);
        ex.printStackTrace();

        String logDir;
        try {
            logDir = FileUtil.getLogDir();

            // A null or empty log directory means no file is written.
            if (!TextUtils.isEmpty(logDir)) {

                String logname = "upload_complete_error_"
                        + System.currentTimeMillis();

                // The millisecond time keeps file names apart; for example, time 1234 gives
                // upload_complete_error_1234.stacktrace.
                String path = logDir + File.separator + logname
                        + ".stacktrace";

                BufferedWriter write;
                write = new BufferedWriter(new FileWriter(path));

                // File layout: date, status code, blank line, trace, response content, then the
                // substance form.
                write.write("Date: " + now + "\n");
                write.write("status code " + statusCode + "\n");
                write.write("\n");
                write.write(result.toString());
                write.write("\n");
                write.write("content " + content);
                write.write("\n");
                write.write("video info : " + substance.toString());
                write.flush();
                write.close();
            }

        } catch (IOException e) {
            // Write errors are only printed, so onLoadFailed still goes on to the base handler.
            e.printStackTrace();
        }

    }

}
