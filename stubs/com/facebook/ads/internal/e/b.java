// Stand-in for the Audience Network SDK's table column: its index, name and type.
package com.facebook.ads.internal.e;

public class b {
    public final int a;
    public final String b;
    private final String type;

    public b(int index, String name, String type) {
        this.a = index;
        this.b = name;
        this.type = type;
    }

    /** The column's definition in CREATE TABLE. */
    public String a() {
        return b + " " + type;
    }
}
