package com.nornetia.gameplus.upgrade;

/**
 * UpgradeUtility的基类
 */
public class UtilityBase {
}
