package com.fensavo.octopus;

/**
 *
 * 类说明：保存自定义属性标签
 */
public final class AttrIds {
    public static final class PullToRefreshStyleable {
        /** 整个下拉pullToRefreshLayout的默认背景色 */
        public static final int PullToRefresh_adapterViewBackground = 0;
        /** 下拉刷新控件的背景颜色 */
        public static final int PullToRefresh_headerBackground = 1;
        /** 下拉刷新控件的字体颜色 */
        public static final int PullToRefresh_headerTextColor = 2;
        /** 下拉刷新的模式 */
        public static final int PullToRefresh_mode = 3;
        /**
         * Indices 0 to 3 above point into this array, so keep the two in the same order or
         * attribute lookups read the wrong entry.
         */
        public static final int[] PullToRefresh = { 0x7f010000, 0x7f010001,
                0x7f010002, 0x7f010003 };
    }
}
