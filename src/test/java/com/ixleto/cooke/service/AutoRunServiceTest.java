/*
 * Checks the background service that keeps a socket link to the inherited test server. It covers
 * starting the service from screens, turning server notices into notifications, relaying SENDDATA
 * broadcasts to the socket and replies back as RECEIVEDATA broadcasts, ignoring broadcasts from
 * another package, unregistering on destroy, and retrying failed connects on a growing schedule.
 * Services are built through run or a ServiceController and recorded in services, and closeLinks
 * stops their clients after each test. Socket work runs off the test thread, so results are polled
 * with waitFor rather than asserted at once.
 */
package com.ixleto.cooke.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.ixleto.cooke.AppTestBase;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.WelComeActivity;
import com.ixleto.cooke.account.activity.MsgActivity;
import com.ixleto.cooke.util.SocketUtil.SockData;
import com.ixleto.cooke.util.SocketUtil.SocketClient;

import android.widget.TextView;

import com.ixleto.cooke.R;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AutoRunServiceTest extends AppTestBase {

    /**
     * Every service a test starts, kept so that closeLinks can reach its client after the test.
     */
    private final List<AutoRunService> services = new ArrayList<AutoRunService>();

    /** Starts the service as the system would for an intent an app started it with. */
    AutoRunService run(Intent started) {
        // Fails at once if the screen started some other component, because the intent is handed
        // to buildService as it is.
        assertEquals(AutoRunService.class.getName(), started.getComponent().getClassName());
        // create followed by startCommand with flags 0 and start id 1 follows the system's
        // onCreate then onStartCommand order.
        AutoRunService service = Robolectric.buildService(AutoRunService.class, started).create().startCommand(0, 1).get();
        services.add(service);
        return service;
    }

    /** The services outlive the test: their links are closed, so that none joins the next test's server. */
    @After
    public void closeLinks() {
        for (AutoRunService service : services) {
            // A service that never made a client has a null _client and is skipped.
            if (service._client != null) {
                service._client.stop();
            }
        }
    }

    /** Whether this service's own link is up (the server's clients may be others' too). */
    static boolean connected(AutoRunService service) {
        // Reads this service's client rather than server.sockets.clients(), which may also count
        // links left by services of earlier tests.
        return service._client != null && service._client.IsConnected();
    }

    @Test
    public void testScreenShowsTheReplyToItsCommand() {
        com.ixleto.cooke.Test test = Robolectric.buildActivity(com.ixleto.cooke.Test.class).setup().get();
        // The Test screen starts the service during setup, and that started intent is what run
        // receives.
        AutoRunService service = run(shadowOf(test).getNextStartedService());
        // The send button can reach the server only over a live link, so the link is awaited
        // first.
        waitFor(() -> connected(service));
        test.findViewById(R.id.btn_send).performClick();
        TextView received = (TextView) test.findViewById(R.id.txv_receive);
        // The reply comes back on another thread and reaches the view later, so the text is polled
        // for.
        waitFor(() -> received.getText().toString().equals("收到 Cmd2：wwwwww"));
    }

    @Test
    public void noticesAndCommandsGoThroughTheSocket() {
        AutoRunService service = run(shadowOf(Robolectric.buildActivity(WelComeActivity.class).setup().get()).getNextStartedService());
        // Linked on both sides, so that the server's notice reaches this service.
        waitFor(() -> connected(service) && server.sockets.clients() == 1);

        // A message queued for account 1001 makes the server push a notice, which the service must
        // post as a notification that opens MsgActivity when tapped.
        server.state.addMsg("1001", "课程已更新");
        NotificationManager nm = (NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);
        // A service left by an earlier test may post the same notice too.
        waitFor(() -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(x -> "课程已更新".equals(String.valueOf(shadowOf(x).getContentText()))));
        // The notice is found by its text and not by position, because other notifications may be
        // present.
        Notification n = shadowOf(nm).getAllNotifications().stream()
                .filter(x -> "课程已更新".equals(String.valueOf(shadowOf(x).getContentText()))).findFirst().get();
        assertEquals(MsgActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        SockData cmd = new SockData();
        cmd.Cmd = "Echo";
        cmd.DataObj = "hi";
        // The service's receiver forwards a SENDDATA broadcast carrying a serializable SockData to
        // the socket. The echo comes back as a RECEIVEDATA broadcast whose DataObj holds the
        // server's JSON.
        ctx().sendBroadcast(new Intent(CommandReceiver.COOKE_ACTION_SENDDATA).putExtra("SockData", cmd));
        waitFor(() -> shadowOf((android.app.Application) ctx()).getBroadcastIntents().stream()
                .anyMatch(i -> CommandReceiver.COOKE_ACTION_RECEIVEDATA.equals(i.getAction())));
        SockData reply = (SockData) shadowOf((android.app.Application) ctx()).getBroadcastIntents().stream()
                .filter(i -> CommandReceiver.COOKE_ACTION_RECEIVEDATA.equals(i.getAction())).findFirst().get()
                .getSerializableExtra("SockData");
        assertEquals("Echo", reply.Cmd);
        assertEquals("{\"Msg\":\"收到 Echo：hi\"}", reply.DataObj);
    }

    /** The Msg of each reply the service has broadcast so far. */
    static List<Object> replies() {
        // Entries are in broadcast order; an echo of own yields {"Msg":"收到 Echo：own"}.
        List<Object> msgs = new ArrayList<Object>();
        for (Intent i : shadowOf((android.app.Application) ctx()).getBroadcastIntents()) {
            if (CommandReceiver.COOKE_ACTION_RECEIVEDATA.equals(i.getAction())) {
                msgs.add(((SockData) i.getSerializableExtra("SockData")).DataObj);
            }
        }
        return msgs;
    }

    static Intent echo(String strText) {
        SockData cmd = new SockData();
        cmd.Cmd = "Echo";
        cmd.DataObj = strText;
        return new Intent(CommandReceiver.COOKE_ACTION_SENDDATA).putExtra("SockData", cmd);
    }

    @Test
    public void sendsEachCommandOfThisAppOnceAndNoneOfAnotherApp() throws Exception {
        // Two start commands on one service: the command receiver must still act once per
        // broadcast, or the own echo would be answered twice.
        ServiceController<AutoRunService> sc = Robolectric.buildService(AutoRunService.class).create().startCommand(0, 1).startCommand(0, 2);
        services.add(sc.get());
        waitFor(() -> connected(sc.get()));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // Installing the package lets createPackageContext succeed for it, so one echo is sent
        // from another package's context.
        shadowOf(ctx().getPackageManager()).installPackage(other);
        ctx().createPackageContext(other.packageName, 0).sendBroadcast(echo("other"));
        ctx().sendBroadcast(echo("own"));
        waitFor(() -> !replies().isEmpty());
        // The pause and the looper idle give a second reply time to arrive before the exact list
        // check. That second reply could come from a double send or from the other package.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("{\"Msg\":\"收到 Echo：own\"}"), replies());

        sc.destroy();
        // Destroy must leave no receiver registered in the application; this also assumes nothing
        // else registered one.
        assertTrue(shadowOf((android.app.Application) ctx()).getRegisteredReceivers().isEmpty());
    }

    /** Milliseconds until the main looper's next delayed task, once one is scheduled. */
    private static long nextDelay() {
        // Waits until the next task lies in the future, which means the service has scheduled its
        // next try after a failed connect.
        waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        // For example, a task due at uptime 5000 ms while uptime is 3000 ms gives 2000.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void failedConnectsRetryWithGrowingWaitsAndTheLinkComesBack() throws Exception {
        // Binding port 0 takes a free port, and closing it at once leaves a port nothing listens
        // on, so every connect fails.
        try (ServerSocket s = new ServerSocket(0)) {
            ContextData.SocketPort = s.getLocalPort();
        }
        AutoRunService service = run(new Intent(ctx(), AutoRunService.class));
        // The expected waits in seconds are 1 to 5, then 30 to 50 in steps of 5; after the tenth
        // try nothing more is scheduled.
        for (long lWait : new long[] { 1, 2, 3, 4, 5, 30, 35, 40, 45, 50 }) {
            // The looper's clock may have moved on a few ms since the wait was set.
            long lDelay = nextDelay();
            // Allows the delay to be up to 500 ms short of the wait: for lWait 30, any lDelay in
            // (29500, 30000] passes.
            assertTrue(lDelay + " for " + lWait, lDelay > lWait * 1000 - 500 && lDelay <= lWait * 1000);
            // Moving the clock by the whole wait runs the scheduled try, which fails again and
            // schedules the next one.
            idleFor(lWait * 1000);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Duration.ZERO means the main looper has nothing queued, so the retries have stopped.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // The network comes back: tries start again, and a dropped link is made again at once.
        ContextData.SocketPort = server.socketPort;
        // The connectivity broadcast starts the tries again, this time against the live server's
        // port.
        ctx().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> connected(service) && server.sockets.clients() == 1);
        SocketClient dropped = service._client;
        // The new link must come at once and not after a retry wait; it is told apart by the new
        // client object.
        server.sockets.drop();
        waitFor(() -> service._client != dropped && connected(service));
    }
}
