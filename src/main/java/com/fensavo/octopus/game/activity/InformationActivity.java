/*
 * Screen with a back button and two switchable panes, lottery information and betting records,
 * hosted by a CommonSwitchWidget. onCreate sets the layout and then runs initViews, initListeners
 * and initParams in that order, since the later two use views found by the first. initParams gives
 * the switch widget its two titles and the two pane widgets it shows.
 */
package com.fensavo.octopus.game.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.game.widget.BettingRecordWidget;
import com.fensavo.octopus.game.widget.CommonSwitchWidget;
import com.fensavo.octopus.game.widget.LotteryInforWidget;
import com.fensavo.octopus.ui.activity.BaseActivity;

public class InformationActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleLeftText, titleCenterText;               //标题栏

    private CommonSwitchWidget switchWidget;
    private LotteryInforWidget lotteryInfoWidget;
    private BettingRecordWidget bettingRecordWidget;

    @Override
    public void initListeners() {
        titleLeftText.setOnClickListener(this);
    }

    @Override
    public void initParams() {
        // Titles and panes go in the same order: the first title belongs to lotteryInfoWidget, the
        // second to bettingRecordWidget.
        switchWidget.setButtonTitleText(getString(R.string.game_lottery_info), getString(R.string.game_betting_record));
        switchWidget.setFillView(lotteryInfoWidget, bettingRecordWidget);

    }

    @Override
    public void initViews() {
        titleLeftText = (TextView) this.findViewById(R.id.def_title_left_txt);
        titleLeftText.setVisibility(View.VISIBLE);
        titleLeftText.setText(getString(R.string.game_back));
        titleLeftText.setBackgroundResource(R.drawable.top_left_button_click_selector);

        titleCenterText = (TextView) this.findViewById(R.id.def_title_center_txt);
        titleCenterText.setText(getString(R.string.game_num));

        switchWidget = (CommonSwitchWidget) this.findViewById(R.id.buttonWidget);

        lotteryInfoWidget = (LotteryInforWidget) this.findViewById(R.id.layout_lottery);

        bettingRecordWidget = (BettingRecordWidget) this.findViewById(R.id.layout_betting);


    }


    /**
     * Only the title's back text is registered with this listener, so any click that arrives here
     * closes the screen.
     */
    @Override
    public void onClick(final View view) {
        finish();

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_information);
        initViews();
        initListeners();
        initParams();
    }
}
