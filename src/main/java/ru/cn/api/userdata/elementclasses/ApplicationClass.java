/*
 * User-data element of class "application" describing this install: title, device id, push token
 * and version.
 */
package ru.cn.api.userdata.elementclasses;

public class ApplicationClass extends BaseClass {
    public String title;
    public String device_id;
    public String push_token;
    public String version;

    @Override
    public String className() {
        return "application";
    }
}
