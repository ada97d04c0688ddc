/*
 * Drives CoachActivity end to end through the real chain of screens, starting at SplashActivity,
 * while the stub server started per test answers the app's requests. openPlan saves a session and
 * lets the splash log in, then taps MainActivity's add button and a plan row in AllPlanActivity.
 * openCoach taps a coach row in PlanActivity and waits for the comment list. Each test checks what
 * the screen shows and then, through api, what the server holds afterwards. The helpers must run
 * in this order because each next() takes the activity the previous tap started from the
 * application's queue of started intents.
 */
package com.bellenor.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bellenor.fitness.activity.AllPlanActivity;
import com.bellenor.fitness.activity.CoachActivity;
import com.bellenor.fitness.activity.MainActivity;
import com.bellenor.fitness.activity.PlanActivity;
import com.bellenor.fitness.activity.SplashActivity;
import com.bellenor.fitness.bean.CommentBean;
import com.bellenor.fitness.constant.PlanApplication;
import com.bellenor.fitness.dialog.CommentDialog;
import com.bellenor.fitness.dialog.PrePayDialog;
import com.bellenor.fitness.receiver.AppRegister;
import com.bellenor.fitness.utils.MD5;
import com.bellenor.fitness.utils.PlanSharedPref;
import com.bellenor.fitness.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** CoachActivity, reached from the app's start: plan tab's add button, a paid plan, a coach row. */
public class CoachTest extends AppTestBase {
	/**
	 * Toast expected whenever buy is tapped while the button reads full; the test compares it
	 * against the latest toast.
	 */
	private static final String FULL_MSG = "赵敏教练已经满员，请选择其它教练";

	/**
	 * Plan row 0 with coach row 1 loads coach 1, whose seed has two comments: the first by the
	 * logged-in user and the second by another user.
	 */
	@Test
	public void coachPageShowsHeaderAndCommentsWithOwnDeleteOnly() {
		CoachActivity coach = openCoach(PHONE, 0, 1); // plan 1 "21天减脂计划", coach 1
		// The buy button's root view is used to look up every header field, since they all sit in
		// the same hierarchy.
		View head = coach.findViewById(R.id.tv_headview_buy).getRootView();
		assertEquals("王刚", text(coach.getWindow().getDecorView(), R.id.tv_coach_name));
		assertEquals("199", text(head, R.id.tv_coach_headeview_price));
		assertEquals("21天减脂计划\n制定个性化服务", text(head, R.id.tv_headeview_title));
		assertEquals("购买", text(head, R.id.tv_headview_buy));
		assertEquals("健身教练", text(head, R.id.tv_headview_type));
		assertEquals("男  30 岁", text(head, R.id.tv_headview_sex_old));
		assertEquals("180cm/75kg", text(head, R.id.tv_headview_height_weight));
		assertEquals("执教5年", text(head, R.id.tv_headview_duration));
		assertEquals("国家一级健身教练，擅长减脂塑形。", text(head, R.id.tv_headview_intro));
		ImageView cover = (ImageView) head.findViewById(R.id.iv_coachheader_coverimg);
		// The cover is sized so that its height equals the screen width.
		assertEquals(PlanApplication.screenWidth, cover.getLayoutParams().height);
		// Both pictures arrive later through the image loader, so the test waits for their
		// drawables before reading the comment rows.
		waitFor(() -> cover.getDrawable() != null && ((ImageView) head.findViewById(R.id.iv_headview_header)).getDrawable() != null);
		assertEquals(2, comments(coach).size());
		View mine = row(coach, 1), other = row(coach, 2);
		assertEquals("教练很专业，动作讲解清楚。", text(mine, R.id.tv_comment_content));
		assertEquals("健身小白", text(mine, R.id.tv_comment_nicker));
		// The expected time is formatted in the JVM's default zone, as the app does, so the check
		// holds on any machine.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1735707600000L)), text(mine, R.id.tv_comment_time));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_comment_delete).getVisibility());
		assertEquals("跑步达人", text(other, R.id.tv_comment_nicker));
		// INVISIBLE rather than GONE: another user's row keeps the delete button's space but
		// cannot use it.
		assertEquals(View.INVISIBLE, other.findViewById(R.id.tv_comment_delete).getVisibility());
	}

