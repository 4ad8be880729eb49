/*
 * Creates ReminderNotificationServiceImpl objects for the Toothpick injector: createInstance
 * resolves an Android Context and a RemindersConfig from the given scope and passes them to the
 * constructor in that order.
 */
package ru.dorvolio.reminder.internal.service.remindernotification;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("ALL")
public final class ReminderNotificationServiceImpl__Factory implements Factory<ReminderNotificationServiceImpl> {
  @Override
  public ReminderNotificationServiceImpl createInstance(Scope scope) {
    android.content.Context context = getTargetScope(scope).getInstance(android.content.Context.class);
    ru.dorvolio.reminder.RemindersConfig remindersConfig = getTargetScope(scope).getInstance(ru.dorvolio.reminder.RemindersConfig.class);
    return new ReminderNotificationServiceImpl(
      context
    , remindersConfig
    );
  }

  /**
   * Dependencies come from the very scope passed in, so a Context and a RemindersConfig must be
   * reachable from it.
   */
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
