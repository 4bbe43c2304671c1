package com.daldalia.klinsurance;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Host setting: android-all carries a few old org.apache.http classes (the SSL socket factory among them) that
 * don't fit the httpclient 4.5 that the app's DefaultHttpClient runs on here, so the sandbox takes the whole
 * package from the class path, where httpclient comes first. Registered in META-INF/services.
 */
public class ApacheHttpConfigurer extends AndroidConfigurer {
	public ApacheHttpConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		builder.doNotAcquirePackage("org.apache.http.");
	}
}
