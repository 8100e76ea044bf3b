package com.obdetro.kavalansos.emergencyservice.powerButtonTrigger;

/**
 * The trigger service below Android O, where Setting and PowerButtonTriggerReceiver start it with a
 * plain startService. It runs the same shake detector, screen receiver and notification as
 * ShakeTriggerForegroundService; startForeground needs no channel there, and keeps it in the
 * foreground as Setting's running check expects.
 */
public class PowerButtonTriggerService extends ShakeTriggerForegroundService {
}
