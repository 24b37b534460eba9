package com.aldemex.bdk;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import server.SharedServer;

/**
 * Robolectric with the stub server started before the app, and shared by all tests (with the
 * Gson its store speaks).
 */
public class BdkTestRunner extends RobolectricTestRunner {

	public BdkTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		SharedServer.SERVER.getClass();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("server").doNotAcquirePackage("com.google.gson").build();
	}
}
