/*
 * Posts a report's bytes to a URL on a background thread and turns the server's reply into a
 * Result. send wraps the response in a SendTask and either starts it as a thread or submits it to
 * the executor. The task reads the whole reply body, joins its lines with CRLF and hands the text
 * to Result.parse; only a reply with code 1 counts as success. The callback then gets
 * onTimedResponse with the server time on success, or onResponse otherwise, on the worker thread.
 */
package com.milevio.report.client;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpSender implements ReportClient {

    private ThreadPoolExecutor executor;

    public void send(Response response, String url, Callback callback) {
        SendTask task = new SendTask(response, url, callback);

        // With no executor, each send gets a new thread of its own.
        if (null == executor) {
            task.start();
        } else {
            executor.submit(task);
        }
    }

    public static class Result {
        public long time = 0;
        public int code = 0;

        /**
         * Expects three CRLF-separated lines: [common], result=N and time=T. For example,
         * [common], result=1, time=42 yields code 1 and time 42. Empty text returns null, as does
         * a wrong header or key on any of the first three lines. Fewer than three lines gives a
         * Result with code and time left at 0, which the sender treats as failure. A number that
         * does not parse leaves its field at 0.
         */
        static Result parse(String message) {
            try {
                if (TextUtils.isEmpty(message)) {
                    return null;
                }
            } catch (Exception e) {
                // ignore
            }

            String[] lines = message.split("\r\n");
            Result result = new Result();

            if (null != lines && lines.length >= 3) {
                if (!"[common]".equals(lines[0])) {
                    return null;
                }

                String sResult = "result=";

                if (!lines[1].startsWith(sResult)) {
                    return null;
                } else {
                    String code = lines[1].substring(sResult.length());

                    try {
                        result.code = Integer.parseInt(code.trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                String sTime = "time=";

                if (!lines[2].startsWith(sTime)) {
                    return null;
                } else {
                    String time = lines[2].substring(sTime.length());

                    try {
                        result.time = Long.parseLong(time.trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }
    }

    private class SendTask extends Thread {
        private final String url;
        private final Response data;
        private final ReportClient.Callback callback;

        private SendTask(Response data, String url, Callback callback) {
            this.url = url;
            this.data = data;
            this.callback = callback;
        }

        @Override
        public void run() {
            HttpClient httpClient = null;
            boolean success = false;
            Result result = null;

            try {
                httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(this.url);
                HttpEntity entityRequest = new ByteArrayEntity(data.getData());

                httpPost.setEntity(entityRequest);
                HttpResponse httpResponse = httpClient.execute(httpPost);

                entityRequest = httpResponse.getEntity();

                InputStream inputStream = entityRequest.getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                String headerInfo = "";
                String sTemp;

                while ((sTemp = reader.readLine()) != null) {
                    // Lines are joined with CRLF because parse splits on exactly that sequence.
                    headerInfo = headerInfo + sTemp + "\r\n";
                }

                result = Result.parse(headerInfo);
                // Only code 1 counts as success; a null result, any other code, or an exception
                // leaves success false.
                success = (null != result) && (1 == result.code);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // Shuts the connection manager down on every path, so the client's connections are
                // released even after an exception.
                if (httpClient != null && httpClient.getConnectionManager() != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }

            if (null != callback) {
                // Exceptions thrown by the callback are swallowed so they cannot escape the worker
                // thread.
                try {
                    if (success) {
                        callback.onTimedResponse(result.time, this.data);
                    } else {
                        callback.onResponse(this.data);
                    }
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
    }
}
