/*
 * Robolectric tests that drive the course player activity and its ActionPlayer, and check the
 * exact order of every video and cue it plays. Each media source the shadow media player prepares
 * is recorded into the shared played list, and all access to that list is synchronized. Tests
 * advance the main looper through run(), and drain the list with cues() between phases so that
 * each assertion sees only one phase. Ratings are read back from the test server's copy of course
 * 103, and private players are read by reflection.
 */
package com.bellenor.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bellenor.fitness.activity.PlanMediaPlayerActivityEx;
import com.bellenor.fitness.bean.CourseBeanOneDay;
import com.bellenor.fitness.mediaplayer.ActionPlayer;
import com.bellenor.fitness.mediaplayer.PlanCompleteListener;
import com.bellenor.fitness.mediaplayer.PlanMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The course player: counted and timed actions on the video and cue players, its controls and rating. */
public class PlayerTest extends AppTestBase {
	/**
	 * Names of the prepared data sources, in order: filled by the media info provider and emptied
	 * by cues().
	 */
	private final List<String> played = new ArrayList<>();

	/** The host's media: videos last 3 s, cues 0.5 s; raw cues are named by their place in the resource file. */
	@Before
	public void media() throws Exception {
		Map<Long, String> raws = new HashMap<>();
		// Every R.raw field is opened as a raw descriptor, and its start offset becomes the key to
		// its name, so a cue can be named later from the offset alone.
		for (Field f : R.raw.class.getFields()) {
			try (AssetFileDescriptor afd = app().getResources().openRawResourceFd(f.getInt(null))) {
				raws.put(afd.getStartOffset(), f.getName());
			} catch (Exception e) {
				// not shipped
			}
		}
		// A raw cue's data source becomes "raw:" plus the name found by its offset, such as
		// raw:stop; an offset missing from the map gives "raw:null".
		DataSource.setFileDescriptorTransform((fd, offset) -> "raw:" + raws.get(offset));
		// The provider runs whenever a source needs its media info, which is why preparing a
		// source is enough to record it.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			String s = ReflectionHelpers.getField(ds, "dataSource");
			synchronized (played) {
				// Keeps the text after the last slash: "/sdcard/next.mp4" is recorded as next.mp4,
				// while raw:stop has no slash, so lastIndexOf gives -1, the substring starts at 0
				// and the name stays whole.
				played.add(s.substring(s.lastIndexOf('/') + 1));
			}
			// Sources ending in .mp4 get a 3000 ms duration and all others 500 ms, each with no
			// preparation delay.
			return new ShadowMediaPlayer.MediaInfo(s.endsWith(".mp4") ? 3000 : 500, 0);
		});
		// Tests that expect raw:the_first_action as the opening cue depend on this reset of the
		// static field.
		ActionPlayer.mFirstAudioResId = R.raw.the_first_action; // as in a fresh process
	}

	private PlanMediaPlayerActivityEx openPlayer() {
		// Opens the course day through CourseTest and taps its play button, which starts the
		// player activity that next() then returns.
		CourseTest.openCourseDay(this).findViewById(R.id.iv_play).performClick();
		return next(PlanMediaPlayerActivityEx.class);
	}

	/** Runs the main looper's clock (100 ms a step) until the condition holds; the timed action's Timer ticks in real time. */
	private static void run(Callable<Boolean> until) throws Exception {
		// A 40 s real-time limit; each step moves the looper clock 100 ms, then sleeps 10 ms of
		// real time so that the Timer thread can tick too.
		long deadline = System.currentTimeMillis() + 40000;
		while (!until.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/**
	 * Returns and clears the list, so a call whose result is unused simply discards the cues heard
	 * so far.
	 */
	private String cues() {
		synchronized (played) {
			String s = played.toString();
			played.clear();
			return s;
		}
	}

	private boolean heard(String cue) {
		synchronized (played) {
			return played.contains(cue);
		}
	}

	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog counts as none, so run(() -> dialog() != null) waits for the next
		// dialog to show.
		return d != null && d.isShowing() ? d : null;
	}

	private static MediaPlayer player(PlanMediaPlayerActivityEx p, String name) {
		// Reads a private MediaPlayer field of the activity by name, such as mVideoPlayer.
		return ReflectionHelpers.getField(p, name);
	}

	/** The rating the server holds for today's action i (1031 counted, 1032 timed), 0 when none. */
	private int hard(int i) {
		// A missing "hard" property means the action was never rated.
		com.google.gson.JsonObject a = CourseTest.serverCourse(server, 103).getAsJsonArray("actions").get(i).getAsJsonObject();
		return a.has("hard") ? a.get("hard").getAsInt() : 0;
	}

	@Test
	public void countedThenTimedActionPlayThroughAreRatedAndBackCloses() throws Exception {
		PlanMediaPlayerActivityEx p = openPlayer();
		// Waits for the rest dialog after the counted action; the list holds the first-action cue,
		// the video, its audio, the group cue, the count cues and the rest cue.
		run(() -> dialog() != null);
		assertEquals("[raw:the_first_action, action2.mp4, action2.mp3, raw:group_1, raw:ido5, raw:c54321_go,"
				+ " raw:no1, raw:no2, raw:no3, raw:no4, raw:no5, raw:have_a_rest]", cues());
		Dialog d = dialog();
		// The continue background shows that actions remain.
		assertTrue(CourseTest.shows(d.findViewById(R.id.iv_continue_back).getBackground(), R.drawable.btn_continue));
		d.findViewById(R.id.iv_ok).performClick();
		// Tapping OK stores rating 2 for the first action; waitFor polls until the server holds
		// it.
		waitFor(() -> hard(0) == 2);
		d.findViewById(R.id.iv_continue_back).performClick();
		assertFalse(d.isShowing());

		run(() -> dialog() != null);
		// After c54321_go come ten entries: four timer ticks, the five-second cue, four more ticks
		// and stop.
		assertEquals("[action3.mp4, raw:do_la_shen, action3.mp3, raw:time10, raw:c54321_go,"
				+ " raw:timer, raw:timer, raw:timer, raw:timer, raw:goodbye_five_seconds, raw:timer, raw:timer, raw:timer, raw:timer,"
				+ " raw:stop, raw:congratulations_you_complete_course, raw:have_a_rest]", cues());
		// On the last action the button turns into back.
		assertTrue(CourseTest.shows(d.findViewById(R.id.iv_continue_back).getBackground(), R.drawable.btn_back));
		d.findViewById(R.id.iv_hard).performClick();
		waitFor(() -> hard(1) == 3);
		// Rating the second action leaves the first action's rating of 2 unchanged.
		assertEquals(2, hard(0));
		d.findViewById(R.id.iv_continue_back).performClick();
		assertTrue(p.isFinishing());
	}

	@Test
	public void pauseResumeNextPreviousAndClose() throws Exception {
		PlanMediaPlayerActivityEx p = openPlayer();
		View root = p.getWindow().getDecorView();
		MediaPlayer video = player(p, "mVideoPlayer"), audio = player(p, "mAudioPlayer");
		run(() -> heard("raw:group_1"));
		assertTrue(video.isPlaying() && audio.isPlaying());
		// Tapping the video surface pauses both players and shows the control bar.
		click(root, R.id.sv_play_view);
		assertFalse(video.isPlaying() || audio.isPlaying());
		assertEquals(View.VISIBLE, p.findViewById(R.id.rl_control_bar).getVisibility());
		cues();
		// Five seconds of looper time pass with no new cues while paused.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("[]", cues());
		click(root, R.id.iv_play);
		assertTrue(video.isPlaying() && audio.isPlaying());
		assertEquals(View.INVISIBLE, p.findViewById(R.id.rl_control_bar).getVisibility());
		run(() -> heard("raw:c54321_go"));
		// Resuming continues the group where it stopped rather than replaying its opening cues.
		assertEquals("[raw:ido5, raw:c54321_go]", cues());

		// next: the timed action; its per-second timer stops while paused
		click(root, R.id.sv_play_view);
		// Next while paused shows the still frame and waits for play.
		click(root, R.id.iv_next);
		assertEquals(View.VISIBLE, p.findViewById(R.id.iv_one_frame).getVisibility());
		click(root, R.id.iv_play);
		run(() -> heard("raw:timer"));
		assertEquals("[action3.mp4, raw:do_la_shen, action3.mp3, raw:time10, raw:c54321_go, raw:timer]", cues());
		click(root, R.id.sv_play_view);
		assertFalse(video.isPlaying() || audio.isPlaying());
		cues();
		// The Timer ticks in real time, so the pause is held for 2.5 s of real time to prove that
		// no tick is heard.
		long until = System.currentTimeMillis() + 2500;
		run(() -> System.currentTimeMillis() > until);
		assertEquals("[]", cues());
		click(root, R.id.iv_play);
		run(() -> heard("raw:timer"));

		// previous: the counted action again, from its (now "next action") cue
		click(root, R.id.sv_play_view);
		click(root, R.id.iv_pre);
		// Discards the cues of the timed action before going back.
		cues();
		click(root, R.id.iv_play);
		run(() -> heard("raw:group_1"));
		// Going back plays the counted action again, opening with next_action instead of
		// the_first_action.
		assertEquals("[raw:next_action, action2.mp4, action2.mp3, raw:group_1]", cues());
		click(root, R.id.iv_close);
		assertTrue(p.isFinishing());
	}

	@Test
	public void screenOffPausesThePlayerOnTop() throws Exception {
		PlanMediaPlayerActivityEx p = openPlayer();
		MediaPlayer video = player(p, "mVideoPlayer"), audio = player(p, "mAudioPlayer");
		run(() -> heard("raw:group_1"));
		// The broadcast is delivered only once the main looper idles.
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(p.mbScreenOff);
		assertFalse(video.isPlaying() || audio.isPlaying());
		cues();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("[]", cues());
	}

	/** Home and back as Android runs it: the surface goes before the stop and comes back after the resume. */
	private static void homeAndBack(PlanMediaPlayerActivityEx p) {
		// The surface callbacks are invoked on the activity itself, around the lifecycle calls
		// from Instrumentation.
		SurfaceHolder h = ((SurfaceView) p.findViewById(R.id.sv_play_view)).getHolder();
		Instrumentation i = InstrumentationRegistry.getInstrumentation();
		i.callActivityOnPause(p);
		p.surfaceDestroyed(h);
		i.callActivityOnStop(p);
		i.callActivityOnRestart(p);
		i.callActivityOnStart(p);
		i.callActivityOnResume(p);
		p.surfaceCreated(h);
	}

	/** Back from Home the player plays the group again from its first cue: a full count, then a full countdown on one timer. */
	@Test
	public void homeAndBackPlaysTheGroupAgainFromItsStart() throws Exception {
		PlanMediaPlayerActivityEx p = openPlayer();
		// Leaves the counted group after its last count cue, then discards the cues heard so far.
		run(() -> heard("raw:no5"));
		cues();
		homeAndBack(p);
		run(() -> dialog() != null);
		// Back from Home, the whole group is heard again from the first-action cue to the rest
		// cue.
		assertEquals("[raw:the_first_action, action2.mp4, action2.mp3, raw:group_1, raw:ido5, raw:c54321_go,"
				+ " raw:no1, raw:no2, raw:no3, raw:no4, raw:no5, raw:have_a_rest]", cues());
		dialog().findViewById(R.id.iv_continue_back).performClick();

		String countdown = "[action3.mp4, raw:do_la_shen, action3.mp3, raw:time10, raw:c54321_go,"
				+ " raw:timer, raw:timer, raw:timer, raw:timer, raw:goodbye_five_seconds, raw:timer, raw:timer, raw:timer, raw:timer,"
				+ " raw:stop, raw:congratulations_you_complete_course";
		run(() -> heard("raw:timer"));
		// A 300 ms real-time wait after a tick lands between two ticks.
		long until = System.currentTimeMillis() + 300; // between two ticks
		run(() -> System.currentTimeMillis() > until);
		cues();
		homeAndBack(p); // during the countdown
		long back = System.currentTimeMillis();
		run(() -> heard("raw:congratulations_you_complete_course"));
		assertEquals(countdown + "]", cues());
		// More than 9 s from return to the closing cue means the countdown restarted at full
		// length with one tick a second; the list match shows that no extra ticks were heard.
		assertTrue(System.currentTimeMillis() - back > 9000); // one timer, one tick a second
		homeAndBack(p); // after the countdown
		run(() -> dialog() != null);
		// Home after the countdown's closing cue plays the whole countdown again before the rest
		// cue.
		assertEquals(countdown + ", raw:have_a_rest]", cues());
	}

	@Test
	public void timedActionPlaysEachOfItsGroups() throws Exception {
		// Gives the timed action two groups on the server before the player loads the course.
		CourseTest.serverCourse(server, 103).getAsJsonArray("actions").get(1).getAsJsonObject().addProperty("group", 2);
		PlanMediaPlayerActivityEx p = openPlayer();
		View root = p.getWindow().getDecorView();
		click(root, R.id.sv_play_view);
		click(root, R.id.iv_next);
		click(root, R.id.iv_play);
		run(() -> dialog() != null);
		Dialog d = dialog();
		// After the first group the button still offers continue.
		assertTrue(CourseTest.shows(d.findViewById(R.id.iv_continue_back).getBackground(), R.drawable.btn_continue));
		cues();
		d.findViewById(R.id.iv_continue_back).performClick();
		// Continuing starts the second group with the video and its opening cue.
		assertEquals("[action3.mp4, raw:do_la_shen]", cues());
		run(() -> dialog() != null);
		// After the second group the button turns into back.
		assertTrue(CourseTest.shows(d.findViewById(R.id.iv_continue_back).getBackground(), R.drawable.btn_back));
	}

	@Test
	public void aCourseWithNoActionsOpensAndCloses() {
		CourseBeanOneDay day = new CourseBeanOneDay();
		// An empty action list is passed as the cur_course extra.
		day.one_day_list = new ArrayList<>();
		PlanMediaPlayerActivityEx p = start(PlanMediaPlayerActivityEx.class, new Intent(app(), PlanMediaPlayerActivityEx.class).putExtra("cur_course", day));
		click(p.getWindow().getDecorView(), R.id.iv_close);
		assertTrue(p.isFinishing());
	}

	@Test
	public void aCountActionPlayedOncePerGroupAnnouncesEachGroupAndCongratulatesAfterTheLast() throws Exception {
		// Drives ActionPlayer directly on two fresh players, without the activity.
		ActionPlayer a = new ActionPlayer(app(), new PlanMediaPlayer(), new PlanMediaPlayer());
		int[] finished = { 0 };
		a.setOnGroupFinishedListener(() -> finished[0]++);
		a.addActionWithCount("/sdcard/a.mp4", "/sdcard/a.mp3", 5, 3, R.raw.the_first_action);
		a.setTotalActionCount(1);
		a.setActionIndex(0);
		for (int g = 1; g <= 3; g++) {
			int n = g;
			a.playAction(0);
			// Each playAction(0) plays one group; the listener's count shows when group n has
			// ended.
			run(() -> finished[0] == n);
			// Each group is announced by its number, ends with have_a_rest, and only the third
			// ends with the congratulations cue.
			assertEquals("[raw:the_first_action, a.mp4, a.mp3, raw:group_" + g + ", raw:ido5, raw:c54321_go, raw:no1, raw:no2, raw:no3, raw:no4, raw:no5, raw:"
					+ (g < 3 ? "have_a_rest]" : "congratulations_you_complete_course]"), cues());
		}
	}

	@Test
	public void planCompleteListenerPlaysTheNextPathOrRawCue() {
		PlanMediaPlayer mp = new PlanMediaPlayer();
		PlanCompleteListener l = new PlanCompleteListener(app(), mp);
		// Type 1 takes a path: on completion the player switches to that source and starts.
		l.setTypeAndValue(1, "/sdcard/next.mp4");
		l.onCompletion(mp);
		assertTrue(mp.isPlaying());
		assertEquals(DataSource.toDataSource("/sdcard/next.mp4"), shadowOf(mp).getDataSource());
		l.setTypeAndValue(2, R.raw.stop);
		l.onCompletion(mp); // setDataSource(Context, rawId) prepares the cue itself, so it starts
		assertTrue(mp.isPlaying());
		assertEquals("[next.mp4, raw:stop]", cues());
		// Type 3 plays nothing on completion.
		l.setType(3);
		l.onCompletion(mp);
		assertEquals("[]", cues());
	}
}
