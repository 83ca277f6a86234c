/*
 * Key strings for log event JSON. Most carry a "PAY_" prefix, and ROLE_ID's value is lower case.
 */
package com.dorratro.log.qw;

public class LogParamDefine {

/**
 * 支付渠道
 */
public static String PAY_CHANNEL="PAY_CHANNEL";

/**
 * Holds the same string as PAY_CHANNEL, so both constants name one key.
 */
public static String PAY_FROM="PAY_CHANNEL";



/**
 * 金额
 */
public static String AMOUNT="PAY_AMOUNT";

/**
 * 订单编号
 */
public static String ORDER_ID="PAY_ORDER_ID";

/**
 * 货币类型
 */
public static String CURRENCY_TYPE="PAY_CURRENCY_TYPE";

/**
 * 商品名字
 */
public static String ITEM_NAME="ITEM_NAME";

/**
 * 商品ID
 */
public static String ITEM_ID="PAY_IAPID";

public static String NICK="NICK";


public static String MOBILE="MOBILE";


public static String ROLE_ID="role_id";
}
