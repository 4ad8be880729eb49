/*
 * Creates RestoreAlarms objects for the Toothpick injector: createInstance resolves an
 * AlarmStorage and an AlarmScheduler from the given scope and passes them, storage first, to the
 * constructor.
 */
package ru.dorvolio.reminder.internal.service.reminder.restore;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("ALL")
public final class RestoreAlarms__Factory implements Factory<RestoreAlarms> {
  @Override
  public RestoreAlarms createInstance(Scope scope) {
    ru.dorvolio.reminder.internal.service.reminder.storage.AlarmStorage alarmStorage = getTargetScope(scope).getInstance(ru.dorvolio.reminder.internal.service.reminder.storage.AlarmStorage.class);
    ru.dorvolio.reminder.internal.service.reminder.alarmscheduler.AlarmScheduler scheduler = getTargetScope(scope).getInstance(ru.dorvolio.reminder.internal.service.reminder.alarmscheduler.AlarmScheduler.class);
    return new RestoreAlarms(
      alarmStorage
    , scheduler
    );
  }

  @Override
  public Scope getTargetScope(Scope scope) {
    return scope;
  }

  /**
   * Both flags report false, so RestoreAlarms is not tied to any scope and is not marked as a
   * singleton, leaving each lookup free to build a new one.
   */
  @Override
  public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  @Override
  public boolean hasScopeAnnotation() {
    return false;
  }

}
