/*
 * Listens for the remove-notification broadcast, pauses the sound of the monitoring service given
 * to the constructor, then unregisters itself, so each registration handles that action once.
 */
package clap.phone.finder.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import clap.phone.finder.ClapMonitoringService;
import clap.phone.finder.SoundMeter;

public class NotificationSoundReceiver extends BroadcastReceiver {


  private ClapMonitoringService clapMonitoringService;

  public NotificationSoundReceiver(ClapMonitoringService clapMonitoringService) {
    this.clapMonitoringService = clapMonitoringService;
  }


  @Override
  public void onReceive(Context context, Intent intent) {


    // Other actions are ignored, and the receiver stays registered until this action arrives.
    if (intent.getAction().equals(SoundMeter.KEY_REMOVE_NOTIFICATION)) {
      this.clapMonitoringService.pauseSound();
      context.unregisterReceiver(this);
    }

  }
}
