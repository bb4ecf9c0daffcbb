/*
 * Drives the wealth tab and its neighbouring screens end to end under Robolectric. Each test logs
 * a user in, builds the main tab activity, switches to a bottom tab, and clicks, types and drags
 * through real views while the main looper is advanced by hand. Balances and lists are checked
 * against a live server. exchangeElsewhere posts straight to that server with the logged-in user's
 * id and token, so data changes behind the screen's back. Every click or touch is followed by idle
 * or a waitFor, so that layouts and network answers land before the next assertion.
 */
package com.fensavo.octopus.jobs;

import static com.fensavo.octopus.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.Screens;
import com.fensavo.octopus.TestHost;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.ui.activity.ExcRecordActivity;
import com.fensavo.octopus.ui.activity.MainTabActivity;
import com.fensavo.octopus.ui.activity.RuleDescriptionActivity;
import com.fensavo.octopus.ui.activity.Tab3Activity;
import com.fensavo.octopus.ui.widget.refresh.PullToRefreshListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The wealth jobs: my wealth, the three exchanges, exchange records and exchange notices. */
@RunWith(RobolectricTestRunner.class)
public class WealthJobsTest {

	/**
	 * Set by each call to tab. The records and notices tests read the tab host's current child
	 * activity from it after a bottom tab has switched.
	 */
	MainTabActivity main;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		AppGlobals.user = null; // logged out, so that a log-in waits for its own user
	}

	@Test
	public void myWealthShowsGoldAndLevelAndOpensTheRules() throws Exception {
		Activity tab3 = tab("wl_level", R.id.def_guide_btn3);
		// The balance comes from the server after the tab opens. Waiting here keeps the assertions
		// below from racing that answer.
		TestHost.waitFor(() -> "2600".equals(text(tab3, R.id.tv_current_gold_count)));
		// A balance of 2600 against the 10000 needed for the top grade leaves 10000 - 2600 = 7400
		// missing, which the message names. The bar shows the same pair as progress 2600 of max
		// 10000.
		assertEquals("2600 白银 黄金 钻石 10000金币 您还差7400点升为钻石哦!再接再励吧!",
				String.join(" ", text(tab3, R.id.tv_total_gold_count), text(tab3, R.id.tv_user_grade_1),
						text(tab3, R.id.tv_user_grade_2), text(tab3, R.id.tv_user_grade_3),
						text(tab3, R.id.tv_user_grade_gold_3), text(tab3, R.id.tv_upgrade_msg)));
		ProgressBar bar = tab3.findViewById(R.id.progress_user_upgrade);
		assertEquals(2600 + "/" + 10000, bar.getProgress() + "/" + bar.getMax());
		// Each click starts the rule screen with its own TYPE extra: 1 for the wealth icon and 3
		// for the grade details button. ruleType removes the intent it reads, so each check sees
		// only the click just before it.
		tab3.findViewById(R.id.iv_game_wealth).performClick();
		assertEquals(1, ruleType());
		tab3.findViewById(R.id.btn_gradedetails).performClick();
		assertEquals(3, ruleType());
	}

	@Test
	public void phoneCreditIsExchangedAndTheFormResets() throws Exception {
		Tab3Activity tab3 = tab("wl_phone", R.id.def_guide_btn3);
		section(tab3, R.id.fl_exchange_tele_charge_bg);
		rule(tab3, R.id.gv_exchange_phone_type, 2).performClick(); // 10元 for 1020
		type(tab3, R.id.dt_phone_number, "13912345678");
		// A checked rule plus a typed number lights step 2. The confirm button lights step 3 and
		// opens a dialog, and only that dialog's positive button sends the request.
		assertEquals(2, step(tab3, R.id.exchangeProgressPhoneWidget));
		tab3.findViewById(R.id.btn_confirm_phone_cost).performClick();
		assertEquals(3, step(tab3, R.id.exchangeProgressPhoneWidget));
		confirm();
		// A balance of 2000 less the 1020 cost leaves 980, held by both the global user and the
		// tab's goldCount. After a success the number field clears, the rule unchecks and the
		// strip falls back to step 1.
		TestHost.waitFor(() -> "980".equals(AppGlobals.user.user_gold));
		assertEquals(980, (int) tab3.goldCount);
		assertEquals("兑换申请已提交，请留意兑换记录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("", text(tab3, R.id.dt_phone_number));
		assertFalse(rule(tab3, R.id.gv_exchange_phone_type, 2).isChecked());
		assertEquals(1, step(tab3, R.id.exchangeProgressPhoneWidget));
		// back on the first title, my wealth shows the new balance
		tab3.findViewById(R.id.tv_button_title_1).performClick();
		TestHost.waitFor(() -> "980".equals(text(tab3, R.id.tv_current_gold_count)));
	}

	@Test
	public void qqCoinsAreExchanged() throws Exception {
		Tab3Activity tab3 = tab("wl_qq", R.id.def_guide_btn3);
		section(tab3, R.id.fl_exchange_qq_coin_bg);
		rule(tab3, R.id.gridview, 1).performClick(); // 5Q币 for 500
		type(tab3, R.id.etext_qq_number, "12345678");
		rule(tab3, R.id.gridview, 10).performClick(); // 2000 of 1000: refused, and 5Q币 is unchecked with it
		assertFalse(rule(tab3, R.id.gridview, 1).isChecked());
		tab3.findViewById(R.id.btn_confirm_qq_coin).performClick();
		assertEquals("请选择兑换面额", ShadowToast.getTextOfLatestToast()); // no box checked, nothing to exchange
		rule(tab3, R.id.gridview, 1).performClick();
		tab3.findViewById(R.id.btn_confirm_qq_coin).performClick();
		confirm();
		// A balance of 1000 less 500 leaves 500. A successful exchange also empties the number
		// field.
		TestHost.waitFor(() -> "500".equals(AppGlobals.user.user_gold));
		assertEquals("", text(tab3, R.id.etext_qq_number));
	}

	@Test
	public void cashGoesToABankCardHeldByLiMing() throws Exception {
		Tab3Activity tab3 = tab("wl_cash", R.id.def_guide_btn3);
		bankForm(tab3, "6222020200112233446");
		tab3.findViewById(R.id.btn_confirm_money).performClick();
		confirm();
		TestHost.waitFor(() -> "500".equals(AppGlobals.user.user_gold));
		// After a successful cash exchange, the pay-type label shows its prompt again and the bank
		// image row is hidden.
		assertEquals("请选择支付类型", text(tab3, R.id.choose_pay_type_text));
		assertEquals(View.GONE, tab3.findViewById(R.id.table_bank_img).getVisibility());
	}

	@Test
	public void recordsComeTwentyAPageWithNoMoreDataAtTheEndAndRefresh() throws Exception {
		// tab logs the user in, and exchangeElsewhere needs that user's id and token. Twenty
		// exchanges fill exactly one page of records.
		tab("wl_record", R.id.def_guide_btn5);
		for (int i = 0; i < 20; i++) {
			exchangeElsewhere("1001", "1");
		}
		ListView rows = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.perlistview);
		// A down touch and an up touch on the list's third child open the record screen.
		// Screens.next then returns that started activity.
		touch(rows.getChildAt(2), MotionEvent.ACTION_DOWN, 0);
		touch(rows.getChildAt(2), MotionEvent.ACTION_UP, 0);
		Activity records = Screens.next(ExcRecordActivity.class);
		ListView shown = ((PullToRefreshListView) records.findViewById(R.id.tab1_list)).getRefreshableView();
		TestHost.waitFor(() -> shown.getAdapter().getCount() == 21); // 20 and the footer
		// row 0 renders the gift 1001 exchange as type, limit and gold.
		assertEquals("Q币 1元 100枚", row(shown, 0));
		// at the end, a finger drags on until the footer shows (a layout pass may still move the list)
		TestHost.waitFor(() -> {
			// Only while the footer is hidden does a poll jump to row 20 and drag the finger up
			// from 300 to 100, which is a pull-up. Polling stops once the footer is on screen and
			// reads no more data.
			if (!records.findViewById(R.id.load_more).isShown()) {
				shown.setSelection(20);
				idle();
				drag(records.findViewById(R.id.tab1_list), 300, 100);
			}
			return "没有更多数据了".equals(text(records, R.id.load_more_text)) && records.findViewById(R.id.load_more).isShown();
		});
		// the drag's last scroll may start one more load, and the page ignores a pull until that is answered
		TestHost.waitFor(() -> !ReflectionHelpers.<Boolean>getField(records, "loading"));

		// This later exchange can reach the list only through a refresh. With the list at its top,
		// a downward drag from 20 to 600 pulls to refresh.
		exchangeElsewhere("10021", "2");
		shown.setSelection(0);
		idle();
		drag(records.findViewById(R.id.tab1_list), 20, 600);
		TestHost.waitFor(() -> {
			// Each poll runs the looper 300 ms on, so the refresh can be answered. The new
			// phone-credit record then leads the list.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			return row(shown, 0).equals("话费 1元 110枚");
		});
	}

	@Test
	public void noticesShowRecentExchangesAndRefresh() throws Exception {
		// Logging in first lets one exchange exist on the server before the notices load. tab then
		// gets null, so it does not log in a second time.
		Screens.logIn("wl_notice", "123456");
		exchangeElsewhere("1001", "1");
		Activity tab4 = tab(null, R.id.def_guide_btn4);
		tab4.findViewById(R.id.tv_button_title_2).performClick();
		ListView list = ((PullToRefreshListView) tab4.findViewById(R.id.listview_notice_content)).getRefreshableView();
		// notice reads the first data row below any header views.
		TestHost.waitFor(() -> list.getAdapter().getCount() > 1 && "wl_notice 兑换了1Q币".equals(notice(list)));

		exchangeElsewhere("10021", "2");
		// A downward drag pulls the notice list to refresh. Its first row then names the newer
		// phone-credit exchange.
		drag(tab4.findViewById(R.id.listview_notice_content), 20, 600);
		TestHost.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			return "wl_notice 兑换了1元话费".equals(notice(list));
		});
	}

	@Test
	public void anExchangeTheGoldDoesNotCoverIsRefusedAndTheBalanceStays() throws Exception {
		Tab3Activity tab3 = tab("wl_short", R.id.def_guide_btn3);
		section(tab3, R.id.fl_exchange_tele_charge_bg);
		rule(tab3, R.id.gv_exchange_phone_type, 2).performClick(); // 1020 of 600: refused at once
		assertEquals("您的金币不足", ShadowToast.getTextOfLatestToast());
		assertFalse(rule(tab3, R.id.gv_exchange_phone_type, 2).isChecked());

		rule(tab3, R.id.gv_exchange_phone_type, 1).performClick(); // 510
		type(tab3, R.id.dt_phone_number, "13912345678");
		exchangeElsewhere("1002", "1"); // 500 spent on another device meanwhile
		tab3.findViewById(R.id.btn_confirm_phone_cost).performClick();
		confirm();
		// The other device's 500 leaves 600 - 500 = 100 on the server, below the 510 asked, so the
		// server refuses. The local balance stays at 600 until updateLeftData reloads it and shows
		// 100.
		TestHost.waitFor(() -> "金币不足，兑换失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("600", AppGlobals.user.user_gold);
		tab3.updateLeftData();
		TestHost.waitFor(() -> "100".equals(text(tab3, R.id.tv_current_gold_count)));
	}

	@Test
	public void aWrongMobileOrCardNumberIsRefusedBeforeAnyRequest() throws Exception {
		Tab3Activity tab3 = tab("wl_check", R.id.def_guide_btn3);
		section(tab3, R.id.fl_exchange_tele_charge_bg);
		rule(tab3, R.id.gv_exchange_phone_type, 0).performClick();
		type(tab3, R.id.dt_phone_number, "12345678901");
		// Keeping the latest dialog lets the assertSame below prove that no confirmation dialog
		// opened. The refusal therefore came before any request.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tab3.findViewById(R.id.btn_confirm_phone_cost).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		// The card number differs from the one the cash test accepts only in its last digit. The
		// refusal leaves the pay-type dialog as the latest one, and the balance stays at 6000.
		AlertDialog payType = bankForm(tab3, "6222020200112233445");
		tab3.findViewById(R.id.btn_confirm_money).performClick();
		assertEquals("银行卡号不正确", ShadowToast.getTextOfLatestToast());
		assertSame(payType, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("6000", AppGlobals.user.user_gold);
	}

	/** Logs in (unless name is null), opens the main tabs and the tab of this bottom button; returns the tab's activity. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T tab(String name, int button) throws Exception {
		if (name != null) {
			Screens.logIn(name, "123456");
		}
		// Every call builds a fresh MainTabActivity. setup runs it through create, start and
		// resume before the bottom button is clicked.
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((View) main.findViewById(button)).performClick();
		// Idling lets the tab switch finish before the current child activity is read.
		idle();
		// The cast is unchecked, so the caller chooses the type. A wrong choice fails with
		// ClassCastException at the caller's assignment.
		return (T) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Fills the cash form: 50元, bank card, 工商 bank, branch, holder Li Ming, the card number, phone; returns the pay-type dialog. */
	static AlertDialog bankForm(Activity tab3, String card) {
		section(tab3, R.id.fl_exchange_money_bg);
		rule(tab3, R.id.gv_exchange_money_type, 0).performClick();
		tab3.findViewById(R.id.choose_pay_type_bg).performClick();
		// The pay-type chooser is a list dialog. Idling lays its list out, so child 1 exists to be
		// clicked.
		idle();
		AlertDialog payType = ShadowAlertDialog.getLatestAlertDialog();
		payType.getListView().getChildAt(1).performClick();
		tab3.findViewById(R.id.iv_exchange_bank_type_2).performClick();
		type(tab3, R.id.dt_account_branch, "北京海淀支行");
		type(tab3, R.id.dt_account_name, "Li Ming");
		type(tab3, R.id.dt_account, card);
		type(tab3, R.id.dt_account_phone_number, "13912345678");
		return payType;
	}

	/** Opens the second title (the exchange area) and the section under this header. */
	static void section(Activity tab3, int header) {
		tab3.findViewById(R.id.tv_button_title_2).performClick();
		tab3.findViewById(header).performClick();
	}

	/** The checkbox of a rule cell in the grid. */
	static CheckBox rule(Activity a, int grid, int position) {
		// Idling first gives a grid that was just shown its cells. position is a child index, so
		// it names a cell only while every cell up to it is laid out.
		idle();
		return ((ViewGroup) a.findViewById(grid)).getChildAt(position).findViewById(R.id.chk_check_selected_1);
	}

	/** The progress strip's lit step (background fenbu_3_04). */
	static int step(Activity a, int strip) {
		View s = a.findViewById(strip);
		int[] steps = { R.id.tv_progress_text_1, R.id.tv_progress_text_2, R.id.tv_progress_text_3 };
		for (int i = 0; i < 3; i++) {
			// The three labels are checked in order, and the first whose background was made from
			// fenbu_3_04 gives 1, 2 or 3. A return of 0 means no step is lit.
			if (shadowOf(s.findViewById(steps[i]).getBackground()).getCreatedFromResId() == R.drawable.fenbu_3_04) {
				return i + 1;
			}
		}
		return 0;
	}

	static void confirm() {
		// A dialog must already have been shown, or the latest dialog is null. Its positive button
		// is clicked like a tap.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static int ruleType() {
		// getNextStartedActivity removes the intent it returns, so each call reads a different
		// start. TYPE reads as 0 when the extra is absent.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RuleDescriptionActivity.class.getName(), i.getComponent().getClassName());
		return i.getIntExtra("TYPE", 0);
	}

	static String row(ListView list, int i) {
		// Adapter position i maps to a child index. With one header and the list at its top, i = 0
		// gives child 1; after scrolling to first visible position 5, i = 5 also gives child 1. A
		// row off screen gives null and an empty string.
		View r = list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		return r == null ? "" : text(r, R.id.record_type) + " " + text(r, R.id.record_limit) + " " + text(r, R.id.record_goldnumber);
	}

	static String notice(ListView list) {
		// This is the same mapping as row with i fixed at 0, so it yields the first data row.
		View r = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		return r == null ? "" : text(r, R.id.tv_exchange_notice_msg);
	}

	/** An exchange of the logged-in user made on another device, straight to the server. */
	static void exchangeElsewhere(String giftId, String exType) throws Exception {
		// AppGlobals.user must be set, or building the body throws NullPointerException.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8080/appBridge/android/wealthExchange.shtml")
				.openConnection();
		// setDoOutput turns the connection into a POST that carries the form body written below.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("userId=" + AppGlobals.user.id + "&token=" + AppGlobals.user.token + "&giftId=" + giftId
					+ "&exType=" + exType + "&targetCardNum=10001").getBytes(StandardCharsets.UTF_8));
		}
		// Reading the answer waits for the server. The test fails unless the body contains a
		// quoted S.
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"S\""));
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** A finger moved down or up the view from one height to another. */
	static void drag(View v, float from, float to) {
		touch(v, MotionEvent.ACTION_DOWN, from);
		// Ten moves split the way evenly. From 20 to 600 each adds 58, giving 78, 136 and so on up
		// to 600. With the down and the up, the twelve touches run the looper 1.2 s on.
		for (int i = 1; i <= 10; i++) {
			touch(v, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10);
		}
		touch(v, MotionEvent.ACTION_UP, to);
	}

	static void touch(View v, int action, float y) {
		// Down time and event time are the same moment. x stays at 20 for every touch.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 20, y, 0));
		idle();
	}

	/** Runs the main looper 100 ms on, so that views are laid out. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
