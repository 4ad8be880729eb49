/*
 * Base of user-data elements; each subclass names its class.
 */
package ru.cn.api.userdata.elementclasses;

/**
 * An element stored in user data; the class name tells the server how to read its attributes.
 */
public abstract class BaseClass {
    public abstract String className();
}
