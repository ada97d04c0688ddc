/*
 * Robolectric tests of the launch path from SplashActivity to the guide screens. The first checks
 * that a fresh launch reaches GuideActivityEx with three pages, three visible dots and both
 * buttons, then draws the window into target/start.png. The second reruns the application's
 * start-up with external storage unavailable and a wrong saved password for the seed user, and
 * expects a GuideActivity that stays open.
 */
package com.bellenor.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.bellenor.fitness.activity.GuideActivity;
import com.bellenor.fitness.activity.GuideActivityEx;
import com.bellenor.fitness.activity.SplashActivity;
import com.bellenor.fitness.utils.PlanSharedPref;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** The app's start, as the README's start command runs it: a fresh install reaches the guide. */
public class StartTest extends AppTestBase {

	@Test
	public void freshInstallReachesGuideWithPagesDotsAndButtons() throws Exception {
		// The splash finishes itself during setup and starts the guide.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(splash.isFinishing());
		GuideActivityEx guide = next(GuideActivityEx.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide_guidelist);
		assertEquals(3, pager.getAdapter().getCount());
		for (int id : new int[] { R.id.iv_guide_dot_left, R.id.iv_guide_dot_midder, R.id.iv_guide_dot_right })
			assertEquals(View.VISIBLE, guide.findViewById(id).getVisibility());
		assertEquals("注册", ((Button) guide.findViewById(R.id.btn_guide_register)).getText().toString());
		assertEquals("登录", ((Button) guide.findViewById(R.id.btn_guide_login)).getText().toString());

		System.out.println("Reached screen: " + guide.getClass().getSimpleName());
		View root = guide.getWindow().getDecorView();
		// Each side is at least 1 because Bitmap.createBitmap rejects a zero width or height,
		// which an unlaid-out window can have.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, and FileOutputStream fails if
		// the target directory does not exist.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	@Test
	public void startWithoutExternalStorageReachesTheGuideScreens() {
		// With storage state unknown, getExternalFilesDir returns null, as the next line checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		assertNull(app().getExternalFilesDir(Environment.DIRECTORY_MOVIES));
		// Runs the application's start-up again, now that external storage is unavailable.
		app().onCreate();
		logInSeedUser();
		// Replaces the seed user's saved password, so the stored credentials no longer match.
		PlanSharedPref.getInstance(app()).saveValue("password", "wrong");
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertFalse(next(GuideActivity.class).isFinishing());
	}
}
