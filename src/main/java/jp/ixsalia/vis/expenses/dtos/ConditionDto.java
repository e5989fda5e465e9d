/*
 * Route-search conditions: how many answers to generate, the user, comma-separated via stations,
 * and one setting per transport kind. Each transport setting starts at "never", with surcharge
 * kind "free" and IC use on.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ConditionDto extends RequestDto implements Serializable {
    /**
     * 回答を生成する数。
     */
    public int answerCount = 5;

    /**
     * Id
     */
    public int userId;

    /**
     * 通過駅のリスト、カンマ区切り。
     */
    public String viaList;

    /**
     * 新幹線運賃
     */
    @Expose
    public String shinkansen = "never";

    /**
     * 特急料金
     */
    @Expose
    public String limitedExpress = "never";

    /**
     * 一般乗合バス
     */
    @Expose
    public String localBus = "never";

    /**
     * 高速バス（高速乗合バス・高速道路通行料）
     */
    @Expose
    public String highwayBus = "never";

    /**
     * 航空機
     */
    @Expose
    public String plane = "never";

    /**
     * 連絡バス・シャトルバス
     */
    @Expose
    public String connectionBus = "never";
    /**
     * ライナー
     */
    @Expose
    public String liner = "never";

    /**
     * 夜行列車
     */
    @Expose
    public String sleeperTrain = "never";

    /**
     * 旅客船運賃
     */
    @Expose
    public String ship = "never";

    /**
     * 割増区分
     */
    @Expose
    public String surchargeKind = "free";

    /**
     * IC使用
     */
    @Expose
    public boolean icUse = true;

    /**
     * 支払い日付
     */
    public String paymentDate = "";

}
