/*
 * Tests CourseActivity for the auto-logged-in user: the day label, moving between days, check-in,
 * and fetching a day's media before PlanMediaPlayerActivityEx starts. openCourseController goes
 * from the app's start to the course screen, and openCourseDay also waits until the day label is
 * filled. The shared helpers are static and take the test instance, so other tests can reach the
 * course screen the same way. serverCourse reads the stub server's course records through
 * reflection to confirm check-ins, and reseed restarts the server on an edited seed for the
 * no-course and no-plan cases. The download service is also used directly with a proxy listener
 * that records each callback.
 */
package com.bellenor.fitness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bellenor.fitness.activity.CourseActivity;
import com.bellenor.fitness.activity.MainActivity;
import com.bellenor.fitness.activity.PlanMediaPlayerActivityEx;
import com.bellenor.fitness.bean.CourseBeanOneDay;
import com.bellenor.fitness.constant.PlanApplication;
import com.bellenor.fitness.download.DownloadAllFinishedListener;
import com.bellenor.fitness.download.DownloadInfo;
import com.bellenor.fitness.download.DownloadTaskListener;
import com.bellenor.fitness.download.MzsConstant;
import com.bellenor.fitness.utils.UrlUtils;
import com.bellenor.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** My course: the day's screen, day moves, check-in, fetching the day's files before the player. */
public class CourseTest extends AppTestBase {
	/**
	 * The media files of the seeded current day. Tests delete them first so that a tap on play has
	 * to fetch them, and then compare each one byte for byte with the server's copy.
	 */
	static final String[] DAY_FILES = { "action2.mp4", "action2.mp3", "action3.mp4", "action3.mp3" };

