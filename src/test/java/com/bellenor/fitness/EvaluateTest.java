/*
 * Drives the body-evaluation flow under Robolectric. Each test logs in, taps the start button on
 * the first plan row, and builds BodyEvaluateActivity from the intent that tap records. It then
 * works the six ViewPager pages through small helpers: page() switches and idles the main looper
 * before reading a fragment's view, pick() opens a label's wheel dialog, moves it and confirms,
 * and touch() feeds raw motion events to a wheel. The controller is kept in a field so the @After
 * method can tear the activity down. Photo tests write PNG files of known widths, so a loaded
 * bitmap shows which file reached which slot.
 */
package com.bellenor.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellenor.fitness.activity.ActionProActivity;
import com.bellenor.fitness.activity.BodyEvaluateActivity;
import com.bellenor.fitness.activity.EvaluateDetailActionActivity;
import com.bellenor.fitness.activity.EvaluateDetailPhotoActivity;
import com.bellenor.fitness.activity.MeasureIntroActivity;
import com.bellenor.fitness.activity.TakephotoIntroActivity;
import com.bellenor.fitness.adapter.RegisterPagerAdapter;
import com.bellenor.fitness.dialog.SelectImageDialog;
import com.bellenor.fitness.fragment.*;
import com.bellenor.fitness.widget.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Body evaluation: BodyEvaluateActivity's six pages, their wheel pickers, photos and intro screens. */
public class EvaluateTest extends AppTestBase {
	/**
	 * Set by open(). It stays null in a test that never reached open(), and teardown checks for
	 * that.
	 */
	private ActivityController<BodyEvaluateActivity> ctl;

	/**
	 * JUnit builds a new instance for each test, so this only tears down the activity opened by
	 * the current test.
	 */
	@After
	public void closeEvaluation() {
		if (ctl != null) ctl.pause().stop().destroy();	// pages 4/5 leave the EventBus
	}

	/** A logged-in session (auto-login saves nicker/header), then 开始测试 on the status-1 plan's row. */
	private BodyEvaluateActivity open() {
		// startLoggedIn gives the main screen, whose plan list is filled after the session's data
		// arrives.
		ListView lv = (ListView) startLoggedIn().findViewById(R.id.lv_home_list_feed);
		// The list fills later, so the test polls until the first visible row is one that offers
		// the start button.
		waitFor(() -> lv.getChildCount() > 0 && lv.getChildAt(0).findViewById(R.id.tv_start_evaluate) != null);
		click(lv.getChildAt(0), R.id.tv_start_evaluate);
		// Robolectric only records the started intent, so the test builds the activity itself from
		// that intent and keeps its extras.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(BodyEvaluateActivity.class.getName(), intent.getComponent().getClassName());
		ctl = Robolectric.buildActivity(BodyEvaluateActivity.class, intent).setup();
		return ctl.get();
	}

