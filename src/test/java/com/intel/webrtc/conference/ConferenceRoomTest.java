/*
 * These tests drive the conference client against a ConferenceServer that is started before each
 * test and stopped after it. Listener events land on the queue of an Events object, and callback
 * answers land on the queue of a Result object. The test thread blocks on those queues with a
 * 10-second limit instead of racing the client's own threads. The join helpers wrap the token
 * request and the join answer. Each test then checks publish, subscribe and leave between two
 * users, the start bitrate written into the SDP, a mixed stream's layout listener, and a token
 * that carries no room.
 */
package com.intel.webrtc.conference;

import com.intel.webrtc.base.Callback2;
import com.intel.webrtc.base.ConferenceException;
import com.intel.webrtc.base.LocalCameraStream;
import com.intel.webrtc.base.RemoteStream2;
import com.intel.webrtc.base.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.ConferenceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The conference client against the stand-in MCU: two users join one room with their tokens, one
 * publishes its mic, the other sees the stream, subscribes and gets its media; leaving is seen by
 * the one who stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConferenceRoomTest {
    /**
     * JUnit 4 makes a new test instance for each test method, so each test gets a fresh server
     * with no rooms, members or streams left from another test.
     */
    private final ConferenceServer server = new ConferenceServer();

    @Before
    public void start() throws Exception {
        // The server has to be running before any client is built, because tokenFor and port()
        // describe this running server.
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Records what a client hears. */
    static class Events implements ConferenceClient.ConferenceListener {
        /**
         * Text events go on the queue as strings tagged with a prefix such as "joined:". An added
         * stream goes on as the stream object itself, so next(Class) can pick it out by type.
         */
        final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();
        public void onServerDisconnected() { queue.add("disconnected"); }
        public void onUserJoined(Participant user, int n, List<Participant> users) { queue.add("joined:" + user.getName()); }
        public void onUserLeft(Participant user, int n, List<Participant> users) { queue.add("left:" + user.getName()); }
        public void onStreamAdded(RemoteStream2 stream) { queue.add(stream); }
        public void onStreamRemoved(RemoteStream2 stream) { queue.add("removed:" + stream.getId()); }
        public void onStreamError(Stream stream, ConferenceException err) { queue.add("error:" + err.getMessage()); }
        /**
         * These callbacks put nothing on the queue, so no wait can ever match them.
         */
        public void onStreamOnOff(RemoteStream2 stream, String status) { }
        public void onMessageReceived(String senderId, String message, boolean isToAll) { }
        public void onSyncDataReceived(String senderId, String data, boolean isToAll) { }
        public void onVADEvent(Map<String, Integer> vadInfo) { }
        public void onLiveShowStarted(Set<String> ids) { }
        public void onLiveShowEnded(String outputId) { }
        public void onStatusReported(String statusName, String action, String owner, String to, String msg) { }
        public void onRecordStarted(String recorderId) { }
        public void onRecordStoped(String recorderId) { }

        <T> T next(Class<T> type) throws InterruptedException {
            // Polls in 100 ms slices for up to 10 s. Any entry that is not of the requested type
            // is taken off the queue and dropped, so a "joined:bob" polled while waiting for a
            // stream is gone for a later nextText.
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                Object o = queue.poll(100, TimeUnit.MILLISECONDS);
                if (type.isInstance(o)) {
                    return type.cast(o);
                }
            }
            throw new AssertionError("no " + type.getSimpleName() + " event");
        }

        /**
         * Works like next, but matches strings that start with prefix; while waiting for "left:",
         * any stream objects and "joined:" entries on the way are thrown away.
         */
        String nextText(String prefix) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                Object o = queue.poll(100, TimeUnit.MILLISECONDS);
                if (o instanceof String && ((String) o).startsWith(prefix)) {
                    return (String) o;
                }
            }
            throw new AssertionError("no " + prefix + " event");
        }
    }

    /** Blocks until a callback answers. */
    static class Result<T> implements Callback2<T> {
        final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();
        /**
         * A Void callback succeeds with null, which LinkedBlockingQueue refuses, so success is
         * recorded as "ok" instead.
         */
        public void onSuccess(T result) { queue.add(result == null ? "ok" : result); }
        public void onFailure(ConferenceException e) { queue.add(e); }

        /**
         * Waits up to 10 s. A failure becomes an AssertionError carrying the server's message, and
         * a timeout leaves null, which assertNotNull reports as "no answer".
         */
        Object await() throws InterruptedException {
            Object o = queue.poll(10, TimeUnit.SECONDS);
            if (o instanceof ConferenceException) {
                throw new AssertionError("failed: " + ((ConferenceException) o).getMessage());
            }
            assertNotNull("no answer", o);
            return o;
        }
    }

    private ConferenceClient join(String user, Events events) throws Exception {
        // Two-argument joins all go to "room-7".
        return join("room-7", user, events);
    }

    private ConferenceClient join(String room, String user, Events events) throws Exception {
        // Each client gets its own IceServerConfig, and its listener is registered before join, so
        // events caused by the join can reach it.
        ConferenceClient client = new ConferenceClient(new IceServerConfig());
        client.addListener(events);
        Result<Participant> joined = new Result<>();
        client.join(server.tokenFor(room, user), joined);
        // The join answer must be a Participant whose name is the user asked for; a failure or a
        // timeout ends the test inside await.
        assertEquals(user, ((Participant) joined.await()).getName());
        return client;
    }

    @Test
    public void publishedMicReachesTheOtherUserOfTheRoom() throws Exception {
        Events aliceEvents = new Events();
        Events bobEvents = new Events();
        ConferenceClient alice = join("alice", aliceEvents);
        ConferenceClient bob = join("bob", bobEvents);
        // Bob joined after Alice, so Alice's queue must hold his join; nextText skips any other
        // entries before it.
        assertEquals("joined:bob", aliceEvents.nextText("joined:"));

        LocalCameraStream mic = new LocalCameraStream(true, false, 0, 0);
        Result<Void> published = new Result<>();
        alice.publish(mic, new ConferencePublishOptions(), published);
        published.await();
        // Once the publish answer arrives, the server already holds exactly one stream in room-7.
        assertEquals(1, server.streamsOf("room-7").size());

        // Bob's queue may hold his own join events first; next skips them until the added stream
        // arrives, and its id must equal the published stream's id.
        RemoteStream2 seen = bobEvents.next(RemoteStream2.class);
        assertEquals(mic.getId(), seen.getId());
        Result<RemoteStream2> subscribed = new Result<>();
        bob.subscribe(seen, new SubscribeOptions2(), subscribed);
        RemoteStream2 media = (RemoteStream2) subscribed.await();
        assertNotNull(media.getMediaStream());
        // The subscribed stream must carry media with exactly one audio track.
        assertEquals(1, media.getMediaStream().audioTracks.size());

        Result<Void> left = new Result<>();
        alice.leave(left);
        left.await();
        // When Alice leaves, Bob must see a "left:" event naming her, and the server keeps one
        // member, Bob.
        assertTrue(bobEvents.nextText("left:").equals("left:alice"));
        assertEquals(1, server.membersOf("room-7").size());
    }

    @Test
    public void theMicIsPublishedWithTheStartBitrateOfItsOptions() throws Exception {
        ConferenceClient alice = join("alice", new Events());
        ConferencePublishOptions options = new ConferencePublishOptions();
        // Both values are set, but only the 150 is checked below.
        options.setStartVideoBitrate(150);
        options.setMaxAudioBitrate(64);
        Result<Void> published = new Result<>();
        alice.publish(new LocalCameraStream(true, false, 0, 0), options, published);
        published.await();
        String answer = "";
        // The loop overwrites answer on every match, so the last "remote SDP update" entry logged
        // under this tag is the one checked; if none was logged, answer stays empty and the
        // assertion prints that.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WooGeen-ConferencePeerConnectionChannel")) {
            if (item.msg.startsWith("remote SDP update")) {
                answer = item.msg;
            }
        }
        assertTrue(answer, answer.contains("x-google-start-bitrate=150"));
    }

    @Test
    public void aLayoutListenerReadsTheNewLayout() throws Exception {
        // Mixing room-8 on the server makes the first stream the joiner sees a RemoteMixedStream;
        // the cast below fails otherwise.
        server.mixRoom("room-8");
        Events events = new Events();
        ConferenceClient client = join("room-8", "carol", events);
        final RemoteMixedStream mix = (RemoteMixedStream) events.next(RemoteStream2.class);
        final List<Integer> seen = new ArrayList<>();
        mix.addListener(new RemoteMixedStream.LayoutListener() {
            public void onLayoutChanged() { seen.addAll(mix.getLayoutIds()); }
        });
        // The layout update is fed in directly from the test thread: one region with id 3 for
        // stream "1001". The check follows without any wait, so the listener has to run before
        // onStreamUpdated returns.
        client.onStreamUpdated(mix.getId(), "VideoLayoutChanged", "[{\"id\":3,\"streamID\":\"1001\"}]");
        assertEquals(Arrays.asList(3), seen);
    }

    @Test
    public void aTokenWithoutRoomIsRefused() throws Exception {
        ConferenceClient client = new ConferenceClient(new IceServerConfig());
        Result<Participant> joined = new Result<>();
        // The token is built by hand as Base64 of JSON that holds host and secure but no room.
        String token = java.util.Base64.getEncoder().encodeToString(
                ("{\"host\":\"localhost:" + server.port() + "\",\"secure\":false}").getBytes("UTF-8"));
        client.join(token, joined);
        // Polls the queue directly instead of calling await, because await would turn the expected
        // failure into an AssertionError; a timeout leaves null here and fails the check.
        Object answer = joined.queue.poll(10, TimeUnit.SECONDS);
        assertTrue("join must fail, got " + answer, answer instanceof ConferenceException);
    }
}
