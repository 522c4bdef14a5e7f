package com.bribetia.autostartmanager;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: Robolectric plays a phone with three downloaded apps and one system app,
 * launches ManagerActivity, creates the service it starts, and prints what the screen shows.
 * Not named like a test, so the normal run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartOnPhone {

    @Test
    public void start() {
        Phone phone = new Phone();
        phone.install("com.example.mail", "Mail", "/data/app/");
        phone.receiver("com.example.mail", "com.example.mail.BootReceiver", Phone.BOOT);
        phone.receiver("com.example.mail", "com.example.mail.NetReceiver", Phone.NET);
        phone.install("com.example.chat", "Chat", "/data/app/");
        phone.receiver("com.example.chat", "com.example.chat.NetReceiver", Phone.NET);
        phone.install("com.example.weather", "Weather", "/data/app/");
        phone.receiver("com.example.weather", "com.example.weather.BootReceiver", Phone.BOOT);
        phone.install("com.example.clock", "System Clock", "/system/app/");
        phone.receiver("com.example.clock", "com.example.clock.BootReceiver", Phone.BOOT);

        ManagerActivity screen = phone.launch();
        System.out.println(screen.getActionBar().getTitle());
        System.out.println(((TextView) screen.findViewById(R.id.list_summery_msg)).getText());
        for (String name : Phone.names(screen)) {
            System.out.println("  [icon] " + name + "  [Remove]");
        }
    }
}
