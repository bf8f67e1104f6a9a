// Stand-in for the QuickBlox SDK, written for this project: the in-process service behind it.
package com.quickblox;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The whole state of the QuickBlox stand-in: users, chat logins, messages, video calls and
 * pushes, for this device and for every far side ({@link QBFarSide}). Not part of the QuickBlox
 * API: only the stand-in's own classes use it.
 */
public final class QBService {

    /** Where this device's chat messages arrive; implemented by the stand-in's chat service. */
    public interface Inbox {
        /** Called on the main looper. */
        void deliver(QBChatMessage message);
    }

    /** What a video session hears from its far sides; implemented by the stand-in's session. */
    public interface CallEvents {
        void accepted(int userId, Map<String, String> userInfo);

        void rejected(int userId, Map<String, String> userInfo);

        void hungUp(int userId, Map<String, String> userInfo);

        void notAnswered(int userId);

        void closed();
    }

    static final String TAG = "QuickBlox";
    static final long RING_TIMEOUT_MS = 60000;
    private static final int FIRST_USER_ID = 1001;
    private static final QBService INSTANCE = new QBService();

    private volatile Context applicationContext;

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private int nextUserId = FIRST_USER_ID;
    /** Grows at each reset; work posted before a reset is then dropped. */
    private int epoch;

    private Integer deviceChatUserId;
    private Inbox deviceInbox;
    private final Map<Integer, Far> farSides = new HashMap<Integer, Far>();
    private final Map<Integer, List<StampedMessage>> waiting = new HashMap<Integer, List<StampedMessage>>();

    private final Map<QBRTCSession, Call> calls = new IdentityHashMap<QBRTCSession, Call>();
    private final Map<Class<?>, Object> deviceObjects = new HashMap<Class<?>, Object>();

    private QBService() {
    }

    public static QBService get() {
        return INSTANCE;
    }

    // ---- main looper -------------------------------------------------------------------------

