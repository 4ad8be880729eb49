/*
 * Toothpick factory: ReminderService comes from the asking scope, since getTargetScope returns it
 * unchanged, and each lookup builds a fresh RemoveTelecastReminder because neither annotation flag
 * is set.
 */
package ru.dorvolio.reminder.internal.domain.usecase;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("ALL")
public final class RemoveTelecastReminder__Factory implements Factory<RemoveTelecastReminder> {
  @Override
  public RemoveTelecastReminder createInstance(Scope scope) {
    ru.dorvolio.reminder.internal.domain.service.ReminderService reminderService = getTargetScope(scope).getInstance(ru.dorvolio.reminder.internal.domain.service.ReminderService.class);
    return new RemoveTelecastReminder(reminderService);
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
