package com.fensavo.octopus.constant;

import com.fensavo.octopus.R;

/**
 * 资源文件引用
 *
 */
public final class ResourceIds {
	/**
	 * 个人中心 默认图片
	 */
	public static final int[] mPersImg = new int[] { R.drawable.icon_5_1_03, R.drawable.icon_5_1_12, R.drawable.icon_5_1_18, R.drawable.icon_5_1_24, R.drawable.icon_5_1_30, R.drawable.icon_5_1_36,
			R.drawable.icon_5_1_42 };

	/**
	 * 个人中心 图片点击高亮
	 */
	public static final int[] mPersCliImg = new int[] { R.drawable.icon_5_1_05, R.drawable.icon_5_1_13, R.drawable.icon_5_1_19, R.drawable.icon_5_1_25, R.drawable.icon_5_1_31,
			R.drawable.icon_5_1_37, R.drawable.icon_5_1_43 };

	/**
	 * 导航使用详情图片资源
	 */
	public static final int[] mUseImg = new int[] { R.drawable.icon_33_1_03, R.drawable.icon_33_1_11, R.drawable.icon_33_1_17, R.drawable.icon_33_1_23,
			R.drawable.huise, R.drawable.icon_33_1_29, };

	/**
	 * 导航使用详情图片资源 点击高亮
	 */
	public static final int[] mCliUseImg = new int[] { R.drawable.icon_33_1_04, R.drawable.icon_33_1_12, R.drawable.icon_33_1_18, R.drawable.icon_33_1_24,
			R.drawable.huise2, R.drawable.icon_33_1_30, };

	/**
	 * 分享图片资源
	 */
	public static final int[] mShareImg = new int[] { R.drawable.bicon_35_1_03, R.drawable.bicon_35_1_04, R.drawable.bicon_35_1_06, R.drawable.bicon_35_1_07,
			R.drawable.bicon_35_1_08, };

	/**
	 * 性别选择数据
	 */
	public static final String[] mSex = new String[] { "男", "女" };

	/**
	 * 生肖选择数据
	 */
	public static final String[] mSHENGXIAO = new String[] { "猴", "鸡", "狗", "猪", "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊" };

	/**
	 * 星座选择数据
	 */
	public static final String[] mCONSTELLATION = new String[] { "白羊座", "双子座", "射手座", "巨蟹座", "摩羯座", "处女座", "双鱼座", "水瓶座", "天秤座", "狮子座", "天蝎座", "金牛座" };

	/**
	 * 银行名称数据
	 */
	public static final String[] bank_data = new String[] { "中国农业银行", "中国工商银行", "中国建设银行", "中国邮政储蓄银行", "中国银行", "招商银行", "交通银行", "浦发银行", "中国光大银行", "中信银行",
			"平安银行", "中国民生银行" };

	/**
	 * 银行图标指示
	 */
	public static final int[] ImgIds = { R.id.iv_exchange_bank_type_1, R.id.iv_exchange_bank_type_2, R.id.iv_exchange_bank_type_3, R.id.iv_exchange_bank_type_4, R.id.iv_exchange_bank_type_5,
			R.id.iv_exchange_bank_type_6, R.id.iv_exchange_bank_type_7, R.id.iv_exchange_bank_type_8, R.id.iv_exchange_bank_type_9, R.id.iv_exchange_bank_type_10, R.id.iv_exchange_bank_type_11,
			R.id.iv_exchange_bank_type_12 };
}
