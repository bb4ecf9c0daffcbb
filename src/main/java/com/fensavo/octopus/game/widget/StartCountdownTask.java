/*
 * Runnable that puts its room view into a fresh round's state: stage 0, plus stage 7 when resetAll
 * is true. It then shows the start text, resets the choice, countdown and finished flag, and
 * finally reloads the room data.
 */
package com.fensavo.octopus.game.widget;

import android.view.View;

import com.fensavo.octopus.R;

/**
 * 开始游戏
 */
class StartCountdownTask implements Runnable
{
	final RockScissorsRoomView	owner;
	private final boolean		resetAll;

	StartCountdownTask(RockScissorsRoomView owner, boolean resetAll)
	{
		this.owner = owner;
		this.resetAll = resetAll;
	}

	public void run()
	{
		owner.showStage(0);
		if (resetAll)
		{
			owner.showStage(7);
		}
		owner.centerText.setVisibility(View.VISIBLE);
		owner.centerText.setText(owner.context.getString(R.string.game_start));
		owner.userChoice = "-1";
		owner.countdown = 30;
		owner.finished = false;
		owner.loadingData();
	}
}
