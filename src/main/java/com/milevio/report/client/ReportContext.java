/*
 * Initializes the Infoc singleton with the given Android context.
 */
package com.milevio.report.client;

import android.content.Context;

import app.infoc.Infoc;

public class ReportContext {

    public static void init(Context context) {
        Infoc.getInstance().init(context);
    }
}
