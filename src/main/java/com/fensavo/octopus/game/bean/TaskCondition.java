package com.fensavo.octopus.game.bean;

import java.io.Serializable;

/**
 * 任务条件
 *
 */

public class TaskCondition implements Serializable {
    /**
     * 持续时间
     */
    public long period;

    /**
     * 任务最大次数
     */
    public int taskTimes;

    /**
     * 任务次数
     */
    public String taskNumber;

    /**
     * 需要加的金币数
     * */
    public String goldNum;

    /**
     * 版本信息
     */
    private static final long serialVersionUID = 1L;
}