    /** Posts to the main looper; an exception thrown there is logged. */
    public void post(final Runnable work) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                runListener(work);
            }
        });
    }

    /** Runs one call into app code, logging what it throws, as a chat library does. */
    public static void runListener(Runnable call) {
        try {
            call.run();
        } catch (RuntimeException e) {
            Log.e(TAG, "Listener failed", e);
        }
    }

    /** Posts work that is dropped if the service is reset before it runs. */
    private void postInEpoch(final Runnable work) {
        final int postedIn = epoch;
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (QBService.this) {
                    if (epoch != postedIn) {
                        return;
                    }
                }
                work.run();
            }
        });
    }

    // ---- this device's singletons ------------------------------------------------------------

    /** This device's one object of the given type (chat service, RTC client), made anew after a reset. */
    public synchronized <T> T deviceObject(Class<T> type, Supplier<T> maker) {
        Object object = deviceObjects.get(type);
        if (object == null) {
            object = maker.get();
            deviceObjects.put(type, object);
        }
        return type.cast(object);
    }

    // ---- settings and users ------------------------------------------------------------------

    public void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public void requireInitialized() throws QBResponseException {
        if (applicationContext == null) {
            throw new QBResponseException("Not initialized");
        }
    }

    /**
     * Signs a login in: it gets an id and its password is remembered the first time; later the
     * password must match.
     */
    public synchronized int signIn(String login, String password) throws QBResponseException {
        if (login == null || login.isEmpty() || password == null) {
            throw new QBResponseException("Unauthorized");
        }
        Account account = accounts.get(login);
        if (account == null) {
            account = new Account(nextUserId++, password);
            accounts.put(login, account);
        } else if (!account.password.equals(password)) {
            throw new QBResponseException("Unauthorized");
        }
        return account.id;
    }

    public synchronized QBUser findUser(String login) throws QBResponseException {
        Account account = login == null ? null : accounts.get(login);
        if (account == null) {
            throw new QBResponseException("Not found");
        }
        QBUser user = new QBUser(login, null);
        user.setId(account.id);
        return user;
    }

    // ---- chat --------------------------------------------------------------------------------

    /**
     * Logs this device in to chat. The callback, and then the messages that waited for the user
     * (marked delayed), are posted to the main looper.
     */
    public void chatLogin(final QBUser user, Inbox inbox, final QBEntityCallback<QBUser> callback) {
        QBResponseException error = null;
        List<StampedMessage> late = null;
        synchronized (this) {
            Account account = user == null || user.getLogin() == null ? null : accounts.get(user.getLogin());
            if (deviceChatUserId != null) {
                error = new QBResponseException("You have already logged in chat");
            } else if (account == null || user.getId() == null || user.getId().intValue() != account.id
                    || !account.password.equals(user.getPassword())) {
                error = new QBResponseException("Unauthorized");
            } else {
                deviceChatUserId = account.id;
                deviceInbox = inbox;
                late = waiting.remove(account.id);
            }
        }
        if (callback != null) {
            final QBResponseException failure = error;
            post(new Runnable() {
                @Override
                public void run() {
                    if (failure != null) {
                        callback.onError(failure);
                    } else {
                        callback.onSuccess(user, new Bundle());
                    }
                }
            });
        }
        if (late != null) {
            for (StampedMessage message : late) {
                postToDevice(message.delayed());
            }
        }
    }

    /** Logs this device out of chat; false if it was not logged in. */
    public synchronized boolean chatLogout() {
        if (deviceChatUserId == null) {
            return false;
        }
        deviceChatUserId = null;
        deviceInbox = null;
        return true;
    }

    /** This device's chat user, null when it is not logged in to chat. */
    public synchronized Integer chatUserId() {
        return deviceChatUserId;
    }

    /** Sends from this device's chat user; false if this device is not logged in to chat. */
    public synchronized boolean sendFromDevice(int toUserId, QBChatMessage message) {
        if (deviceChatUserId == null) {
            return false;
        }
        route(new StampedMessage(message, deviceChatUserId, toUserId, false));
        return true;
    }

    synchronized void sendFromFarSide(int fromUserId, int toUserId, QBChatMessage message) {
        if (!farSides.containsKey(fromUserId)) {
            throw new IllegalStateException("Far side " + fromUserId + " is not signed in (reset?)");
        }
        route(new StampedMessage(message, fromUserId, toUserId, false));
    }

    private void route(StampedMessage message) {
        boolean reached = false;
        if (deviceChatUserId != null && deviceChatUserId.intValue() == message.recipient) {
            postToDevice(message);
            reached = true;
        }
        Far far = farSides.get(message.recipient);
        if (far != null) {
            far.received.add(message);
            reached = true;
        }
        if (!reached) {
            List<StampedMessage> list = waiting.get(message.recipient);
            if (list == null) {
                list = new ArrayList<StampedMessage>();
                waiting.put(message.recipient, list);
            }
            list.add(message);
        }
    }

    private void postToDevice(final StampedMessage message) {
        postInEpoch(new Runnable() {
            @Override
            public void run() {
                Inbox inbox = null;
                synchronized (QBService.this) {
                    if (deviceChatUserId != null && deviceChatUserId.intValue() == message.recipient) {
                        inbox = deviceInbox;
                    } else if (!farSides.containsKey(message.recipient)) {
                        // Logged out before it arrived: it waits for the next login.
                        route(message);
                    }
                }
                if (inbox != null) {
                    inbox.deliver(message);
                }
            }
        });
    }

    // ---- pushes ------------------------------------------------------------------------------

    public synchronized void push(List<Integer> userIds, String message) {
        if (userIds == null) {
            return;
        }
        for (Integer userId : userIds) {
            Far far = userId == null ? null : farSides.get(userId);
            if (far != null) {
                far.pushes.add(message);
            }
        }
    }

    // ---- video calls -------------------------------------------------------------------------

    /** Registers a new session; its events go to the given listener. */
    public synchronized void newCall(QBRTCSession session, CallEvents events) {
        calls.put(session, new Call(session, events, epoch));
    }

    /** Makes the session ring at each opponent; unanswered ones time out after 60 s. */
    public synchronized void startCall(QBRTCSession session) {
        final Call call = calls.get(session);
        if (call == null || call.started || call.closed) {
            return;
        }
        call.started = true;
        for (Integer opponent : session.getOpponents()) {
            if (opponent == null || call.legs.containsKey(opponent)) {
                continue;
            }
            call.legs.put(opponent, new Leg());
            Far far = farSides.get(opponent);
            if (far != null) {
                far.calls.add(call);
            }
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                runListener(new Runnable() {
                    @Override
                    public void run() {
                        ringTimedOut(call);
                    }
                });
            }
        }, RING_TIMEOUT_MS);
    }

    private void ringTimedOut(Call call) {
        List<Integer> notAnswered = new ArrayList<Integer>();
        boolean close;
        synchronized (this) {
            if (call.closed || call.epoch != epoch) {
                return;
            }
            for (Map.Entry<Integer, Leg> entry : call.legs.entrySet()) {
                if (entry.getValue().state == LegState.RINGING) {
                    entry.getValue().state = LegState.ENDED;
                    notAnswered.add(entry.getKey());
                }
            }
            if (notAnswered.isEmpty()) {
                return;
            }
            close = call.closeIfOver();
        }
        for (Integer userId : notAnswered) {
            call.events.notAnswered(userId);
        }
        if (close) {
            call.events.closed();
        }
    }

    /** This device hangs up: the call ends at every far side, then the session is closed. */
    public void hangUpCall(QBRTCSession session) {
        final Call call;
        synchronized (this) {
            call = calls.get(session);
            if (call == null || call.closed) {
                return;
            }
            call.closed = true;
            for (Leg leg : call.legs.values()) {
                if (leg.state != LegState.ENDED) {
                    leg.state = LegState.ENDED;
                    leg.hungUpByCaller = true;
                }
            }
        }
        postInEpoch(new Runnable() {
            @Override
            public void run() {
                call.events.closed();
            }
        });
    }

    synchronized QBRTCSession farRinging(int farId) {
        Call call = farCall(farId, LegState.RINGING);
        return call == null ? null : call.session;
    }

    synchronized boolean farHungUp(int farId) {
        Far far = farSides.get(farId);
        if (far == null || far.calls.isEmpty()) {
            return false;
        }
        Call last = far.calls.get(far.calls.size() - 1);
        return last.legs.get(farId).hungUpByCaller;
    }

    void farAccept(final int farId) {
        final Call call;
        synchronized (this) {
            call = farCall(farId, LegState.RINGING);
            if (call == null) {
                return;
            }
            call.legs.get(farId).state = LegState.ACTIVE;
        }
        postInEpoch(new Runnable() {
            @Override
            public void run() {
                call.events.accepted(farId, new HashMap<String, String>());
            }
        });
    }

    void farReject(final int farId) {
        final Call call;
        final boolean close;
        synchronized (this) {
            call = farCall(farId, LegState.RINGING);
            if (call == null) {
                return;
            }
            call.legs.get(farId).state = LegState.ENDED;
            close = call.closeIfOver();
        }
        postInEpoch(new Runnable() {
            @Override
            public void run() {
                call.events.rejected(farId, new HashMap<String, String>());
                if (close) {
                    call.events.closed();
                }
            }
        });
    }

    /** The far side hangs up its call in progress, or else the one ringing there. */
    void farHangUp(final int farId) {
        final Call call;
        final boolean close;
        synchronized (this) {
            Call active = farCall(farId, LegState.ACTIVE);
            call = active != null ? active : farCall(farId, LegState.RINGING);
            if (call == null) {
                return;
            }
            call.legs.get(farId).state = LegState.ENDED;
            close = call.closeIfOver();
        }
        postInEpoch(new Runnable() {
            @Override
            public void run() {
                call.events.hungUp(farId, new HashMap<String, String>());
                if (close) {
                    call.events.closed();
                }
            }
        });
    }

    /** The newest open call whose leg at this far side is in the given state. */
    private Call farCall(int farId, LegState state) {
        Far far = farSides.get(farId);
        if (far == null) {
            return null;
        }
        for (int i = far.calls.size() - 1; i >= 0; i--) {
            Call call = far.calls.get(i);
            if (!call.closed && call.legs.get(farId).state == state) {
                return call;
            }
        }
        return null;
    }

    // ---- far sides ---------------------------------------------------------------------------

    /** Signs a far side in to the service and to chat; messages that waited for it arrive delayed. */
    synchronized int farSignIn(String login, String password) throws QBResponseException {
        int id = signIn(login, password);
        if (!farSides.containsKey(id)) {
            Far far = new Far();
            farSides.put(id, far);
            List<StampedMessage> late = waiting.remove(id);
            if (late != null) {
                for (StampedMessage message : late) {
                    far.received.add(message.delayed());
                }
            }
        }
        return id;
    }

    synchronized List<QBChatMessage> farReceived(int farId) {
        Far far = farSides.get(farId);
        return far == null ? Collections.<QBChatMessage>emptyList()
                : Collections.unmodifiableList(new ArrayList<QBChatMessage>(far.received));
    }

    synchronized List<String> farPushes(int farId) {
        Far far = farSides.get(farId);
        return far == null ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<String>(far.pushes));
    }

    /** Forgets every user, message, session and this device's chat login. */
    synchronized void reset() {
        epoch++;
        accounts.clear();
        nextUserId = FIRST_USER_ID;
        deviceChatUserId = null;
        deviceInbox = null;
        farSides.clear();
        waiting.clear();
        for (Call call : calls.values()) {
            call.closed = true;
        }
        calls.clear();
        deviceObjects.clear();
    }

    // ---- records -----------------------------------------------------------------------------

    private static final class Account {
        final int id;
        final String password;

        Account(int id, String password) {
            this.id = id;
            this.password = password;
        }
    }

    private static final class Far {
        final List<QBChatMessage> received = new ArrayList<QBChatMessage>();
        final List<String> pushes = new ArrayList<String>();
        final List<Call> calls = new ArrayList<Call>();
    }

    private enum LegState { RINGING, ACTIVE, ENDED }

    /** One opponent's part of a call. */
    private static final class Leg {
        LegState state = LegState.RINGING;
        boolean hungUpByCaller;
    }

    private static final class Call {
        final QBRTCSession session;
        final CallEvents events;
        final int epoch;
        final Map<Integer, Leg> legs = new LinkedHashMap<Integer, Leg>();
        boolean started;
        boolean closed;

        Call(QBRTCSession session, CallEvents events, int epoch) {
            this.session = session;
            this.events = events;
            this.epoch = epoch;
        }

        /** Closes the call once no opponent rings or talks; true if it closed now. */
        boolean closeIfOver() {
            for (Leg leg : legs.values()) {
                if (leg.state != LegState.ENDED) {
                    return false;
                }
            }
            closed = true;
            return true;
        }
    }

    /** A message as delivered: stamped with its sender and recipient. */
    private static final class StampedMessage extends QBChatMessage {
        final int sender;
        final int recipient;
        private final boolean isDelayed;

        StampedMessage(QBChatMessage source, int sender, int recipient, boolean isDelayed) {
            setBody(source.getBody());
            for (Map.Entry<String, String> property : source.getProperties().entrySet()) {
                setProperty(property.getKey(), property.getValue());
            }
            this.sender = sender;
            this.recipient = recipient;
            this.isDelayed = isDelayed;
        }

        StampedMessage delayed() {
            return new StampedMessage(this, sender, recipient, true);
        }

        @Override
        public Integer getSenderId() {
            return sender;
        }

        @Override
        public Integer getRecipientId() {
            return recipient;
        }

        @Override
        public boolean isDelayed() {
            return isDelayed;
        }
    }
}
