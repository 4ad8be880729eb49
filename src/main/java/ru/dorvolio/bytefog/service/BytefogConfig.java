/*
 * Mutable configuration holder with only a uid, which is null until set.
 */
package ru.dorvolio.bytefog.service;

public class BytefogConfig {
    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
