/*
 * User-data element of class "purchase" carrying a store id and receipt.
 */
package ru.cn.api.userdata.elementclasses;

public class PurchaseClass extends BaseClass {
    public String store_id;
    public GooglePlayReceipt purchase_info;

    @Override
    public String className() {
        return "purchase";
    }
}