	/**
	 * Runs the posted main-looper work, such as page creation or dialog dismissal, so the
	 * assertions that follow see its results.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Switches without smooth scrolling and idles so the adapter creates the page. The view
	 * returned can be a new one after the pager destroyed an earlier one, which the rebuild checks
	 * rely on.
	 */
	private static View page(BodyEvaluateActivity a, int i) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.vPager);
		pager.setCurrentItem(i, false);
		idle();
		return ((RegisterPagerAdapter) pager.getAdapter()).getItem(i).getView();
	}

	/** Taps a label, moves its dialog's wheel to index k (k < 0: leaves it) and confirms; returns the wheel. */
	private static WheelView pick(View page, int id, int k) {
		// Each label opens a new AlertDialog; getLatestAlertDialog picks the one this click
		// showed.
		click(page, id);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		WheelView wv = (WheelView) d.findViewById(R.id.wheel_view_wv);
		// The wheel is moved before confirming, so the positive button reads the moved selection.
		if (k >= 0) wv.setSeletion(k);
		idle();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming must close the dialog, or the next pick() would find this dialog again.
		assertFalse(d.isShowing());
		return wv;
	}

	/**
	 * The caller passes the same down time for each event of one gesture, so the view treats them
	 * as a single drag. The event is recycled after dispatch because obtain() takes it from a
	 * pool.
	 */
	private static void touch(View v, long down, long at, int action, float y) {
		MotionEvent e = MotionEvent.obtain(down, at, action, v.getWidth() / 2f, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Returns -1 for a null drawable or a non-bitmap drawable, so a slot still showing its
	 * placeholder never matches a test width.
	 */
	private static int bitmapWidth(View page, int id) {
		Drawable d = ((ImageView) page.findViewById(id)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/**
	 * Only the width matters: 40 and 50 px files tell the camera shot and the album pick apart
	 * once decoded.
	 */
	private static File png(File f, int w) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(w, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	@Test
	public void sixPagesInOrderAndWheelSettlesOnTheMiddleItemAfterADrag() {
		BodyEvaluateActivity a = open();
		RegisterPagerAdapter adapter = (RegisterPagerAdapter) ((ViewPager) a.findViewById(R.id.vPager)).getAdapter();
		Class<?>[] pages = { EvaluateFragment0.class, EvaluateFragment1.class, EvaluateFragment2.class,
				EvaluateFragment3.class, EvaluateFragment4.class, EvaluateFragment5.class };
		// The adapter must hold exactly the six evaluation fragments, in order, with the first
		// shown.
		assertEquals(6, adapter.getCount());
		assertEquals(0, ((ViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
		for (int i = 0; i < 6; i++) assertSame(pages[i], adapter.getItem(i).getClass());
		View p0 = page(a, 0);
		assertEquals("健身小白", text(p0, R.id.tv_nicker));
		assertEquals("175 cm", text(p0, R.id.tv_height));

		click(p0, R.id.tv_height);	// 140..200, offset 2, starts at 175
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		WheelView wv = (WheelView) d.findViewById(R.id.wheel_view_wv);
		ViewGroup rows = (ViewGroup) wv.getChildAt(0);
		// 61 values (140 to 200) plus two blank rows above and below for offset 2 gives 65 rows.
		assertEquals(61 + 4, rows.getChildCount());
		// Row 1 is padding and row 2 holds the first value; the last row, 64, is padding again.
		assertEquals("", ((TextView) rows.getChildAt(1)).getText().toString());
		assertEquals("140", ((TextView) rows.getChildAt(2)).getText().toString());
		assertEquals("", ((TextView) rows.getChildAt(64)).getText().toString());
		int h = rows.getChildAt(0).getHeight();
		assertTrue(h > 0);
		// Five visible rows is 2 × offset + 1, so the selected row sits in the middle.
		assertEquals(5 * h, wv.getHeight());
		// 175 is index 35 from 140. Scrolling 35 rows leaves rows 35 to 39 visible, and the middle
		// one, row 37 (2 + 35), reads 175.
		assertEquals(35 * h, wv.getScrollY());
		assertEquals("175", wv.getSeletedItem());

		// the user drags three rows up, holds still, lets go: the wheel settles on 178
		float y = 4.5f * h, dy = 3 * h + ViewConfiguration.get(a).getScaledTouchSlop();
		long t = SystemClock.uptimeMillis();
		touch(wv, t, t, MotionEvent.ACTION_DOWN, y);
		// Ten even steps, 20 ms apart, reach the full distance after 200 ms.
		for (int i = 1; i <= 10; i++) touch(wv, t, t + 20 * i, MotionEvent.ACTION_MOVE, y - dy * i / 10);
		// The finger lifts 800 ms after the last move, so no fling velocity is left and the wheel
		// only snaps to the nearest row.
		touch(wv, t, t + 1000, MotionEvent.ACTION_UP, y - dy);
		// Gives the wheel's settle scroll time to run on the paused main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("178", wv.getSeletedItem());
		assertEquals(175, a.m_nHeight);	// not confirmed: a dismissed dialog would change nothing
		assertEquals("175 cm", text(p0, R.id.tv_height));
		// Only the positive button copies the wheel's item into the label and the activity field.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("178 cm", text(p0, R.id.tv_height));
		assertEquals(178, a.m_nHeight);
	}

	@Test
	public void page0PickersShowTheirValuesAndARebuiltPageKeepsThem() {
		BodyEvaluateActivity a = open();
		View p0 = page(a, 0);
		// Index 0 on the gender wheel is 女, and index 28 on the year wheel is 1988.
		pick(p0, R.id.tv_gender, 0);
		pick(p0, R.id.rl_year, 28);
		// The month is left at its initial item, which reads 2 in the check below.
		pick(p0, R.id.rl_month, -1);
		// February 1988 is a leap month, so the day wheel holds 29 days plus four padding rows.
		// Index 28 is day 29.
		assertEquals(29 + 4, ((ViewGroup) pick(p0, R.id.rl_day, 28).getChildAt(0)).getChildCount());	// Feb 1988
		// Weight index 20 reads 60, and body-fat index 20 reads 20 %.
		pick(p0, R.id.tv_weight, 20);
		pick(p0, R.id.tv_tzl, 20);
		assertEquals("20 %", text(p0, R.id.tv_tzl));
		assertEquals(20, a.m_nTZL);
		// Index 0 on the body-fat wheel is stored as -1 and shown as 不清楚.
		pick(p0, R.id.tv_tzl, 0);
		assertEquals("女 1988 2 29 175 60 -1", a.m_strGender + " " + a.m_nYear + " " + a.m_nMonth + " " + a.m_nDay
				+ " " + a.m_nHeight + " " + a.m_nWeight + " " + a.m_nTZL);
		int[] ids = { R.id.tv_gender, R.id.tv_year, R.id.tv_month, R.id.tv_day, R.id.tv_height, R.id.tv_weight, R.id.tv_tzl };
		String shown = "";
		for (int id : ids) shown += " " + text(p0, id);
		assertEquals(" 女 1988 2 29 175 cm 60 kg 不清楚", shown);

		// Moving to page 5 lets the pager destroy page 0's view. Going back builds a new view,
		// which must be filled from the activity's fields, not from the old view.
		page(a, 5);
		View again = page(a, 0);
		assertNotSame(p0, again);
		String rebuilt = "";
		for (int id : ids) rebuilt += " " + text(again, id);
		assertEquals(shown, rebuilt);
		// Index 0 is January, so the day wheel rebuilds with 31 days plus padding.
		pick(again, R.id.rl_month, 0);	// January 1988
		assertEquals(31 + 4, ((ViewGroup) pick(again, R.id.rl_day, -1).getChildAt(0)).getChildCount());
	}

	@Test
	public void girthsIllnessAndFitnessPagesKeepTheirValues() {
		BodyEvaluateActivity a = open();
		View p1 = page(a, 1);
		int[] girths = { R.id.tv_bustwidth, R.id.tv_waistwidth, R.id.tv_breechwidth, R.id.tv_top_bwL, R.id.tv_top_bwR,
				R.id.tv_DTL, R.id.tv_DTR };
		// Index 5 on each girth wheel gives the values checked below, so each wheel starts 5 below
		// them, for example bust 70 and upper arm 10.
		for (int id : girths) pick(p1, id, 5);
		String shown = "";
		for (int id : girths) shown += " " + text(p1, id);
		assertEquals(" 75 cm 45 cm 75 cm 15 cm 15 cm 35 cm 35 cm", shown);
		assertEquals("75 45 75 15 15 35 35", a.m_nBustwidth + " " + a.m_nWaistwidth + " " + a.m_nBreechwidth + " "
				+ a.m_nTopBwL + " " + a.m_nTopBwR + " " + a.m_nDTL + " " + a.m_nDTR);

		View p2 = page(a, 2);
		((EditText) p2.findViewById(R.id.et_content)).setText("  高血压 ");
		assertEquals("高血压", a.m_strSickness);

		View p3 = page(a, 3);
		// Index 5 gives heart rate 45, and indexes 9 and 29 give 10 push-ups and 30 crunches, so
		// those two wheels start at 1.
		pick(p3, R.id.tv_heart_rate, 5);
		pick(p3, R.id.tv_pushup, 9);
		pick(p3, R.id.tv_crunch, 29);
		assertEquals("45 次/分钟 10 个/分钟 30 个/分钟", text(p3, R.id.tv_heart_rate) + " " + text(p3, R.id.tv_pushup) + " "
				+ text(p3, R.id.tv_crunch));
		assertEquals("45 10 30", a.m_nHeartRate + " " + a.m_nPushup + " " + a.m_nCrunh);

		page(a, 5);	// pages 0..3 lose their views
		View again = page(a, 1);
		assertNotSame(p1, again);
		String rebuilt = "";
		for (int id : girths) rebuilt += " " + text(again, id);
		assertEquals(shown, rebuilt);
		// The restored field is compared after trim because the test only checks the stored,
		// trimmed text.
		assertEquals("高血压", text(page(a, 2), R.id.et_content).trim());
		View p3again = page(a, 3);
		assertNotSame(p3, p3again);
		assertEquals("45 次/分钟 10 个/分钟 30 个/分钟", text(p3again, R.id.tv_heart_rate) + " " + text(p3again, R.id.tv_pushup)
				+ " " + text(p3again, R.id.tv_crunch));
	}

	@Test
	public void photoSlotsBringTheCameraOrAlbumPhotoBackToTheirOwnPage() throws Exception {
		BodyEvaluateActivity a = open();
		View p4 = page(a, 4);
		// Page 5 already has a view while page 4 is shown, because the pager keeps the neighbour
		// of the current page.
		View p5 = ((RegisterPagerAdapter) ((ViewPager) a.findViewById(R.id.vPager)).getAdapter()).getItem(5).getView();
		// These drawables are kept to prove, at the end, that slots nobody picked are left
		// untouched.
		Drawable bm = ((ImageView) p5.findViewById(R.id.iv_bm)).getDrawable();
		Drawable tq = ((ImageView) p5.findViewById(R.id.iv_tq)).getDrawable();
		Drawable cl = ((ImageView) p4.findViewById(R.id.iv_cl)).getDrawable();

		// page 4, front photo (ll_zl) with the camera
		click(p4, R.id.ll_zl);
		PopupWindow select = shadowOf(app()).getLatestPopupWindow();
		assertTrue(select.isShowing());
		// Showing the picker also shows the page's dimming view.
		assertEquals(View.VISIBLE, p4.findViewById(R.id.v_mengban).getVisibility());
		click(select.getContentView(), R.id.tv_take_photo);
		// The camera request must carry the output Uri extra, because the result arrives with null
		// data.
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(SelectImageDialog.PHOTO_TAKEPHOTO, camera.requestCode);
		// Stands in for the camera by writing a 40 px PNG at the path the activity asked the
		// camera to use.
		File shot = png(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40);
		// Null data is passed, so the activity has to load from its own output path.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The decoded bitmap arrives later, so the test polls for its width.
		waitFor(() -> bitmapWidth(p4, R.id.iv_zl) == 40);
		assertEquals(shot.getPath(), a.m_strZLPath);
		assertFalse(select.isShowing());
		// Finishing a pick hides the popup and turns the dimming view back to INVISIBLE.
		assertEquals(View.INVISIBLE, p4.findViewById(R.id.v_mengban).getVisibility());

		// page 5, forward bend (ll_tq) from the album
		click(p5, R.id.ll_tq);
		select = shadowOf(app()).getLatestPopupWindow();
		click(select.getContentView(), R.id.tv_from_album);
		// Choosing the album closes the popup before the picker is started.
		assertFalse(select.isShowing());
		ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		assertEquals(SelectImageDialog.PHOTO_ALBUM, album.requestCode);
		File picked = png(new File(app().getFilesDir(), "album/bend.png"), 50);
		// The album result carries the chosen file as a file Uri in its data.
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(() -> bitmapWidth(p5, R.id.iv_tq) == 50);
		assertEquals(picked.getPath(), a.m_strTQPath);

		// each page took only its own slot's photo
		assertEquals(shot.getPath(), a.m_strZLPath);
		assertNull(a.m_strCLPath);
		assertNull(a.m_strBMPath);
		assertEquals(40, bitmapWidth(p4, R.id.iv_zl));
		// assertSame shows the other page's photo slots still hold their original drawables.
		assertSame(cl, ((ImageView) p4.findViewById(R.id.iv_cl)).getDrawable());
		assertSame(bm, ((ImageView) p5.findViewById(R.id.iv_bm)).getDrawable());
		assertNotSame(tq, ((ImageView) p5.findViewById(R.id.iv_tq)).getDrawable());
	}

	@Test
	public void cancelledOrEmptyPhotoResultsAndTheCancelButtonChangeNothing() {
		BodyEvaluateActivity a = open();
		View p5 = page(a, 5);
		click(p5, R.id.ll_bm);
		PopupWindow select = shadowOf(app()).getLatestPopupWindow();
		// Cancel closes the popup and clears the dimming view, and starts no activity.
		click(select.getContentView(), R.id.tv_cancel);
		assertFalse(select.isShowing());
		assertEquals(View.INVISIBLE, p5.findViewById(R.id.v_mengban).getVisibility());
		assertNull(shadowOf(app()).getNextStartedActivity());

		click(p5, R.id.ll_bm);
		click(shadowOf(app()).getLatestPopupWindow().getContentView(), R.id.tv_from_album);
		Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
		// A cancelled album result must not store a path.
		shadowOf(a).receiveResult(album, Activity.RESULT_CANCELED, null);
		click(p5, R.id.ll_bm);
		click(shadowOf(app()).getLatestPopupWindow().getContentView(), R.id.tv_from_album);
		// An OK result without data has no Uri to load, so the slot stays empty as well.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		idle();
		assertNull(a.m_strBMPath);
		// type is still 4 after the ll_bm taps, while no path was stored for that slot.
		assertEquals(4, a.type);
	}

	@Test
	public void introScreensOpenAndCloseAndActionEvaluationCompletesToPhotoEvaluation() {
		BodyEvaluateActivity a = open();
		// Each intro screen is opened from its own page and closed through its back control.
		click(page(a, 1), R.id.tv_measure_intro);
		MeasureIntroActivity measure = next(MeasureIntroActivity.class);
		click(measure.getWindow().getDecorView(), R.id.iv_back_left);
		assertTrue(measure.isFinishing());
		click(page(a, 3), R.id.tv_action_pro);
		ActionProActivity pro = next(ActionProActivity.class);
		click(pro.getWindow().getDecorView(), R.id.iv_back_left);
		assertTrue(pro.isFinishing());
		click(page(a, 4), R.id.tv_takephoto_inpro);
		TakephotoIntroActivity photoIntro = next(TakephotoIntroActivity.class);
		photoIntro.onBackPressed();	// no title back button on this screen: the system back
		assertTrue(photoIntro.isFinishing());

		// The action-detail screen is built directly, and its complete button must lead on to the
		// photo evaluation.
		EvaluateDetailActionActivity action = Robolectric.buildActivity(EvaluateDetailActionActivity.class).setup().get();
		click(action.getWindow().getDecorView(), R.id.tv_detail_action_complete);
		next(EvaluateDetailPhotoActivity.class);
	}
}
