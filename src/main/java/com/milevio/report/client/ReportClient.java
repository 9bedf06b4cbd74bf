/*
 * Callback contract for a report send: onTimedResponse carries the server's time, while onResponse
 * reports without it.
 */
package com.milevio.report.client;

public interface ReportClient {

    interface Callback {
        void onResponse(Response response);

        void onTimedResponse(long time, Response response);
    }
}
