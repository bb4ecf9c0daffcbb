/*
 * Plays the game screens with clicks, raw touch events and the main looper's clock, and checks row
 * texts, toasts, dialogs and started intents. Before each test, setUp logs the same user in and
 * clears the room-exit flag. A test reaches a screen the way a person does: home() opens the main
 * tabs and switches to the game tab, lobby() or guessLobby() opens a lobby, and enter() picks a
 * level's room. Each step waits in next() until the app has recorded the activity start. The usual
 * wait is until(), which moves the looper clock on by 50 ms on each check, so timed work such as
 * the room's polls moves forward. The lobby field keeps the rock-scissors-paper lobby opened last.
 */
package com.fensavo.octopus.jobs;

import static com.fensavo.octopus.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.Screens;
import com.fensavo.octopus.TestHost;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.game.activity.GameMainActivity;
import com.fensavo.octopus.game.activity.GuessNumActivity;
import com.fensavo.octopus.game.activity.GuessNumRoomActivity;
import com.fensavo.octopus.game.activity.HistoryActivity;
import com.fensavo.octopus.game.activity.InformationActivity;
import com.fensavo.octopus.game.activity.RockScissorsActivity;
import com.fensavo.octopus.game.activity.SlidingGameCaiQuanRoomActivity;
import com.fensavo.octopus.game.dialog.WinGoldDialog;
import com.fensavo.octopus.ui.activity.MainTabActivity;
import com.fensavo.octopus.ui.activity.Tab2Activity;
import com.fensavo.octopus.ui.widget.refresh.PullToRefreshListView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The game jobs: home, rock-scissors-paper lobby, room and history, number guessing, draws and bets, the web game page. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		// Clearing the flag keeps one test's room exit from affecting the next, since one wait
		// below needs it false.
		AppGlobals.IS_EXIT_ROOM = false;
		Screens.logIn("gamer", "123456");
	}

	@Test
	public void homeListsRecentWinnersAndOpensBothGames() throws Exception {
		GameMainActivity home = home();
		ListView list = home.findViewById(R.id.main_list);
		// The list always holds the footer, so more than one item means at least one winner row.
		until(() -> list.getCount() > 1);
		boolean seen = false;
		// The last item is the footer and is skipped.
		for (int i = 0; i < list.getCount() - 1; i++) {
			seen |= "演示用户 猜拳游戏 20".equals(row(list, i));
		}
		assertTrue(seen);
		assertEquals(1, list.getFooterViewsCount()); // for "no data"
		home.findViewById(R.id.ibt_rockScissors).performClick();
		next(RockScissorsActivity.class);
		home.findViewById(R.id.ibt_guessNum).performClick();
		next(GuessNumActivity.class);
	}

	@Test
	public void theLobbyEntersByLevelByNumberAndByANewRoom() throws Exception {
		// The grid has three levels per row, so child 2 holds levels 6 to 8, and its middle cell
		// (index 7) is the 1000-gold level.
		lobby();
		assertEquals("1000金币场", text(grid(lobby).getChildAt(2), R.id.tv_rock_goldLevel_2));
		lobby.findViewById(R.id.btn_confim).performClick();
		assertEquals("请输入房间号！", ShadowToast.getTextOfLatestToast());
		((EditText) lobby.findViewById(R.id.edit_room_card)).setText("1");
		// Room number 1 gets an answer that the room does not exist, so no room opens.
		lobby.findViewById(R.id.btn_confim).performClick();
		until(() -> "房间不存在".equals(ShadowToast.getTextOfLatestToast()));

		// The second tab gets a new room number from the server and shows the build-room panel.
		lobby.findViewById(R.id.tv_button_title_2).performClick();
		until(() -> !text(lobby, R.id.tx_roomNum).isEmpty());
		assertEquals(View.VISIBLE, lobby.findViewById(R.id.RockBuildRoomWidget).getVisibility());
		String number = text(lobby, R.id.tx_roomNum);
		((Spinner) lobby.findViewById(R.id.sp_xuanzhe)).setSelection(2); // 50
		lobby.findViewById(R.id.btn_chuangjian).performClick();
		Activity room = next(SlidingGameCaiQuanRoomActivity.class);
		// The intent carries the server's room id (3) and the number shown in the lobby.
		assertEquals("3 " + number, room.getIntent().getStringExtra("roomId") + " " + room.getIntent().getStringExtra("roomNumber"));
		until(() -> "小黄鸭".equals(text(room, R.id.tx_OtherName)));

		lobby.findViewById(R.id.tv_button_title_1).performClick();
		((EditText) lobby.findViewById(R.id.edit_room_card)).setText(number);
		lobby.findViewById(R.id.btn_confim).performClick();
		// Entering the same number from the first tab opens that room again.
		assertEquals(number, next(SlidingGameCaiQuanRoomActivity.class).getIntent().getStringExtra("roomNumber"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the play area is hit-tested on the pictures' pixels
	public void aRoundNamesTheWinnerAndASecondRoundFollowsThenExitGoesBack() throws Exception {
		Activity room = enter(0);
		until(() -> "小黄鸭".equals(text(room, R.id.tx_OtherName)) && "玩家".equals(text(room, R.id.tx_myName)));
		tap(room, 260, 205); // rock
		tap(room, 160, 120); // start
		// result() waits for a result dialog newer than any shown before.
		Dialog result = result();
		Screens.show(room);
		assertEquals("恭喜玩家，本局获胜！", text(result.getWindow().getDecorView(), R.id.tv_win_gold_title));
		ListView hands = result.findViewById(R.id.list_win_gold);
		// Rows list each player's name, hand, outcome and gold change. Here rock beats the other
		// player's scissors, for plus and minus 10.
		assertEquals("玩家 石头 赢 10", row(hands, 0));
		assertEquals("小黄鸭 剪刀 负 -10", row(hands, 1));

		result.findViewById(R.id.btn_game).performClick();
		// Idling lets the dialog close and the room reset before the next hand is tapped.
		idle(100);
		tap(room, 260, 205);
		tap(room, 160, 120);
		Dialog second = result();
		assertEquals("玩家本局平局", text(second.getWindow().getDecorView(), R.id.tv_win_gold_title));

		second.findViewById(R.id.btn_cancel_).performClick();
		// Cancel sends the person back to the lobby with FLAG_ACTIVITY_CLEAR_TOP and finishes the
		// room.
		Intent back = shadowOf(room).getNextStartedActivity();
		assertEquals(RockScissorsActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// the lobby below is brought back, not made anew
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, room.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
		assertTrue(room.isFinishing());
	}

	@Test
	public void changingLevelInTheRoomLeavesTheOldRoom() throws Exception {
		Activity room = enter(0);
		// The player counts of the 10- and 20-gold levels are read from the lobby after the room
		// was entered.
		String[] before = { players(lobby, 0), players(lobby, 1) };
		until(() -> "小黄鸭".equals(text(room, R.id.tx_OtherName)));
		// The title's right-hand text opens the list of levels.
		room.findViewById(R.id.def_title_right_txt).performClick();
		ListView levels = room.findViewById(R.id.list_gold);
		idle(100);
		levels.getChildAt(1).findViewById(R.id.tv_choose_gold_room_1).performClick(); // 20
		// The switch is complete once the exit flag is cleared again and the title names the
		// 20-gold level.
		until(() -> !AppGlobals.IS_EXIT_ROOM && "20金币场".equals(text(room, R.id.game_top_txt)));
		// A new lobby loads the counts again, and the 20-gold level has gained one player.
		Activity again = Robolectric.buildActivity(RockScissorsActivity.class).setup().get();
		until(() -> grid(again).getChildCount() > 0);
		assertEquals(before[0], players(again, 0));
		assertEquals(Integer.parseInt(before[1]) + 1, Integer.parseInt(players(again, 1)));
	}

	@Test
	public void aRoomRidesOutNetworkDropsWithPollsBetween() throws Exception {
		Activity room = enter(0);
		TextView other = room.findViewById(R.id.tx_OtherName);
		View loading = room.findViewById(R.id.common_loading_vidget);
		until(() -> "小黄鸭".equals(other.getText().toString()));
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = net.getActiveNetworkInfo();
		// There are three drops; before the second and third, the cleared name must come back
		// through a poll.
		for (int i = 0; i < 3; i++) {
			if (i > 0) { // a poll comes through between the drops
				other.setText("");
				until(() -> "小黄鸭".equals(other.getText().toString()));
			}
			// Each drop lasts from here until the network is put back at the end of the loop.
			shadowOf(net).setActiveNetworkInfo(null);
			idle(2000); // the room polls every 2 s
			// its failure is back once the next poll is set, or the room gives up
			until(() -> loading.getVisibility() == View.VISIBLE
					|| shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 1500);
			shadowOf(net).setActiveNetworkInfo(on);
		}
		// After three drops and recoveries the loading view is hidden again.
		assertEquals(View.GONE, loading.getVisibility());
	}

	@Test
	public void historyShowsWinOrLossAPageAtATimeAndRefreshes() throws Exception {
		lobby().findViewById(R.id.frame_history).performClick();
		Activity history = next(HistoryActivity.class);
		View pull = history.findViewById(R.id.list_history);
		ListView list = ((PullToRefreshListView) pull).getRefreshableView();
		// The history loads ten rows plus the footer.
		until(() -> list.getCount() == 11); // 10 and the footer
		for (int i = 0; i < 10; i++) {
			String[] r = row(list, i).split(" "); // 10金币场 胜 10
			// A negative amount must read as a loss and anything else as a win, and the level text
			// is the failure message.
			assertEquals(r[0], r[2].startsWith("-") ? "负" : "胜", r[1]);
		}
		// Selecting the footer scrolls the list to its end, so an upward drag there loads the next
		// page.
		list.setSelection(10);
		idle(100);
		drag(pull, 300, 100);
		until(() -> list.getCount() > 11);
		// At the top, a downward drag refreshes, and the list goes back to the first ten rows.
		list.setSelection(0);
		idle(100);
		drag(pull, 20, 600);
		until(() -> list.getCount() == 11);
	}

	@Test
	public void numberGuessBetsByMachineAndByHandAndChangesRoom() throws Exception {
		Activity guess = guessLobby();
		// The pools of the 10- and 50-gold rooms are read before betting.
		String[] pools = { pool(guess, 0), pool(guess, 1) };
		grid(guess).getChildAt(0).findViewById(R.id.tv_rock_goldLevel_2).performClick(); // 50
		Activity room = next(GuessNumRoomActivity.class);
		// The term number must have twelve digits.
		until(() -> text(room, R.id.guess_num_termId).matches("第\\d{12}期"));
		// The machine pick runs as an animation, and while it runs changing room is refused with a
		// toast.
		room.findViewById(R.id.btn_jx).performClick();
		room.findViewById(R.id.def_title_right_txt).performClick();
		assertEquals("机选中不能换房间", ShadowToast.getTextOfLatestToast());
		until(() -> ((ViewGroup) room.findViewById(R.id.num_panel)).getChildAt(0).isClickable()); // its 63 steps of 150 ms
		// The bet goes in once the number panel is clickable again.
		room.findViewById(R.id.btn_tz).performClick();
		until(() -> "投注成功".equals(ShadowToast.getTextOfLatestToast()));

		room.findViewById(R.id.def_title_right_txt).performClick();
		idle(100);
		((ListView) room.findViewById(R.id.list_gold)).getChildAt(0).findViewById(R.id.tv_choose_gold_room_1).performClick(); // 10
		// Resetting the toasts keeps the first bet's success toast from meeting the next wait.
		ShadowToast.reset();
		// Balls 3, 0 and 5 are picked by hand in the 10-gold room.
		pick(room, 3, 0, 5);
		until(() -> "投注成功".equals(ShadowToast.getTextOfLatestToast()));
		Activity again = Robolectric.buildActivity(GuessNumActivity.class).setup().get();
		until(() -> grid(again).getChildCount() == 1);
		// Each room's pool has grown by the bet placed in it: 10 in the first room and 50 in the
		// second.
		assertEquals(Integer.parseInt(pools[0]) + 10, Integer.parseInt(pool(again, 0)));
		assertEquals(Integer.parseInt(pools[1]) + 50, Integer.parseInt(pool(again, 1)));
	}

	@Test
	public void drawsAndMyBetsArePagedInTheirPanels() throws Exception {
		Activity guess = guessLobby();
		grid(guess).getChildAt(0).findViewById(R.id.tv_rock_goldLevel_3).performClick(); // 100
		Activity room = next(GuessNumRoomActivity.class);
		until(() -> !text(room, R.id.guess_num_termId).isEmpty());
		// Only the term's digits are kept, to match the bet row later.
		String term = text(room, R.id.guess_num_termId).replaceAll("\\D", "");
		// The picked balls 7, 7 and 1 show up as 771 in the bet row.
		pick(room, 7, 7, 1);
		until(() -> "投注成功".equals(ShadowToast.getTextOfLatestToast()));

		// The lobby's draws-and-bets entry opens the information screen, whose first panel lists
		// draws.
		guess.findViewById(R.id.select_onsver).performClick();
		Activity info = next(InformationActivity.class);
		View pull = info.findViewById(R.id.layout_lottery).findViewById(R.id.list_view);
		ListView draws = ((PullToRefreshListView) pull).getRefreshableView();
		until(() -> draws.getCount() == 21); // 20 and the footer
		// A draw row shows the term, the level, three drawn digits and a number, and the row text
		// is the failure message.
		assertTrue(row(draws, 0), row(draws, 0).matches("\\d{12} (10|50|100)金币 \\d{3} \\d+"));
		draws.setSelection(20);
		idle(100);
		// An upward drag at the end loads more draws, 31 items in all.
		drag(pull, 300, 100);
		until(() -> draws.getCount() == 31); // 10 past terms of 3 rooms
		// The second tab hides the draws panel and shows the player's bets.
		info.findViewById(R.id.tv_button_title_2).performClick();
		assertEquals(View.GONE, info.findViewById(R.id.layout_lottery).getVisibility());
		ListView bets = ((PullToRefreshListView) info.findViewById(R.id.layout_betting).findViewById(R.id.list_view)).getRefreshableView();
		until(() -> bets.getCount() > 1);
		// The newest bet row is this term's 100-gold bet, not yet drawn, with the numbers 771.
		assertTrue(row(bets, 0), row(bets, 0).startsWith(term + " 100金币 未开奖 771 "));
	}

	@Test
	public void theWebGamePageLoadsForTheUserAndThePageCanCallTheBridge() throws Exception {
		Activity tab2 = Robolectric.buildActivity(Tab2Activity.class).setup().get();
		WebView web = tab2.findViewById(R.id.webview);
		// The page is loaded with the logged-in user's name and token in the query.
		assertEquals("http://app.example:8080/taskGame/game/index.html?userName=gamer&userToken=" + AppGlobals.user.token,
				shadowOf(web).getLastLoadedUrl());
		Object bridge = shadowOf(web).getJavascriptInterface("AndroidDevice");
		// The bridge is registered under the name AndroidDevice, and its share message includes
		// the user's invite code.
		assertTrue(((String) call(bridge, "getShareMsg")).contains(AppGlobals.user.invite_code));
		assertEquals(true, call(bridge, "isNetworkAvailable"));
		call(bridge, "showAlertDialog", "提示", "第一次");
		call(bridge, "showAlertDialog", "提示", "第二次");
		// Two dialogs in a row leave the second message as the latest one.
		assertEquals("第二次", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		call(bridge, "openShare", "来玩", 1);
		// openShare starts an activity carrying the given text as the sMessage extra.
		assertEquals("来玩", shadowOf(tab2).getNextStartedActivity().getStringExtra("sMessage"));
		call(bridge, "refreshWeb");
		// refreshWeb loads the same user URL again.
		assertEquals("http://app.example:8080/taskGame/game/index.html?userName=gamer&userToken=" + AppGlobals.user.token,
				shadowOf(web).getLastLoadedUrl());
	}

	/** Calls a bridge method as the page does: only methods marked for JavaScript are reachable. */
	static Object call(Object bridge, String name, Object... args) throws Exception {
		// Public methods, inherited ones included, are searched by name only, and the first match
		// is invoked, so the arguments must fit that overload.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				// A matching method without @JavascriptInterface fails the test, because a page
				// could not reach it.
				assertTrue(name, m.isAnnotationPresent(JavascriptInterface.class));
				// This is needed when the bridge's class is not public, since invoking even a
				// public method of such a class through reflection is otherwise refused.
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		throw new AssertionError(name);
	}

	Activity guessLobby() throws Exception {
		home().findViewById(R.id.ibt_guessNum).performClick();
		Activity guess = next(GuessNumActivity.class);
		// The number-guessing lobby's three rooms fit in one grid row.
		until(() -> grid(guess).getChildCount() == 1); // 3 rooms, 3 a row
		return guess;
	}

	/** The pool of the number-guessing lobby's room i ("N金币" without 金币). */
	static String pool(Activity guess, int i) {
		// The pool uses the same cell ids as the rock-scissors-paper player counts, taken from the
		// first grid row.
		return text(grid(guess).getChildAt(0), PLAYERS[i]).replace("金币", "");
	}

	/** Picks three balls by hand and bets. */
	static void pick(Activity room, int... digits) {
		// The digits are child indexes in the number panel, and picking the same index twice
		// clicks that ball twice.
		ViewGroup balls = room.findViewById(R.id.num_panel);
		for (int d : digits) {
			balls.getChildAt(d).performClick();
		}
		room.findViewById(R.id.btn_tz).performClick();
	}

	static void drag(View v, float from, float to) {
		// Twelve events go out: a down at from, ten moves stepping a tenth of the way each, and an
		// up at to. For example, 300 to 100 moves through 280, 260 and so on down to 100.
		for (int i = 0; i <= 11; i++) {
			long t = SystemClock.uptimeMillis();
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 20, from + (to - from) * Math.min(i, 10) / 10, 0));
			// Ten ms of looper time between events lets the list see a gradual move.
			idle(10);
		}
	}

	/**
	 * Set by lobby() and read by tests after they have entered a room.
	 */
	Activity lobby;

	GameMainActivity home() throws Exception {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The second guide button switches the tabs to the game tab, and the idle lets that switch
		// finish.
		tabs.findViewById(R.id.def_guide_btn2).performClick();
		idle(100);
		return (GameMainActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	Activity lobby() throws Exception {
		home().findViewById(R.id.ibt_rockScissors).performClick();
		lobby = next(RockScissorsActivity.class);
		// Eight levels three to a row make three grid rows.
		until(() -> grid(lobby).getChildCount() == 3); // 8 levels, 3 a row
		return lobby;
	}

	/** Enters the room of the lobby's gold level i (0: 10 gold). */
	Activity enter(int i) throws Exception {
		lobby();
		// i / 3 picks the grid row and i % 3 the cell; for example, i = 4 is row 1 with the middle
		// id.
		grid(lobby).getChildAt(i / 3).findViewById(LEVELS[i % 3]).performClick();
		return next(SlidingGameCaiQuanRoomActivity.class);
	}

	/**
	 * The cell ids of one grid row, indexed by i % 3.
	 */
	static final int[] LEVELS = { R.id.tv_rock_goldLevel, R.id.tv_rock_goldLevel_2, R.id.tv_rock_goldLevel_3 };
	/**
	 * The per-cell count ids, used for both the player counts and the pools.
	 */
	static final int[] PLAYERS = { R.id.tv_rock_room_gold_num, R.id.tv_rock_room_gold_num_2, R.id.tv_rock_room_gold_num_3 };

	static ViewGroup grid(Activity a) {
		return a.findViewById(R.id.gv_game_choose_home_item);
	}

	/** The players in the lobby's gold level i ("N人" without 人). */
	static String players(Activity lobby, int i) {
		// Row and cell come from i the same way as in enter().
		return text(grid(lobby).getChildAt(i / 3), PLAYERS[i % 3]).replace("人", "");
	}

	/** Row i of a list, its texts joined by spaces. */
	static String row(ListView list, int i) {
		List<String> texts = new ArrayList<>();
		// getView with no view to reuse builds a fresh row, so rows off screen can be read too.
		collect(list.getAdapter().getView(i, null, list), texts);
		return String.join(" ", texts);
	}

	static void collect(View v, List<String> texts) {
		// Visibility is checked on each TextView itself, not on its parents.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) v).getText().toString());
		}
		// Children are visited in order and depth first, so the texts come out in layout order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), texts);
		}
	}

	/** Screens.next once the screen has been started (after its request's answer). */
	static Activity next(Class<? extends Activity> expected) throws Exception {
		// peek leaves the intent in place so that Screens.next can take it.
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return Screens.next(expected);
	}

	/** The next round's result. */
	static Dialog result() throws Exception {
		// The dialog showing now is remembered so that a result left over from the previous round
		// does not count.
		Dialog shown = ShadowDialog.getLatestDialog();
		until(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog() instanceof WinGoldDialog);
		return ShadowDialog.getLatestDialog();
	}

	/** A finger down and up at (x, y) of the room's play area (the hand pictures' coordinates). */
	static void tap(Activity room, int x, int y) {
		int[] at = new int[2];
		// Coordinates are relative to the play area, so its position in the window is added to
		// them.
		room.findViewById(R.id.game_workspace).getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// Down and up share the same time, which makes a tap with no movement.
		room.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + at[0], y + at[1], 0));
		room.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + at[0], y + at[1], 0));
		idle(10);
	}

	static void idle(long ms) {
		// This moves the looper clock forward by ms and runs every task due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper on in small steps (the room polls every 2 s) until the condition holds. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		TestHost.waitFor(() -> {
			// Every check first advances 50 ms, so posted polls and timers move on while
			// TestHost.waitFor repeats the check.
			idle(50);
			return condition.getAsBoolean();
		});
	}
}
