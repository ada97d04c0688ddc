package com.bellenor.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bellenor.fitness.activity.MainActivity;
import com.bellenor.fitness.activity.SplashActivity;
import com.bellenor.fitness.constant.PlanApplication;
import com.bellenor.fitness.utils.CommonUtis;
import com.bellenor.fitness.utils.UrlUtils;
import com.bellenor.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Starts the server stand-in per test, points the app at it, and walks screens as Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "123456";
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty(UrlUtils.SERVER_SETTING, server.getBase());
	}

	@After
	public void stopServer() {
		System.clearProperty(UrlUtils.SERVER_SETTING);
		server.stop();
	}

	protected PlanApplication app() {
		return (PlanApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (network answers arrive on it). */
	public static void waitFor(Callable<Boolean> condition) {
		long deadline = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > deadline)
					throw new AssertionError("timed out waiting");
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the next activity the app starts, checks its class and starts it with that intent. */
	protected <T extends Activity> T next(Class<T> cls) {
		return nextController(cls).get();
	}

	/** As next, keeping the controller, so that the test can leave the screen. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> ActivityController<T> nextController(Class<T> cls) {
		final Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null);
		assertNotNull(intent[0].getComponent());
		assertEquals(cls.getName(), intent[0].getComponent().getClassName());
		return (ActivityController<T>) (ActivityController<?>) Robolectric.buildActivity((Class<Activity>) (Class<?>) cls, intent[0]).setup();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The app's start with a saved session: SplashActivity logs in by itself and opens MainActivity. */
	protected MainActivity startLoggedIn() {
		logInSeedUser();
		Robolectric.buildActivity(SplashActivity.class).setup();
		return next(MainActivity.class);
	}

	/** Posts JSON to the server stand-in, as the app does, to read or check its state. */
	protected JsonObject api(String name, String json) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.getBase() + "/bellenor/index.php/home/" + name).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
			return new JsonParser().parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Saves a logged-in session for the seeded user, as LoginActivity does, after a real login. */
	protected void logInSeedUser() {
		com.bellenor.fitness.utils.PlanSharedPref pref = com.bellenor.fitness.utils.PlanSharedPref.getInstance(app());
		pref.saveValue("username", PHONE);
		pref.saveValue("password", CommonUtis.shaEncode(PASSWORD));
		pref.saveValue("isLogined", true);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
