/*
 * Destination for the tagged messages that Logger forwards.
 */
package com.base.core.api;

public interface LogSink {
	 void write(String tag, String message);
}
