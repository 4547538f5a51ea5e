/*
 * An in-process broadcast bus: sendBroadcast pushes an Intent into a BehaviorSubject, and each
 * registered BroadcastReceiver subscribes on the main thread and gets the Intent if its
 * IntentFilter matches. Each message goes to at most one receiver, the first matching one to see
 * it. The singleton holds the application context, and the map of subscriptions lets
 * unregisterReceiver dispose a receiver's subscription.
 */
package com.tornelia.icedroidplus.core.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.HashMap;
import java.util.Map;

public class LocalUserMessagesHelper {

    private static volatile LocalUserMessagesHelper instance;
    private final Context context;
    /**
     * A BehaviorSubject replays its latest item to new subscribers, so a receiver registered after
     * a send can still take that message if no one has consumed it.
     */
    private final Subject<MessageWrapper> messages = BehaviorSubject.create();
    private final Map<BroadcastReceiver, Disposable> disposables = new HashMap<>();

    private LocalUserMessagesHelper(Context context) {
        this.context = context;
    }

    public static synchronized LocalUserMessagesHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to an activity.
            instance = new LocalUserMessagesHelper(context.getApplicationContext());
        }

        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {

        // Each receiver only sees messages that match its IntentFilter.
        Disposable disposable = messages.observeOn(AndroidSchedulers.mainThread()).subscribe(message -> {
            // The first matching subscriber to see a message claims it; the others skip it.
            if (!message.consumed
                    && filter.match(context.getContentResolver(), message.intent, false, "LocalUserMessagesHelper") >= 0) {
                message.consumed = true;
                receiver.onReceive(context, message.intent);
            }
        });
        // Registering the same receiver twice replaces its map entry and disposes the earlier
        // subscription.
        Disposable previous = disposables.put(receiver, disposable);
        if (previous != null) {
            previous.dispose();
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {

        Disposable disposable = disposables.remove(receiver);

        if (disposable != null) {
            disposable.dispose();
        }
    }

    public void sendBroadcast(Intent intent) {
        messages.onNext(new MessageWrapper(intent));
    }

    private static class MessageWrapper {

        private final Intent intent;
        private volatile boolean consumed = false;

        public MessageWrapper(Intent intent) {
            this.intent = intent;
        }
    }


}
