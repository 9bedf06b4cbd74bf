/*
 * A feature switch that can re-read its on or off state through sync.
 */
package com.base.core.api;

public interface Enabler {
	        boolean isEnabled();
	        void sync();
}
