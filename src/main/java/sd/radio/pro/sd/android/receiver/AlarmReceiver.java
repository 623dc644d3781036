/*
 * Handles an alarm broadcast by deciding whether to open RadioActivity and start playback. When
 * the no_repeat extra is true it starts at once. Otherwise it maps the flags alarm_day_0 to
 * alarm_day_6 (Monday to Sunday) to Calendar day-of-week values and starts only if today matches
 * one of them. startRadio adds the saved alarm radio number and volume, and does nothing when that
 * number is 0. An intent without extras is ignored.
 */
package sd.radio.pro.sd.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import sd.radio.pro.sd.android.activity.RadioActivity;
import sd.radio.pro.sd.android.helper.PreferenceHelper;

public class AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {       
        Bundle extras = intent.getExtras();
        
        if(extras != null)
        {
            // getBoolean yields false for a missing key, so an absent no_repeat falls through to
            // the weekday check.
            Boolean noRepeat = extras.getBoolean("no_repeat");
            
            if(noRepeat)
                startRadio(context);
            else
            {
                // Calendar.MONDAY is followed consecutively by TUESDAY through SATURDAY, so adding
                // offsets 1 to 5 gives those constants; Sunday comes before Monday and is set on
                // its own. Unchecked days become -1, which no DAY_OF_WEEK value matches.
                Integer dayOfWeek = Calendar.MONDAY;
                Integer mondayDay = extras.getBoolean("alarm_day_" + "0") ? dayOfWeek : -1;
                Integer tuesdayDay = extras.getBoolean("alarm_day_" + "1") ? dayOfWeek + 1 : -1;
                Integer wednesdayDay = extras.getBoolean("alarm_day_" + "2") ? dayOfWeek + 2 : -1;
                Integer thursdayDay = extras.getBoolean("alarm_day_" + "3") ? dayOfWeek + 3 : -1;
                Integer fridayDay = extras.getBoolean("alarm_day_" + "4") ? dayOfWeek + 4 : -1;
                Integer saturdayDay = extras.getBoolean("alarm_day_" + "5") ? dayOfWeek + 5 : -1;
                Integer sundayDay = extras.getBoolean("alarm_day_" + "6") ? Calendar.SUNDAY : -1;
                
                Integer activeDays[] = { mondayDay, tuesdayDay, wednesdayDay, thursdayDay, fridayDay, saturdayDay, sundayDay };
                
                Calendar cal = new GregorianCalendar(Locale.getDefault());
                Integer currentDay = cal.get(Calendar.DAY_OF_WEEK);
                
                // Example: with only alarm_day_2 set, the array holds WEDNESDAY, so the radio
                // starts only on a Wednesday. Integer.equals compares values, so contains works on
                // the boxed day.
                if(Arrays.asList(activeDays).contains(currentDay))
                    startRadio(context);
            }
        }
    }
    
    private void startRadio(Context context)
    {
        Intent mainActivity = new Intent(context, RadioActivity.class);
        mainActivity.putExtra("start", true);
        
        final int radioNumber = PreferenceHelper.getAlarmRadioNumber(context);
        
        if(radioNumber != 0)
        {
            mainActivity.putExtra("radioNumber", radioNumber);
            mainActivity.putExtra("volume", PreferenceHelper.getAlarmVolume(context));
            // A receiver has no activity task of its own, so the activity must be started in a new
            // task.
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainActivity);
        }
    }
}
