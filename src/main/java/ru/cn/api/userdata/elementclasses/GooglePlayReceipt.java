package ru.cn.api.userdata.elementclasses;

/**
 * A store receipt sent with a purchase; the billing code fills it.
 */
public class GooglePlayReceipt {
}