	@Test
	public void commentIsSentAndListReloadsWithIt_emptyTextSendsNothing() {
		CoachActivity coach = openCoach(PHONE, 0, 1);
		CommentDialog dialog = openCommentDialog(coach);
		assertEquals("王刚", text(dialog.getWindow().getDecorView(), R.id.tv_coach_name));
		click(dialog.getWindow().getDecorView(), R.id.tv_send);
		assertEquals("没有输入评论内容", lastToast());
		assertTrue(dialog.isShowing());
		assertEquals(2, serverComments(1).size());

		((EditText) dialog.findViewById(R.id.et_content)).setText("第三周继续加油");
		click(dialog.getWindow().getDecorView(), R.id.tv_send);
		// Both conditions are needed, because the toast comes before the list has reloaded from
		// the server.
		waitFor(() -> "评价成功".equals(lastToast()) && comments(coach).size() == 3);
		assertFalse(dialog.isShowing());
		// The new comment comes last, at index 2 among comments, which is row 3 because adapter
		// position 0 is not a comment.
		assertEquals("第三周继续加油", comments(coach).get(2).content);
		View added = row(coach, 3);
		assertEquals("第三周继续加油", text(added, R.id.tv_comment_content));
		assertEquals(View.VISIBLE, added.findViewById(R.id.tv_comment_delete).getVisibility());
		JsonArray onServer = serverComments(1);
		assertEquals(3, onServer.size());
		assertEquals("第三周继续加油", onServer.get(2).getAsJsonObject().get("content").getAsString());
	}

	@Test
	public void userWhoNeverBoughtTheCoachIsRefused() {
		// With no purchase behind it, the server refuses the comment; the dialog still closes and
		// nothing is added on either side.
		CoachActivity coach = openCoach("13800000001", 0, 1); // user 2 has no plan at all
		CommentDialog dialog = openCommentDialog(coach);
		((EditText) dialog.findViewById(R.id.et_content)).setText("想试试");
		click(dialog.getWindow().getDecorView(), R.id.tv_send);
		waitFor(() -> !dialog.isShowing());
		assertEquals("你没有购买过教练的服务，不可以评论", lastToast());
		assertEquals(2, comments(coach).size());
		assertEquals(2, serverComments(1).size());
	}

	@Test
	public void ownCommentIsDeleted() {
		CoachActivity coach = openCoach(PHONE, 0, 1);
		// Row 1 is the user's own comment; after the delete the list reloads, leaving only the
		// other user's comment.
		click(row(coach, 1), R.id.tv_comment_delete);
		waitFor(() -> comments(coach).size() == 1);
		assertEquals("坚持了两周，瘦了三斤！", text(row(coach, 1), R.id.tv_comment_content));
		JsonArray onServer = serverComments(1);
		assertEquals(1, onServer.size());
		assertEquals(2, onServer.get(0).getAsJsonObject().get("userid").getAsInt());
	}

	@Test
	public void buyingGoesThroughWeChatPayWhichAnswersUnpaid() throws Exception {
		CoachActivity coach = openCoach(PHONE, 0, 1);
		click(coach.findViewById(R.id.tv_headview_buy).getRootView(), R.id.tv_headview_buy);
		PrePayDialog pay = (PrePayDialog) ShadowDialog.getLatestDialog();
		View v = pay.getWindow().getDecorView();
		assertTrue(pay.isShowing());
		assertEquals("￥199", text(v, R.id.tv_money));
		((EditText) pay.findViewById(R.id.et_name)).setText("张小三");
		((EditText) pay.findViewById(R.id.et_phone)).setText("13900001111");
		// Choosing this option stores gender 1, which is checked both in the preferences and on
		// the server below.
		click(v, R.id.iv_girl);
		click(v, R.id.tv_pay_money);
		// The dialog closes on the pay tap itself, before any answer arrives.
		assertFalse(pay.isShowing());

		// Waits until the pay entry screen has been started, which happens only after the order
		// request has been answered.
		WXPayEntryActivity entry = next(WXPayEntryActivity.class);
		// The last unified order the stub server received, with its fields in the order they were
		// sent.
		JsonObject order = server.lastOrder();
		PlanSharedPref pref = PlanSharedPref.getInstance(app());
		assertEquals("张小三", pref.readString("name"));
		assertEquals("13900001111", pref.readString("phone"));
		assertEquals(1, pref.readInt("gender"));
		// Logs in again through the API with the stored password hash, which reads back the user
		// record the app updated.
		JsonObject user = api("User/login", "{\"username\":\"" + PHONE + "\",\"password\":\"" + pref.readString("password") + "\"}").getAsJsonObject("data");
		assertEquals("张小三", user.get("name").getAsString());
		assertEquals("13900001111", user.get("phone").getAsString());
		assertEquals(1, user.get("gender").getAsInt());
		// the unified order: price in fen, notify url naming user, plan and coach, MD5 sign over the fields in order
		assertEquals("19900", order.get("total_fee").getAsString());
		// The price of 199 shown in the dialog becomes a total_fee of 19900.
		assertTrue(order.get("notify_url").getAsString().endsWith("/uid/1/pid/1/coachid/1"));
		assertEquals(pref.readString("noncestr"), order.get("nonce_str").getAsString());
		// Gson's JsonObject keeps insertion order, so this rebuilds "k1=v1&k2=v2&…" in the sent
		// order, leaving out sign and prepay_id.
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, JsonElement> e : order.entrySet())
			if (!e.getKey().equals("sign") && !e.getKey().equals("prepay_id"))
				signed.append(e.getKey()).append('=').append(e.getValue().getAsString()).append('&');
		assertEquals(MD5.getMessageDigest((signed + "key=YOUR_API_KEY").getBytes()).toUpperCase(), order.get("sign").getAsString());
		// the PayReq carried the prepay id read from the XML answer
		assertEquals(order.get("prepay_id").getAsString(), entry.getIntent().getStringExtra("_wxapi_payresp_prepayid"));

