/*
 * Covers MainActivity's two-tab pager and the screens its plan and profile pages open, starting
 * each test from a logged-in session. Helpers find fragments by class in the support fragment
 * manager and wait for a list adapter to reach a row count. They build rows straight from the
 * adapter with getView and fire item clicks through performItemClick. Started activities are taken
 * from the application's shadow one intent per call, so each navigation check consumes exactly the
 * intent it expects. The expected texts, counts and 16 px image widths all come from the server's
 * seed data.
 */
package com.bellenor.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bellenor.fitness.activity.AboutPlanActivity;
import com.bellenor.fitness.activity.AllPlanActivity;
import com.bellenor.fitness.activity.BodyEvaluateActivity;
import com.bellenor.fitness.activity.ChatActivity;
import com.bellenor.fitness.activity.CoachActivity;
import com.bellenor.fitness.activity.CourseActivity;
import com.bellenor.fitness.activity.EvaluateDetailActivity;
import com.bellenor.fitness.activity.MainActivity;
import com.bellenor.fitness.activity.MyCoachActivity;
import com.bellenor.fitness.activity.MyEvaluateActivity;
import com.bellenor.fitness.activity.PlanActivity;
import com.bellenor.fitness.activity.ProtocolActivity;
import com.bellenor.fitness.activity.SettingActivity;
import com.bellenor.fitness.fragment.MyFragment;
import com.bellenor.fitness.fragment.MyPlanFragment;
import com.bellenor.fitness.activity.SplashActivity;
import com.bellenor.fitness.utils.PlanSharedPref;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The main screen's two pages and the screens behind them, from a logged-in start. */
public class PlansTest extends AppTestBase {

