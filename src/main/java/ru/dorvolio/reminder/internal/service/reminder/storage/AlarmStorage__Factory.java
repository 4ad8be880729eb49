/*
 * Creates AlarmStorage objects for the Toothpick injector from the SharedPreferences and Gson
 * instances bound in the given scope, passed to the constructor in that order.
 */
package ru.dorvolio.reminder.internal.service.reminder.storage;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("ALL")
public final class AlarmStorage__Factory implements Factory<AlarmStorage> {
  @Override
  public AlarmStorage createInstance(Scope scope) {
    android.content.SharedPreferences preferences = getTargetScope(scope).getInstance(android.content.SharedPreferences.class);
    com.google.gson.Gson gson = getTargetScope(scope).getInstance(com.google.gson.Gson.class);
    return new AlarmStorage(
      preferences
    , gson
    );
  }

  @Override
  public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override
  public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  /**
   * With no scope annotation reported, AlarmStorage is not bound to a particular scope by this
   * factory.
   */
  @Override
  public boolean hasScopeAnnotation() {
    return false;
  }

}