	@Before
	public void media() {
		// Every data source reports a 3000 ms duration and is prepared with no delay, so the
		// player can open without real media.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/** From the app's start: auto-login, MyPlanFragment's status-3 row (position 2, pid 1) -> CourseActivity. */
	static CourseActivity openCourse(AppTestBase t) {
		return openCourseController(t).get();
	}

	static ActivityController<CourseActivity> openCourseController(AppTestBase t) {
		MainActivity main = t.startLoggedIn();
		ListView list = (ListView) main.findViewById(R.id.lv_home_list_feed);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		// getView builds a view for position 2 that is not attached to the list; the id passed is
		// also 2.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		return t.nextController(CourseActivity.class);
	}

	static CourseActivity openCourseDay(AppTestBase t) {
		CourseActivity c = openCourse(t);
		// The label starts with this character only once the day's data has been shown; until then
		// it is empty.
		waitFor(() -> text(c.getWindow().getDecorView(), R.id.tv_total_day).startsWith("第"));
		return c;
	}

	/** The seeded course day with this courseid, as the server stand-in holds it. */
	static JsonObject serverCourse(StubServer server, int courseid) {
		// Reads the stub server's private course array; called again on each check, so it follows
		// changes such as a check-in. It returns null when no course has that id.
		for (com.google.gson.JsonElement e : ReflectionHelpers.<com.google.gson.JsonArray>getField(server, "mCourses"))
			if (e.getAsJsonObject().get("courseid").getAsInt() == courseid) return e.getAsJsonObject();
		return null;
	}

	static boolean shows(Drawable d, int resId) {
		// Drawables from one resource share a ConstantState, so identical states mean the same
		// resource; a null drawable gives false.
		return d != null && d.getConstantState() == RuntimeEnvironment.getApplication().getDrawable(resId).getConstantState();
	}

	/** Restarts the server stand-in on a copy of the seed with these text replacements (pairs). */
	private void reseed(String... pairs) throws Exception {
		String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), UTF_8);
		for (int i = 0; i < pairs.length; i += 2) seed = seed.replace(pairs[i], pairs[i + 1]);
		Files.write(Paths.get("target/course-seed.json"), seed.getBytes(UTF_8));
		// The old server is stopped before the new one starts. The seed property is set only while
		// the new server starts, and the server address is set again because the new base may
		// differ. The field now refers to the new server, so @After stops it.
		server.stop();
		System.setProperty("stubserver.seed", "target/course-seed.json");
		server = StubServer.start(0);
		System.clearProperty("stubserver.seed");
		System.setProperty(UrlUtils.SERVER_SETTING, server.getBase());
	}

	@Test
	public void courseDayShowsTodayAndMovesInsideThePlanOnly() {
		CourseActivity c = openCourseDay(this);
		View root = c.getWindow().getDecorView();
		ImageView check = (ImageView) c.findViewById(R.id.iv_checked), cover = (ImageView) c.findViewById(R.id.iv_action_coverimg);
		assertEquals("第  2 / 6  天", text(root, R.id.tv_total_day));
		assertTrue(shows(check.getBackground(), R.drawable.check_icon));
		assertEquals(View.VISIBLE, c.findViewById(R.id.iv_play).getVisibility());
		// today's cover is the server's 16x16 picture
		waitFor(() -> cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 16);

		StringBuilder days = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			click(root, R.id.iv_next_day);
			days.append(text(root, R.id.tv_total_day)).append(',');
			// the image loader shows a day's cover later: let it finish before the next move
			waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(cover) == null);
			if (i == 1) { // +2 is a rest day
				assertTrue(shows(check.getBackground(), R.drawable.check_rest));
				assertTrue(shows(cover.getDrawable(), R.drawable.today_have_a_rest));
				assertEquals(View.INVISIBLE, c.findViewById(R.id.iv_play).getVisibility());
			}
		}
		assertEquals("第  3 / 6  天,第  4 / 6  天,第  5 / 6  天,第  5 / 6  天,", days.toString()); // the last move is refused
		assertEquals(View.VISIBLE, c.findViewById(R.id.iv_play).getVisibility());
		for (int i = 0; i < 6; i++) click(root, R.id.iv_pre_day);
		assertEquals("第  0 / 6  天", text(root, R.id.tv_total_day)); // the first day; one more back is refused
		assertTrue(shows(check.getBackground(), R.drawable.checked_icon)); // done in the seed
	}

	@Test
	public void checkInMarksTodayOnceThenToastsAndRestDaysSendNothing() throws Exception {
		CourseActivity c = openCourseDay(this);
		View root = c.getWindow().getDecorView();
		ImageView check = (ImageView) c.findViewById(R.id.iv_checked);
		click(root, R.id.iv_next_day);
		click(root, R.id.iv_next_day); // rest day: nothing to check in
		click(root, R.id.iv_checked);
		// Sleeps and then idles the looper once, so a late answer would have arrived before the
		// server is checked.
		Thread.sleep(300);
		waitFor(() -> true);
		assertTrue(shows(check.getBackground(), R.drawable.check_rest));
		assertEquals(0, serverCourse(server, 103).get("isfinished").getAsInt());

		click(root, R.id.iv_pre_day);
		click(root, R.id.iv_pre_day);
		click(root, R.id.iv_checked);
		waitFor(() -> serverCourse(server, 103).get("isfinished").getAsInt() == 1 && shows(check.getBackground(), R.drawable.checked_icon));
		// A first successful check-in shows no toast; only a repeat check-in does.
		assertNull(lastToast());
		click(root, R.id.iv_checked);
		waitFor(() -> "你今天已经打过卡了".equals(lastToast()));
		assertTrue(shows(check.getBackground(), R.drawable.checked_icon));
	}

	@Test
	public void playFetchesTheDaysFilesThenOpensThePlayerAndLaterAtOnce() throws Exception {
		CourseActivity c = openCourseDay(this);
		View root = c.getWindow().getDecorView();
		for (String name : DAY_FILES) new File(MzsConstant.DOWNLOAD_PATH, name).delete();
		root.findViewById(R.id.iv_play).performClick();
		assertEquals(View.INVISIBLE, c.findViewById(R.id.iv_play).getVisibility());
		assertEquals(View.VISIBLE, c.findViewById(R.id.pb_loading).getVisibility());
		PlanMediaPlayerActivityEx player = next(PlanMediaPlayerActivityEx.class);
		// The player receives today's course day, with two items whose first is course 103.
		CourseBeanOneDay day = (CourseBeanOneDay) player.getIntent().getSerializableExtra("cur_course");
		assertEquals(2, day.one_day_list.size());
		assertEquals(103, day.one_day_list.get(0).courseid);
		for (String name : DAY_FILES)
			assertArrayEquals(name, Files.readAllBytes(new File("stubs/server/files", name).toPath()),
					Files.readAllBytes(new File(MzsConstant.DOWNLOAD_PATH, name).toPath()));
		// Once the player has started, the play button is back and the progress bar is hidden.
		assertEquals(View.VISIBLE, c.findViewById(R.id.iv_play).getVisibility());
		assertEquals(View.INVISIBLE, c.findViewById(R.id.pb_loading).getVisibility());
		click(player.getWindow().getDecorView(), R.id.iv_close);
		assertTrue(player.isFinishing());

		// everything is on disk now: the player opens at once, nothing is fetched
		server.stop();
		root.findViewById(R.id.iv_play).performClick();
		// With all files on disk, the player intent is queued right after the click, with no
		// looper idle and no server.
		assertEquals(PlanMediaPlayerActivityEx.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedFetchBringsThePlayButtonBack() {
		CourseActivity c = openCourseDay(this);
		// One missing file with the server down makes the fetch fail.
		new File(MzsConstant.DOWNLOAD_PATH, "action2.mp4").delete();
		server.stop();
		c.findViewById(R.id.iv_play).performClick();
		assertEquals(View.VISIBLE, c.findViewById(R.id.pb_loading).getVisibility());
		waitFor(() -> c.findViewById(R.id.iv_play).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, c.findViewById(R.id.pb_loading).getVisibility());
		assertNull(shadowOf(app()).getNextStartedActivity());
		// The failed fetch leaves no file behind under the expected name.
		assertFalse(new File(MzsConstant.DOWNLOAD_PATH, "action2.mp4").exists());
	}

	@Test
	public void leavingWhileTheFilesAreFetchedOpensNoPlayer() throws Exception {
		ActivityController<CourseActivity> controller = openCourseController(this);
		CourseActivity c = controller.get();
		waitFor(() -> text(c.getWindow().getDecorView(), R.id.tv_total_day).startsWith("第"));
		for (String name : DAY_FILES) new File(MzsConstant.DOWNLOAD_PATH, name).delete();
		c.findViewById(R.id.iv_play).performClick();
		// The course screen is destroyed while the download service is still fetching.
		controller.pause().stop().destroy();
		// Waits for the service's private running flag to turn false, so the whole fetch has
		// ended.
		waitFor(() -> !ReflectionHelpers.<Boolean>getField(PlanApplication.downloadService, "mRunning"));
		Thread.sleep(200);
		waitFor(() -> true);
		// The last file still arrives, but no player is started for the destroyed screen.
		assertTrue(new File(MzsConstant.DOWNLOAD_PATH, DAY_FILES[3]).exists());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void downloadServiceTellsItsListenersAndAnEmptyListNothing() throws Exception {
		List<String> heard = new ArrayList<>();
		Object l = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DownloadTaskListener.class, DownloadAllFinishedListener.class },
				(o, m, a) -> heard.add(m.getName() + (a == null ? "" : " " + UrlUtils.getFileName((String) a[0]) + (a.length > 2 ? " " + a[1] + "/" + a[2] : ""))));
		PlanApplication.downloadService.setDownloadTaskListener((DownloadTaskListener) l);
		PlanApplication.downloadService.setDownloadAllFinishedListener((DownloadAllFinishedListener) l);
		PlanApplication.downloadService.addTaskList(new ArrayList<DownloadInfo>());
		Thread.sleep(200);
		waitFor(() -> true);
		// An empty list triggers no callback at all, not even onSuccess.
		assertEquals("[]", heard.toString());

		String base = server.getBase() + "/files/", dir = MzsConstant.DOWNLOAD_PATH + "/test";
		PlanApplication.downloadService.addTaskList(new ArrayList<>(Arrays.asList(new DownloadInfo(base + "action1.mp3", "a.mp3", dir),
				new DownloadInfo(base + "none.mp4", "b.mp4", dir))));
		waitFor(() -> heard.contains("onFailed"));
		assertEquals("[startDownload action1.mp3, updateProgress action1.mp3 22/22, finishDownload action1.mp3,"
				+ " startDownload none.mp4, errorDownload none.mp4, onFailed]", heard.toString());
		assertEquals(22, new File(dir, "a.mp3").length());
		assertFalse(new File(dir, "b.mp4").exists());
		heard.clear();
		// A new batch with a single existing file ends with onSuccess.
		PlanApplication.downloadService.addTaskList(new ArrayList<>(Arrays.asList(new DownloadInfo(base + "action1.mp4", "c.mp4", dir))));
		waitFor(() -> heard.contains("onSuccess"));
		assertEquals("[startDownload action1.mp4, updateProgress action1.mp4 24/24, finishDownload action1.mp4, onSuccess]", heard.toString());
	}

	@Test
	public void noCourseDaysShowRestAndRefuseDayMoves() throws Exception {
		// The trailing comma keeps the pattern from matching longer numbers; the course is then
		// expected to load with no days.
		reseed("\"upid\": 3,", "\"upid\": 30,");
		CourseActivity c = openCourse(this);
		ImageView check = (ImageView) c.findViewById(R.id.iv_checked);
		waitFor(() -> shows(check.getBackground(), R.drawable.check_rest));
		assertTrue(shows(((ImageView) c.findViewById(R.id.iv_action_coverimg)).getBackground(), R.drawable.today_have_a_rest));
		assertEquals(View.INVISIBLE, c.findViewById(R.id.iv_play).getVisibility());
		click(c.getWindow().getDecorView(), R.id.iv_next_day); // refused: no days
		// With no days the label stays empty and moving between days does nothing.
		assertEquals("", text(c.getWindow().getDecorView(), R.id.tv_total_day));
	}

	@Test
	public void daysAfterTheLastCourseShowNoPlan() throws Exception {
		// Moves begin_day and three course days earlier, so today falls after the last course;
		// each pattern ends with a comma so it cannot match a longer number.
		reseed("\"begin_day\": -2", "\"begin_day\": -6", "\"day\": 0,", "\"day\": -3,", "\"day\": 1,", "\"day\": -4,", "\"day\": 3,", "\"day\": -5,");
		CourseActivity c = openCourseDay(this);
		View root = c.getWindow().getDecorView();
		ImageView check = (ImageView) c.findViewById(R.id.iv_checked), cover = (ImageView) c.findViewById(R.id.iv_action_coverimg);
		// Today is now day 6 of 10, and it shows the no-plan images with play hidden.
		assertEquals("第  6 / 10  天", text(root, R.id.tv_total_day));
		assertTrue(shows(check.getBackground(), R.drawable.check_no_plan));
		assertTrue(shows(cover.getDrawable(), R.drawable.someday_no_plan));
		assertEquals(View.INVISIBLE, c.findViewById(R.id.iv_play).getVisibility());
		click(root, R.id.iv_pre_day); // yesterday had a course
		assertTrue(shows(check.getBackground(), R.drawable.checked_icon));
		assertEquals(View.VISIBLE, c.findViewById(R.id.iv_play).getVisibility());
	}
}