	/**
	 * Waits until both tab fragments are attached, because page lookups by class fail before that.
	 */
	private MainActivity main() {
		MainActivity main = startLoggedIn();
		waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 2);
		return main;
	}

	/**
	 * Throws AssertionError naming the class when no attached fragment matches, so a missing page
	 * fails with a clear message.
	 */
	private static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f)) return cls.cast(f);
		throw new AssertionError(cls.getSimpleName() + " not shown");
	}

	private static View page(MainActivity main, Class<? extends Fragment> cls) {
		return fragment(main, cls).getView();
	}

	/** Waits for the list's adapter to hold n rows (footers included). */
	private static ListView list(Activity a, View root, int id, int n) {
		// With a null root it searches the whole window, which suits activities whose lists are
		// not inside a fragment.
		ListView lv = (ListView) (root != null ? root : a.getWindow().getDecorView()).findViewById(id);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
		return lv;
	}

	/**
	 * Builds a fresh row with no convert view, so rows off screen can be read too. Clicks on it
	 * run the row's own listeners, outside the list's layout.
	 */
	private static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	private static void clickRow(ListView lv, int pos) {
		// Goes through the list's item-click listener with the adapter's id, as a tap on a row
		// would.
		lv.performItemClick(row(lv, pos), pos, lv.getAdapter().getItemId(pos));
	}

	private Intent started() {
		// Each call pops one recorded intent and returns null when none is left, so a null proves
		// a tap started nothing.
		return shadowOf(app()).getNextStartedActivity();
	}

	/** True once the image view shows a bitmap loaded from the stand-in (its images are 16 px wide). */
	private static boolean loaded(View root, int id) {
		Drawable d = ((ImageView) root.findViewById(id)).getDrawable();
		// Placeholders are not 16 px bitmaps, so this turns true only after a served image is
		// decoded.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 16;
	}

	@Test
	public void mainHasPlanAndMyPagesSwitchedByTabs() {
		MainActivity main = main();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_tablist);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// A tab tap switches the pager and swaps both tab icons to the matching blue or grey
		// resource.
		click(main.getWindow().getDecorView(), R.id.iv_tab_my);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.my_tab_blue, shadowOf(((ImageView) main.findViewById(R.id.iv_tab_my)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.plan_tab_grey, shadowOf(((ImageView) main.findViewById(R.id.iv_tab_plan)).getDrawable()).getCreatedFromResId());
		click(main.getWindow().getDecorView(), R.id.iv_tab_plan);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(R.drawable.plan_tab_blue, shadowOf(((ImageView) main.findViewById(R.id.iv_tab_plan)).getDrawable()).getCreatedFromResId());
		assertTrue(page(main, MyPlanFragment.class) != null && page(main, MyFragment.class) != null);
	}

	@Test
	public void myPlansShowThreeRowKindsAndOpenCourseOrAllPlans() {
		PlanSharedPref.getInstance(app()).saveValue("name", "张三"); // as the login that made the session saved it
		MainActivity main = main();
		View plans = page(main, MyPlanFragment.class);
		ListView lv = list(main, plans, R.id.lv_home_list_feed, 4); // 3 plans + footer
		for (int i = 0; i < 3; i++)
			assertEquals(i, lv.getAdapter().getItemViewType(i)); // status 1, 2, 3
		// The tips text embeds the saved name.
		assertEquals("Hi,张三，请认真填写\n我们将依据测试\n为你制定 私人计划", text(row(lv, 0), R.id.tv_tips));
		// seed: begun 2 days ago, ends in 4 days: day 3 of 6
		assertEquals("3/6", text(row(lv, 2), R.id.tv_day));
		// The start button shows a toast and launches the evaluation screen.
		click(row(lv, 0), R.id.tv_start_evaluate);
		assertEquals("开始体能测试", lastToast());
		assertEquals(BodyEvaluateActivity.class.getName(), started().getComponent().getClassName());

		clickRow(lv, 0);
		clickRow(lv, 1);
		assertNull(started()); // only a status-3 plan opens its course
		clickRow(lv, 2);
		Intent course = started();
		assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
		Bundle b = course.getExtras();
		// The course intent carries the plan's user, plan and coach ids, with isfree 0 for this
		// paid plan.
		assertEquals(1, b.getInt("uid"));
		assertEquals(1, b.getInt("pid"));
		assertEquals(1, b.getInt("coachid"));
		assertEquals(0, b.getInt("isfree"));

		// The header button and the footer's free-plan button both lead to the full plan list.
		click(plans, R.id.iv_add_new_plan);
		assertEquals(AllPlanActivity.class.getName(), started().getComponent().getClassName());
		click(row(lv, 3), R.id.tv_add_free_plan);
		assertEquals(AllPlanActivity.class.getName(), started().getComponent().getClassName());

		// a tap on the footer row beside its button is no plan's tap: the list stays
		lv.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		// The child index is shifted by the first visible position, since setSelection may have
		// scrolled the list.
		View footer = lv.getChildAt(3 - lv.getFirstVisiblePosition());
		assertTrue(footer.findViewById(R.id.tv_add_free_plan) != null);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, footer.getWidth() / 2f, footer.getTop() + 2, 0); // in its padding
			lv.dispatchTouchEvent(e);
			e.recycle();
		}
		// Lets the list's delayed tap handling run, so a late item click would have started
		// something before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(started());
		assertTrue(plans.isShown());
	}

	@Test
	public void pullToRefreshReloadsAndFailuresToast() {
		MainActivity main = main();
		View plans = page(main, MyPlanFragment.class);
		MyPlanFragment fragment = fragment(main, MyPlanFragment.class);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) plans.findViewById(R.id.swift_refresh_layout);
		ListView lv = list(main, plans, R.id.lv_home_list_feed, 4);
		// A successful reload installs a new adapter, so reference inequality shows the list was
		// rebuilt.
		Object before = lv.getAdapter();
		fragment.onRefresh();
		assertTrue(swipe.isRefreshing());
		waitFor(() -> lv.getAdapter() != before && !swipe.isRefreshing());
		assertEquals(4, lv.getAdapter().getCount());

		// A stored token the server rejects must end in the expired-session toast and stop the
		// spinner.
		PlanSharedPref.getInstance(main).saveValue("xtoken", "expired");
		fragment.onRefresh();
		waitFor(() -> "登录已过期，请重新登录".equals(lastToast()));
		assertTrue(!swipe.isRefreshing());

		// With the server down, the request fails at the network level and shows the connection
		// toast.
		server.stop();
		fragment.onRefresh();
		waitFor(() -> "网络连接错误，请检查".equals(lastToast()) && !swipe.isRefreshing());
	}

	@Test
	public void planListFailingAfterTheScreenIsLeftStillToasts() {
		logInSeedUser();
		// Splash routes a logged-in user to MainActivity, whose controller is taken so the test
		// can destroy it.
		Robolectric.buildActivity(SplashActivity.class).setup();
		ActivityController<MainActivity> controller = nextController(MainActivity.class);
		MainActivity main = controller.get();
		waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 2);
		list(main, page(main, MyPlanFragment.class), R.id.lv_home_list_feed, 4);
		server.stop();
		fragment(main, MyPlanFragment.class).onRefresh();
		// The screen is destroyed before the failure arrives, yet the toast must still appear.
		controller.pause().stop().destroy();
		waitFor(() -> "网络连接错误，请检查".equals(lastToast()));
	}

	@Test
	public void myPageShowsUserAndCountsAndOpensSettingsTestsCoaches() {
		MainActivity main = main();
		View my = page(main, MyFragment.class);
		waitFor(() -> text(my, R.id.tv_my_nicker).equals("健身小白"));
		// Both counts come from the three seeded plans.
		assertEquals("正在参与3个计划", text(my, R.id.tv_my_joining));
		assertEquals("参与过3个计划", text(my, R.id.tv_my_joined));
		waitFor(() -> loaded(my, R.id.iv_my_header) && loaded(my, R.id.iv_my_coverimg));
		click(my, R.id.iv_my_setting);
		assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());
		click(my, R.id.rl_my_test);
		assertEquals(MyEvaluateActivity.class.getName(), started().getComponent().getClassName());
		click(my, R.id.rl_my_coach);
		assertEquals(MyCoachActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void allPlansOpenPlanDetailAndCoach() {
		MainActivity main = main();
		click(page(main, MyPlanFragment.class), R.id.iv_add_new_plan);
		AllPlanActivity all = next(AllPlanActivity.class);
		ListView lv = list(all, null, R.id.lv_all_plan_list, 5);
		View paid = row(lv, 0), free = row(lv, 3);
		assertEquals("21天减脂计划", text(paid, R.id.tv_plan_list_title));
		// Paid rows show the dimming overlay and hide the free-plan block, and free rows do the
		// reverse.
		assertEquals(View.VISIBLE, paid.findViewById(R.id.rl_mengban).getVisibility());
		assertEquals(View.INVISIBLE, paid.findViewById(R.id.rl_free_plan).getVisibility());
		assertEquals("新手入门计划", text(free, R.id.tv_freeplan_title));
		assertEquals(View.VISIBLE, free.findViewById(R.id.rl_free_plan).getVisibility());
		assertEquals(View.INVISIBLE, free.findViewById(R.id.rl_mengban).getVisibility());

		clickRow(lv, 0);
		PlanActivity plan = next(PlanActivity.class);
		// Row 0 opens PlanActivity for plan id 1.
		assertEquals(1, plan.getIntent().getExtras().getInt("pid"));
		ListView detail = list(plan, null, R.id.lv_plan_list, 6);
		int[] types = { 3, 0, 0, 1, 2, 2 }; // head, 2 coaches, title, 2 intros
		for (int i = 0; i < types.length; i++)
			assertEquals(types[i], detail.getAdapter().getItemViewType(i));
		assertEquals("21天减脂计划", text(plan.getWindow().getDecorView(), R.id.tv_plan_name));
		assertEquals("选教练", text(row(detail, 0), R.id.tv_plan_title));
		View coach = row(detail, 1);
		assertEquals("王刚", text(coach, R.id.tv_coach_name));
		assertEquals("健身教练", text(coach, R.id.tv_coach_type));
		assertEquals("执教5年", text(coach, R.id.tv_coach_duration));
		assertEquals("199", text(coach, R.id.tv_coach_price));
		assertEquals("营养师", text(row(detail, 2), R.id.tv_coach_type));
		assertEquals("21天减脂计划", text(row(detail, 3), R.id.tv_plan_title));
		assertEquals("每天30分钟训练，配合饮食建议。", text(row(detail, 5), R.id.tv_intro_content));
		// The coach card opens the coach screen with the coach id, plan id and name as extras.
		click(coach, R.id.iv_coach_root);
		Intent open = started();
		assertEquals(CoachActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("coachid", 0));
		assertEquals(1, open.getIntExtra("pid", 0));
		assertEquals("王刚", open.getStringExtra("coachname"));

		clickRow(lv, 3); // a free plan: no coaches, no intro
		PlanActivity freePlan = next(PlanActivity.class);
		list(freePlan, null, R.id.lv_plan_list, 2);
		assertEquals("新手入门计划", text(freePlan.getWindow().getDecorView(), R.id.tv_plan_name));
	}

	@Test
	public void myTestsListDatesAndOpenTheirDetail() {
		MainActivity main = main();
		click(page(main, MyFragment.class), R.id.rl_my_test);
		MyEvaluateActivity tests = next(MyEvaluateActivity.class);
		ListView lv = list(tests, null, R.id.lv_myevaluate_list, 2);
		// Dates are formatted in the default time zone with the same pattern, so the check holds
		// wherever the test runs.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals("第1次测试", text(row(lv, 0), R.id.tv_myevaluate_id));
		assertEquals(day.format(new Date(1733000000000L)), text(row(lv, 0), R.id.tv_myevaluate_time));
		assertEquals("第2次测试", text(row(lv, 1), R.id.tv_myevaluate_id));
		assertEquals(day.format(new Date(1735600000000L)), text(row(lv, 1), R.id.tv_myevaluate_time));

		clickRow(lv, 1);
		EvaluateDetailActivity detail = next(EvaluateDetailActivity.class);
		View root = detail.getWindow().getDecorView();
		assertEquals("腰椎间盘突出", text(root, R.id.tv_detail_disease));
		assertEquals("72 次/分钟", text(root, R.id.tv_detail_staticheartrate));
		assertEquals("22 个/分钟", text(root, R.id.tv_detail_pushup));
		assertEquals("28 个/分钟", text(root, R.id.tv_detail_situp));
		// All four evaluation photos must load from the server before the screen is closed.
		waitFor(() -> loaded(root, R.id.iv_zl) && loaded(root, R.id.iv_cl) && loaded(root, R.id.iv_bm) && loaded(root, R.id.iv_tq));
		click(root, R.id.tv_complete);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void myCoachesOpenChatWhereSentTextShows() {
		MainActivity main = main();
		click(page(main, MyFragment.class), R.id.rl_my_coach);
		MyCoachActivity coaches = next(MyCoachActivity.class);
		ListView lv = list(coaches, null, R.id.lv_my_coach_list, 3); // coaches 3, 2, 1 of the user's plans
		View zhang = row(lv, 0);
		assertEquals("张伟", text(zhang, R.id.tv_mycoach_name));
		assertEquals("健身教练", text(zhang, R.id.tv_mycoach_type));
		assertEquals("299元/月", text(zhang, R.id.tv_mycoach_price));
		assertEquals("手机 13900000003", text(zhang, R.id.tv_mycoach_phone));
		assertEquals("营养师", text(row(lv, 1), R.id.tv_mycoach_type));

		// A received message is put into the conversation before the chat opens, so it must be the
		// last row shown.
		EMConversation conversation = EMChatManager.getInstance().getConversation("coach_zhang");
		conversation.addMessage(EMMessage.createTxtReceiveMessage("今天练了吗？", "coach_zhang"));
		clickRow(lv, 0);
		ChatActivity chat = next(ChatActivity.class);
		View root = chat.getWindow().getDecorView();
		assertEquals("coach_zhang", text(root, R.id.tv_title));
		ListView talk = (ListView) chat.findViewById(R.id.list);
		int n = talk.getAdapter().getCount();
		assertEquals("今天练了吗？", text(row(talk, n - 1), R.id.tv_chatcontent));
		click(root, R.id.btn_send); // empty: nothing sent
		assertEquals(n, talk.getAdapter().getCount());
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("练完了");
		click(root, R.id.btn_send);
		// A non-empty send adds one row, shows the text, and clears the input.
		assertEquals(n + 1, talk.getAdapter().getCount());
		assertEquals("练完了", text(row(talk, n), R.id.tv_chatcontent));
		assertEquals("", text(root, R.id.et_sendmessage));
		// The new message sits at index n in the conversation, sent from the logged-in phone to
		// the coach's id.
		EMMessage sent = conversation.getAllMessages().get(n);
		assertEquals(PHONE, sent.getFrom());
		assertEquals("coach_zhang", sent.getTo());
	}

	@Test
	public void settingsOpenAboutAndProtocolShowsAgreement() {
		MainActivity main = main();
		click(page(main, MyFragment.class), R.id.iv_my_setting);
		SettingActivity setting = next(SettingActivity.class);
		click(setting.getWindow().getDecorView(), R.id.rl_about_plan);
		AboutPlanActivity about = next(AboutPlanActivity.class);
		click(about.getWindow().getDecorView(), R.id.iv_back_left);
		assertTrue(about.isFinishing());

		ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
		String content = text(protocol.getWindow().getDecorView(), R.id.tv_protocol_content);
		// The agreement is shown as one line with no line breaks, from its title through the
		// paid-coaching section.
		assertTrue(content, content.startsWith("用户服务协议一、欢迎使用本应用。"));
		assertTrue(!content.contains("\n") && content.contains("四、付费的教练服务"));
		click(protocol.getWindow().getDecorView(), R.id.tv_complete);
		assertTrue(protocol.isFinishing());
	}
}
