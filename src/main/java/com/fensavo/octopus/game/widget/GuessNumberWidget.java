/*
 * Guess-number game home screen: the player picks three digits from ten ball views set in a ring
 * on a square panel, or starts a timed random pick, then submits a bet. Ball positions are
 * computed once from the screen width. The three slot images keep the chosen digits in their tags,
 * and a non-null background marks a filled slot. Taps arrive in onClick, the random pick runs as a
 * chain of delayed handler messages, and server answers reach dataCallback, which routes by URL to
 * the index or bet handler. Whether the first ball is clickable doubles as the random-pick-running
 * flag.
 */
package com.fensavo.octopus.game.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.game.activity.GuessNumRoomActivity;
import com.fensavo.octopus.game.bean.GuessNumberIndex;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.ui.widget.CommonLoadingWidget;
import com.fensavo.octopus.util.CommonUtils;
import com.fensavo.octopus.util.ConfigPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 竞数游戏 首页
 */
public class GuessNumberWidget extends FrameLayout implements Handler.Callback,
		View.OnClickListener, DataRequestManager.DataCallback
{
	/** 标题布局 */
	private LinearLayout			titleLayout;
	/** 标题左侧文本 */
	private TextView				titleLeftText;
	/** 标题中间文本 */
	private TextView				titleCenterText;
	/** 标题右侧文本 */
	private TextView				titleRightText;

	/** 下注按钮 */
	private Button					betButton;
	/** 机选按钮 */
	private Button					randomButton;
	/** 清除当前选择按钮 */
	private ImageButton				clearButton;

	/** 数字球的面板 */
	private NumberGuessPanel		numberPanel;

	/** 三个数字球 */
	private ImageView				num01Image;
	private ImageView				num02Image;
	private ImageView				num03Image;

	/** 加载提示 */
	private CommonLoadingWidget		loadingWidget;

	/**
	 * Built anew when a bet request starts unless one is already showing, and dismissed when the
	 * bet answer is handled.
	 */
	private ProgressDialog			progressDialog;

	/**
	 * Shows the term id from the index answer, formatted with guess_num_termId.
	 */
	private Button					termIdButton;

	private TextView				lotteryTimeText;

	private TextView				addUpMoneyText;

	private LinearLayout			retryLayout;

	/** 中心点x */
	private int						centerX;
	/** 中心点y */
	private int						centerY;
	/** 球的开奖动画轨迹半径 */
	private int						ballRadiusPath;
	/** 球的半径 */
	private int						ballRadius;

	/** 球的x数组 */
	private int[]					ballXs;

	/** 球的y数组 */
	private int[]					ballYs;

	/**
	 * Room whose index was last requested; the retry button reloads it and each bet sends it.
	 */
	private String					roomId;

	/**
	 * Bound to this widget's own handleMessage; the what value of each delayed message counts the
	 * random-pick animation steps.
	 */
	private Handler					handler;

	/**
	 * Set when a bet request is sent and cleared when its answer is handled, so repeated taps send
	 * one request at a time.
	 */
	private boolean					bettingInProgress	= false;

	/**
	 * Set only by a successful index load and null until then; each bet sends it as roomNumber.
	 */
	private String					termId;

	/**
	 * Used for toasts and the dialog, and cast to GuessNumRoomActivity for finish and
	 * showRightView.
	 */
	private Context					context;

	public GuessNumberWidget(Context context)
	{
		super(context);
		this.context = context;
		View view = LayoutInflater.from(this.context).inflate(
				R.layout.game_betingg_gold, this);
		// Views must be found before listeners are attached; initParams then creates the handler
		// and the ball views that use them.
		initViews(view);
		initListeners();
		initParams();
	}

	@Override
	public void onClick(View v)
	{
		// Ball views use their digit 0 to 9 as view id (set in addBallViews), so those cases are
		// ball taps and the rest are layout ids.
		switch (v.getId())
		{
			// 选择数字
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				// 只能选择三个
				if (num03Image.getBackground() != null)
				{
					Toast.makeText(context, "只能选择三个数字", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Highlight the tapped ball, then put its digit into the first empty slot.
					highlightBall(v.getId());
					fillNextBall(v.getId());
				}
				break;
			case R.id.def_title_left_txt:
				((GuessNumRoomActivity) context).finish();
				break;
			case R.id.def_title_right_txt:
				// setClickable(false) disables every ball while a random pick runs, so an
				// unclickable first ball means the pick is still going.
				if (numberPanel.getChildCount() > 0
						&& !numberPanel.getChildAt(0).isClickable())
				{
					Toast.makeText(context, "机选中不能换房间", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Leaving for another room clears the highlight and the chosen digits first.
					highlightBall(-1);
					clearSelection();
					((GuessNumRoomActivity) context).showRightView();
				}
				break;
			case R.id.retry_layout:
				loadingData(this.roomId);
				break;
			case R.id.btn_jx:
				if (numberPanel.getChildCount() > 0
						&& !numberPanel.getChildAt(0).isClickable())
				{
					// 机选中不处理
				}
				else
				{
					// 开机选
					setClickable(false);
					clearSelection();
					// Message 0 starts the animation chain in handleMessage, one step about every
					// 150 ms.
					handler.sendEmptyMessageDelayed(0, 150);
				}
				break;
			case R.id.btn_clear:
				if (numberPanel.getChildCount() > 0
						&& !numberPanel.getChildAt(0).isClickable())
				{
					// 机选中不处理
				}
				else
				{
					removeLastBall();
				}
				break;
			case R.id.btn_tz:
				// Each filled slot's tag is one digit, so the string reaches length 3 only when
				// all three are filled, e.g. slots 4, 0, 7 give "407".
				StringBuffer sb = new StringBuffer();
				if (num01Image.getTag() != null)
				{
					sb.append(num01Image.getTag());
				}
				if (num02Image.getTag() != null)
				{
					sb.append(num02Image.getTag());
				}
				if (num03Image.getTag() != null)
				{
					sb.append(num03Image.getTag());
				}
				if (sb.toString().length() < 3)
				{
					Toast.makeText(context, "请选择三个数字再进行投注", Toast.LENGTH_SHORT)
							.show();
				}
				else
				{
					// 发送投注请求
					if (!bettingInProgress)
					{
						bettingInProgress = true;
						// 用户名，房间号id，房间期号，投注数字
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("roomId", roomId));
						params.add(new BasicNameValuePair("roomNumber", termId));
						params.add(new BasicNameValuePair("bet_number", sb
								.toString()));
						// userName and token are added only when logged in; otherwise the request
						// carries room, term and digits alone.
						if (AppGlobals.isLogin())
						{
							params.add(new BasicNameValuePair("userName",
									ConfigPreferences.getInstance().getString(
											"LOGIN_NAME", "")));
							params.add(new BasicNameValuePair("token",
									AppGlobals.user.token));
						}
						// The answer returns through preExecute and dataCallback, which match this
						// same URL.
						DataRequestManager.getInstance().loadData(
								GuessNumberWidget.this,
								"http://app.service.example:8080/gameServer/bridge/guessNumberBetting.shtml",
								params);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Steps 0 to 62 animate and step 63 re-enables the balls, so a pick takes 64 messages
		// about 150 ms apart, roughly 9.6 seconds.
		if (msg.what < 63)
		{
			// Steps 20, 41 and 62 (what + 1 divisible by 21) each pick a digit and fill the next
			// slot, giving three digits; other steps only move the highlight, e.g. step 13 lights
			// ball 3.
			if (msg.what == 0 || (msg.what + 1) % 21 != 0)
			{
				highlightBall(msg.what % 10);
			}
			else
			{
				// 填入下一个
				int nextNum = (int) (Math.random() * 10);
				highlightBall(nextNum);
				fillNextBall(nextNum);
			}
			// 发送下一个
			handler.sendEmptyMessageDelayed(msg.what + 1, 150);
		}
		else
		{
			setClickable(true);
		}
		// Returning false lets the Handler's own handleMessage run too, which does nothing for a
		// plain Handler.
		return false;
	}

	/**
	 * 初始化监听
	 */
	public void initListeners()
	{
		// The title bar's own id has no case in onClick, so taps on it fall to default and do
		// nothing.
		titleLayout.setOnClickListener(this);
		titleLeftText.setOnClickListener(this);
		titleRightText.setOnClickListener(this);
		betButton.setOnClickListener(this);
		randomButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		loadingWidget.initListener(this);
		retryLayout.setOnClickListener(this);
	}

	/**
	 * 设置参数
	 */
	public void initParams()
	{
		// The panel is a square one screen width wide, which is why centerY can equal centerX.
		LinearLayout.LayoutParams numberPanelParams = new LinearLayout.LayoutParams(
				CommonUtils.mScreenWidth, CommonUtils.mScreenWidth);
		numberPanel.setLayoutParams(numberPanelParams);
		handler = new Handler(this);
		centerX = CommonUtils.mScreenWidth / 2;
		centerY = centerX;
		// Multiplying before dividing keeps the integer result, e.g. 432 px on a 960 px wide
		// screen, where 9 / 20 alone would be 0.
		ballRadiusPath = 9 * CommonUtils.mScreenWidth / 20;
		// A throwaway ball image, measured without constraints, gives the ball size; half its
		// width is used as the radius.
		ImageView tempImage = new ImageView(context);
		tempImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		tempImage.setBackgroundResource(R.drawable.btn_bg_blu);
		tempImage.setImageResource(CommonUtils.getDrawableId("number_" + 0));
		tempImage.measure(0, 0);
		tempImage.getMeasuredHeight();
		ballRadius = tempImage.getMeasuredWidth() / 2;

		// 计算点坐标
		initBallPositions();
		// 装载ImageView
		addBallViews();
	}

	/**
	 * 初始化view
	 * 
	 * @param view
	 *            布局根视图
	 */
	public void initViews(View view)
	{
		titleLayout = (LinearLayout) view.findViewById(R.id.def_common_title);
		titleLeftText = (TextView) view.findViewById(R.id.def_title_left_txt);
		titleLeftText.setVisibility(View.VISIBLE);
		titleLeftText.setText(context.getString(R.string.game_back));
		titleLeftText
				.setBackgroundResource(R.drawable.top_left_button_click_selector);
		titleCenterText = (TextView) view
				.findViewById(R.id.def_title_center_txt);
		titleCenterText.setText(context.getString(R.string.game_num));
		titleRightText = (TextView) view.findViewById(R.id.def_title_right_txt);
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setText(context.getString(R.string.game_hfj));
		titleRightText
				.setBackgroundResource(R.drawable.top_right_button_click_selector);
		betButton = (Button) view.findViewById(R.id.btn_tz);
		randomButton = (Button) view.findViewById(R.id.btn_jx);
		clearButton = (ImageButton) view.findViewById(R.id.btn_clear);
		numberPanel = (NumberGuessPanel) view.findViewById(R.id.num_panel);
		num01Image = (ImageView) view.findViewById(R.id.img_num01);
		num02Image = (ImageView) view.findViewById(R.id.img_num02);
		num03Image = (ImageView) view.findViewById(R.id.img_num03);
		loadingWidget = (CommonLoadingWidget) view
				.findViewById(R.id.common_loading_vidget);
		termIdButton = (Button) view.findViewById(R.id.guess_num_termId);
		lotteryTimeText = (TextView) view
				.findViewById(R.id.guess_num_lotteryTime);
		addUpMoneyText = (TextView) view
				.findViewById(R.id.guess_num_add_up_money);
		retryLayout = (LinearLayout) view.findViewById(R.id.retry_layout);
	}

	public void loadingData(String roomId)
	{
		// Remembering the room lets retry and later bets reuse it; the answer goes to
		// handleIndexResult.
		this.roomId = roomId;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("roomId", this.roomId));
		DataRequestManager.getInstance().loadData(this,
				"http://app.service.example:8080/gameServer/bridge/guessNumberIndex.shtml",
				params);
	}

	public final void showProgressDialog(String message, boolean cancelable)
	{
		// A new dialog is made only when none is showing, so a second call while one shows keeps
		// the first message.
		if (progressDialog == null || !progressDialog.isShowing())
		{
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(cancelable);
			progressDialog.show();
		}
	}

	public final void removeProgressDialog()
	{
		// The reference stays set after dismiss; the next showProgressDialog sees it not showing
		// and builds a new dialog.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}

	/**
	 * 高亮
	 */
	private void highlightBall(int ballNo)
	{
		// Ball i is child i, so -1 or any number outside 0 to 9 resets every ball to the blue
		// background.
		for (int i = 0; i < numberPanel.getChildCount(); i++)
		{
			if (i == ballNo)
			{
				((ImageView) numberPanel.getChildAt(i))
						.setBackgroundResource(R.drawable.btn_bg_or);
			}
			else
			{
				((ImageView) numberPanel.getChildAt(i))
						.setBackgroundResource(R.drawable.btn_bg_blu);
			}
		}
	}

	/**
	 * 处理投注结果
	 */
	private void handleBetResult(boolean success, int status,
			String result, String apiUrl, List<NameValuePair> params,
			String tag)
	{
		try
		{
			// The dialog and flag are cleared before the status is checked, so any outcome, even
			// an unknown status, allows the next bet.
			removeProgressDialog();
			bettingInProgress = false;
			switch (status)
			{
				case Constants.QEQUEST_NO_NET:
				case Constants.QEQUEST_EXCEPTION:
					Toast.makeText(context, "投注失败，请重新尝试", Toast.LENGTH_SHORT)
							.show();
					break;
				// 投注失败
				case Constants.QEQUEST_ERROR:
					// An error answer toasts the server's text, or an empty string when there is
					// none.
					Toast.makeText(context, result == null ? "" : result,
							Toast.LENGTH_SHORT).show();
					break;
				// 投注成功
				case Constants.QEQUEST_SUCCEED:
					Toast.makeText(context, "投注成功", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(context, "投注失败，请重新尝试", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 处理首页加载结果
	 */
	private void handleIndexResult(boolean success, int status,
			String result, String apiUrl, List<NameValuePair> params,
			String tag)
	{
		switch (status)
		{
			case Constants.QEQUEST_NO_NET:
			case Constants.QEQUEST_EXCEPTION:
			case Constants.QEQUEST_ERROR:
				try
				{
					// Every failure status shows the retry state, and a non-empty server message
					// is toasted as well.
					loadingWidget.retryLoading();
					if (result != null && !"".equals(result))
					{
						Toast.makeText(context, result, Toast.LENGTH_LONG)
								.show();

					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					loadingWidget.retryLoading();
				}
				break;
			case Constants.QEQUEST_SUCCEED:
				try
				{
					// Any exception in this block, such as a failed parse, falls to the catch,
					// which shows the retry state.
					GuessNumberIndex indexInfo = com.alibaba.fastjson.JSON
							.parseObject(result, GuessNumberIndex.class);
					termIdButton.setText(context.getString(
							R.string.guess_num_termId,
							indexInfo.termId));
					lotteryTimeText.setText(indexInfo.lotteryTime);
					// HTML gives the amount and the gold unit different colours in one text view.
					addUpMoneyText.setText(Html
							.fromHtml("<font color=\"#DE8944\">"
									+ indexInfo.add_up_money
									+ "</font><font color=\"#5b5b5b\">"
									+ context.getString(R.string.game_gold)
									+ "</font>"));
					// termId changes only after every view is filled, so a failure above keeps the
					// previous term for bets.
					termId = indexInfo.termId;
					loadingWidget.closeLoading();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					loadingWidget.retryLoading();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 计算每个球的点坐标
	 */
	private void initBallPositions()
	{
		// Ball 0 sits at the centre and balls 1 to 9 sit 40 degrees apart, clockwise on screen
		// from the left. Each is pulled in by about ballRadius/√2, e.g. width 960, ball radius 40:
		// r = 432 − 28.3 ≈ 403.7, so ball 1 is at (76, 480).
		ballXs = new int[10];
		ballYs = new int[10];
		ballXs[0] = centerX;
		ballYs[0] = centerY;
		for (int i = 0; i < 9; i++)
		{
			ballXs[i + 1] = (int) (centerX - Math.cos((Math.PI * 40 * i / 180))
					* (ballRadiusPath - ballRadius * 0.707));
			ballYs[i + 1] = (int) (centerY - Math.sin((Math.PI * 40 * i / 180))
					* (ballRadiusPath - ballRadius * 0.707));
		}
	}

	/**
	 * 清除选择
	 */
	private void clearSelection()
	{
		// Background, image and tag are cleared together, keeping the filled marker and the stored
		// digit in step.
		num01Image.setBackgroundDrawable(null);
		num01Image.setImageDrawable(null);
		num02Image.setBackgroundDrawable(null);
		num02Image.setImageDrawable(null);
		num03Image.setBackgroundDrawable(null);
		num03Image.setImageDrawable(null);
		num01Image.setTag(null);
		num02Image.setTag(null);
		num03Image.setTag(null);
	}

	/**
	 * 移除最后一个
	 */
	private void removeLastBall()
	{
		// Empties the last filled slot, checking from the third back; only emptying the first slot
		// also drops the highlight, and with all slots empty nothing changes.
		if (num03Image.getBackground() != null)
		{
			num03Image.setBackgroundDrawable(null);
			num03Image.setImageDrawable(null);
			num03Image.setTag(null);
		}
		else if (num02Image.getBackground() != null)
		{
			num02Image.setBackgroundDrawable(null);
			num02Image.setImageDrawable(null);
			num02Image.setTag(null);
		}
		else if (num01Image.getBackground() != null)
		{
			num01Image.setBackgroundDrawable(null);
			num01Image.setImageDrawable(null);
			num01Image.setTag(null);
			highlightBall(-1);
		}
	}

	/**
	 * 填入下一个
	 * 
	 * @param index
	 *            选中的数字
	 */
	private void fillNextBall(int index)
	{
		// 依次填入第一个空位，三个都已填满时不处理
		if (num01Image.getBackground() == null)
		{
			num01Image.setBackgroundResource(R.drawable.btn_bg_or);
			num01Image.setImageResource(CommonUtils
					.getDrawableId("number_" + index));
			// The tag holds the digit as an Integer, read back when the bet string is built.
			num01Image.setTag(index);
		}
		else if (num02Image.getBackground() == null)
		{
			num02Image.setBackgroundResource(R.drawable.btn_bg_or);
			num02Image.setImageResource(CommonUtils
					.getDrawableId("number_" + index));
			num02Image.setTag(index);
		}
		else if (num03Image.getBackground() == null)
		{
			num03Image.setBackgroundResource(R.drawable.btn_bg_or);
			num03Image.setImageResource(CommonUtils
					.getDrawableId("number_" + index));
			num03Image.setTag(index);
		}
	}

	private void addBallViews()
	{
		// Offsetting by the ball radius puts each ball's centre on its computed point, and id i
		// lets onClick read the digit.
		for (int i = 0; i < 10; i++)
		{
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, ballXs[i]
							- ballRadius, ballYs[i] - ballRadius));
			imageView.setBackgroundResource(R.drawable.btn_bg_blu);
			imageView.setImageResource(CommonUtils.getDrawableId("number_" + i));
			imageView.setId(i);
			imageView.setOnClickListener(this);
			numberPanel.addView(imageView);
		}
	}

	@Override
	public void dataCallback(boolean success, int status, String result,
			String apiUrl, List<NameValuePair> params, String tag)
	{
		// Routes by exact URL; answers from any other URL are ignored.
		if (apiUrl.equals("http://app.service.example:8080/gameServer/bridge/guessNumberIndex.shtml"))
		{
			// 首页
			handleIndexResult(success, status, result, apiUrl, params, tag);
		}
		else if (apiUrl.equals("http://app.service.example:8080/gameServer/bridge/guessNumberBetting.shtml"))
		{
			// 投注
			handleBetResult(success, status, result, apiUrl, params, tag);
		}
	}

	@Override
	public void preExecute(String apiURL, List<NameValuePair> params, String tag)
	{
		// The index load shows the loading widget, while a bet shows a dialog that cannot be
		// cancelled.
		if (apiURL.equals("http://app.service.example:8080/gameServer/bridge/guessNumberIndex.shtml"))
		{
			loadingWidget.startLoading();
		}
		else if (apiURL.equals("http://app.service.example:8080/gameServer/bridge/guessNumberBetting.shtml"))
		{
			showProgressDialog("正在投注中...", false);
		}
	}

	/**
	 * 机选动画进行中时提示并返回true，否则清除当前选择并返回false
	 */
	public boolean check()
	{
		// 机选动画进行中
		if (numberPanel.getChildCount() > 0
				&& !numberPanel.getChildAt(0).isClickable())
		{
			Toast.makeText(context, "机选中不能换房间", Toast.LENGTH_SHORT).show();
			return true;
		}
		else
		{
			highlightBall(-1);
			clearSelection();
		}
		return false;
	}
	
	/**
	 * 设置数字球是否可点击
	 */
	@Override
	public void setClickable(boolean clickable){
		// Applies to every ball instead of this frame, without calling the superclass; onClick and
		// check read the first ball's state as the running flag.
		for (int i = 0; i < numberPanel.getChildCount(); i++)
		{
			numberPanel.getChildAt(i).setClickable(clickable);
		}
	}
}
