/*
 * Creates ReminderServiceImpl objects for the Toothpick injector: createInstance looks up an
 * AlarmStorage and an AlarmScheduler in the given scope and hands them to the constructor in that
 * order.
 */
package ru.dorvolio.reminder.internal.service.reminder;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("ALL")
public final class ReminderServiceImpl__Factory implements Factory<ReminderServiceImpl> {
  @Override
  public ReminderServiceImpl createInstance(Scope scope) {
    ru.dorvolio.reminder.internal.service.reminder.storage.AlarmStorage alarmStorage = getTargetScope(scope).getInstance(ru.dorvolio.reminder.internal.service.reminder.storage.AlarmStorage.class);
    ru.dorvolio.reminder.internal.service.reminder.alarmscheduler.AlarmScheduler alarmScheduler = getTargetScope(scope).getInstance(ru.dorvolio.reminder.internal.service.reminder.alarmscheduler.AlarmScheduler.class);
    return new ReminderServiceImpl(
      alarmStorage
    , alarmScheduler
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

  @Override
  public boolean hasScopeAnnotation() {
    return false;
  }

}
