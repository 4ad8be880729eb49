/*
 * Toothpick factory: getTargetScope returns the scope it is given, so ReminderService is resolved
 * from the scope that asked and passed to a new HasTelecastReminder on every lookup.
 */
package ru.dorvolio.reminder.internal.domain.usecase;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("ALL")
public final class HasTelecastReminder__Factory implements Factory<HasTelecastReminder> {
  @Override
  public HasTelecastReminder createInstance(Scope scope) {
    ru.dorvolio.reminder.internal.domain.service.ReminderService reminderService = getTargetScope(scope).getInstance(ru.dorvolio.reminder.internal.domain.service.ReminderService.class);
    return new HasTelecastReminder(reminderService);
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
