/*
 * An app module that exposes its feature gate and a start entry point.
 */
package com.base.core.api;

public interface Module {
	        Enabler getGate();
	        void start();
}
