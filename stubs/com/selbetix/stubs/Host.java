package com.selbetix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.selbetix.sdk.webserver.GpdWebServer;
import com.selbetix.service.GpdServiceExtServer;
import com.selbetix.service.GpdServiceServer;
import com.selbetix.voiceengine.GpdVoiceEngineServer;

import org.robolectric.Robolectric;

/**
 * Stand-in for what Android does between the apps of the terminal, under Robolectric: the apps of
 * the stand-in services count as installed, and bindService to each of them, and to the SDK's own
 * GpdWebServer, reaches a freshly created service.
 */
public class Host {

	public static void start(Application app) {
		bind(app, new ComponentName("com.selbetix.service", "com.selbetix.service.GpdServiceServer"),
				GpdServiceServer.class);
		bind(app, new ComponentName("com.selbetix.voiceengine", "com.selbetix.voiceengine.GpdVoiceEngineServer"),
				GpdVoiceEngineServer.class);
		bind(app, new ComponentName("com.selbetix.service.ext", "com.selbetix.service.GpdServiceExtServer"),
				GpdServiceExtServer.class);
		bind(app, new ComponentName(app, GpdWebServer.class), GpdWebServer.class);
	}

	private static void bind(Application app, ComponentName component, Class<? extends Service> serviceClass) {
		if (!component.getPackageName().equals(app.getPackageName())) {
			PackageInfo packageInfo = new PackageInfo();
			packageInfo.packageName = component.getPackageName();
			shadowOf(app.getPackageManager()).installPackage(packageInfo);
		}
		Intent intent = new Intent().setComponent(component);
		Service service = Robolectric.setupService(serviceClass);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
	}
}