		// The entry screen finishes itself once the stub answers that the order is unpaid.
		waitFor(entry::isFinishing);
		assertEquals("订单未支付", lastToast());
		// next() already took the pay screen's intent, so any further start, such as MainActivity,
		// would show up here.
		assertNull(shadowOf(app()).getNextStartedActivity()); // no way on to MainActivity
	}

	@Test
	public void fullCoachCannotBeBoughtNorCommentedByNonBuyer() {
		// The button reads full from the start and the coach has no comments.
		CoachActivity coach = openCoach(PHONE, 2, 2); // plan 3 "产后恢复计划", coach 4 (full, never bought)
		View head = coach.findViewById(R.id.tv_headview_buy).getRootView();
		assertEquals("满员", text(head, R.id.tv_headview_buy));
		assertEquals(0, comments(coach).size());
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(head, R.id.tv_headview_buy);
		assertEquals(FULL_MSG, lastToast());
		// An unchanged dialog count shows that no pay dialog opened.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		// a page loaded while a place was free: Order/checkCoachMaxUsers finds the coach full and stops
		((android.widget.TextView) head.findViewById(R.id.tv_headview_buy)).setText("购买");
		// Text and tag are both reset, since the click path reads the tag; after the server's
		// refusal the tag becomes 1 again (checked below).
		head.findViewById(R.id.tv_headview_buy).setTag(0);
		click(head, R.id.tv_headview_buy);
		PrePayDialog pay = (PrePayDialog) ShadowDialog.getLatestDialog();
		// This plan and coach pair is priced at 159.
		assertEquals("￥159", text(pay.getWindow().getDecorView(), R.id.tv_money));
		click(pay.getWindow().getDecorView(), R.id.tv_pay_money);
		// The coach-capacity check answers full, so the button turns back to full and no unified
		// order is sent.
		waitFor(() -> "满员".equals(text(head, R.id.tv_headview_buy)));
		assertEquals(1, head.findViewById(R.id.tv_headview_buy).getTag());
		assertNull(server.lastOrder());
		assertNull(shadowOf(app()).getNextStartedActivity());

		CommentDialog dialog = openCommentDialog(coach);
		((EditText) dialog.findViewById(R.id.et_content)).setText("想请教一下");
		click(dialog.getWindow().getDecorView(), R.id.tv_send);
		waitFor(() -> !dialog.isShowing());
		assertEquals("你没有购买过教练的服务，不可以评论", lastToast());
		// Coach 4 still has no comments on the server.
		assertEquals(0, serverComments(4).size());
	}

	@Test
	public void appRegisterIsTheManifestReceiverOfWeChatsRefreshBroadcast() {
		// Limited to the app's own package, so only the app's receivers resolve.
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP").setPackage(app().getPackageName());
		List<ResolveInfo> found = app().getPackageManager().queryBroadcastReceivers(refresh, 0);
		// Exactly one receiver is declared for this action, and it is AppRegister.
		assertEquals(1, found.size());
		assertEquals(AppRegister.class.getName(), found.get(0).activityInfo.name);
		// Robolectric creates an instance of the declared class for the intent.
		assertTrue(shadowOf(app()).getReceiversForIntent(refresh).get(0) instanceof AppRegister);
		app().sendBroadcast(refresh); // registerApp on the WeChat stand-in shows nothing; it must just run
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void buyBeforeTheCoachHasLoadedDoesNothing() {
		PlanActivity plan = openPlan(PHONE, 0);
		// The coach row is laid out while the server is still up, so its click handler is in
		// place.
		View coachRow = row((ListView) plan.findViewById(R.id.lv_plan_list), 1);
		server.stop(); // the coach's data never arrives
		// performClick does not idle the looper; next() waits for CoachActivity to start.
		coachRow.findViewById(R.id.iv_coach_root).performClick();
		CoachActivity coach = next(CoachActivity.class);
		// A failure toast shows that the coach request has been answered with an error.
		waitFor(() -> lastToast() != null);
		click(coach.findViewById(R.id.tv_headview_buy).getRootView(), R.id.tv_headview_buy);
		// With no coach data loaded, the buy tap opens no pay dialog and does not close the
		// screen.
		assertFalse(ShadowDialog.getLatestDialog() instanceof PrePayDialog);
		assertFalse(coach.isFinishing());
	}

	/** Logs in as phone, then taps: plan tab's add button, the paid plan at planRow, the coach at coachRow. */
	private CoachActivity openCoach(String phone, int planRow, int coachRow) {
		PlanActivity plan = openPlan(phone, planRow);
		row((ListView) plan.findViewById(R.id.lv_plan_list), coachRow).findViewById(R.id.iv_coach_root).performClick();
		CoachActivity coach = next(CoachActivity.class);
		// comments() needs a non-null adapter, and the && makes sure it is only called once one is
		// set.
		waitFor(() -> ((ListView) coach.findViewById(R.id.lv_coach_message)).getAdapter() != null && comments(coach) != null);
		return coach;
	}

	private PlanActivity openPlan(String phone, int planRow) {
		logInSeedUser();
		// Overwrites only the user name after the seed session is saved, so the splash logs in as
		// phone with the seed password hash.
		PlanSharedPref.getInstance(app()).saveValue("username", phone);
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = next(MainActivity.class);
		// The add button belongs to content that MainActivity fills in after starting, so the test
		// waits for it.
		waitFor(() -> main.findViewById(R.id.iv_add_new_plan) != null);
		click(main.getWindow().getDecorView(), R.id.iv_add_new_plan);
		AllPlanActivity all = next(AllPlanActivity.class);
		ListView plans = (ListView) all.findViewById(R.id.lv_all_plan_list);
		View planView = row(plans, planRow);
		// Passes the position as the item id too; AllPlanActivity's click handler starts
		// PlanActivity.
		plans.performItemClick(planView, planRow, planRow);
		return next(PlanActivity.class);
	}

	/**
	 * Comment rows are at positions 1 and up, because position 0 is not a comment.
	 */
	private static View row(CoachActivity coach, int pos) {
		return row((ListView) coach.findViewById(R.id.lv_coach_message), pos);
	}

	/** The list's row at pos, scrolled into view and laid out. */
	private static View row(ListView list, int pos) {
		// First waits until the adapter holds at least pos + 1 items.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > pos);
		list.setSelection(pos);
		waitFor(() -> list.getChildCount() > 0 && list.getFirstVisiblePosition() <= pos && pos <= list.getLastVisiblePosition());
		// getChildAt counts only the rows on screen: with the first visible row at 2 and pos 3,
		// this returns child 1.
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	private static List<CommentBean> comments(CoachActivity coach) {
		ListView list = (ListView) coach.findViewById(R.id.lv_coach_message);
		List<CommentBean> all = new java.util.ArrayList<>();
		// Skips adapter position 0 and the last position: with a count of 4 it reads items 1 and
		// 2, and with a count of 2 it returns an empty list.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++)
			all.add((CommentBean) list.getAdapter().getItem(i));
		return all;
	}

	private CommentDialog openCommentDialog(CoachActivity coach) {
		click(coach.findViewById(R.id.tv_ask_comment).getRootView(), R.id.tv_ask_comment);
		// Assumes the tap shows the comment dialog right away, so it is the latest dialog.
		CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** The comments on a coach as the server now holds them. */
	private JsonArray serverComments(int coachid) {
		String token = PlanSharedPref.getInstance(app()).readString("xtoken");
		return api("Coach/getComment", "{\"xtoken\":\"" + token + "\",\"coachid\":" + coachid + ",\"pid\":1}").getAsJsonArray("comment_list");
	}
}
