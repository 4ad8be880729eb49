/*
 * Creates SubscribeReminders objects for the Toothpick injector: createInstance asks the scope it
 * is given for a ReminderService and a ReminderNotificationService, then passes them to the
 * constructor in that order.
 */
package ru.dorvolio.reminder.internal.domain.usecase;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("ALL")
public final class SubscribeReminders__Factory implements Factory<SubscribeReminders> {
  @Override
  public SubscribeReminders createInstance(Scope scope) {
    ru.dorvolio.reminder.internal.domain.service.ReminderService reminderService = getTargetScope(scope).getInstance(ru.dorvolio.reminder.internal.domain.service.ReminderService.class);
    ru.dorvolio.reminder.internal.domain.service.ReminderNotificationService remainderNotificationService = getTargetScope(scope).getInstance(ru.dorvolio.reminder.internal.domain.service.ReminderNotificationService.class);
    return new SubscribeReminders(
      reminderService
    , remainderNotificationService
    );
  }

  /**
   * The target scope is the caller's own scope, so both dependencies must be bound there or in a
   * parent scope the lookup can reach.
   */
  @Override
  public Scope getTargetScope(Scope scope) {
    return scope;
  }

  /**
   * Both flags are false, so the injector sees no scope or singleton annotation here and is given
   * no reason to reuse one instance across lookups.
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
