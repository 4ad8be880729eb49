/*
 * User-data element of class "catalogue_item" linking a catalogue item id.
 */
package ru.cn.api.userdata.elementclasses;

public class CatalogueItemClass extends BaseClass {
    public String catalogue_item_id;
    public String catalogue_id;

    @Override
    public String className() {
        return "catalogue_item";
    }
}
