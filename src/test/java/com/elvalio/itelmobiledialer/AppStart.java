/*
 * Single Robolectric test method. It builds the launcher activity and prints its visible view
 * tree. It then starts a local transfer server on a free port, writes the login and that port into
 * the MobileDialer preferences, builds the money-transfer screen, drains the main looper, prints
 * that tree and stops the server.
 */
package com.elvalio.itelmobiledialer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;

import transferserver.TransferServer;

/**
 * Starts the app under Robolectric, its host here, and prints what each screen shows: the launcher
 * (RootActivity), then Mobile Money against the money-transfer stand-in from stubs/. Not part of
 * the test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        print(root.getWindow().getDecorView(), "RootActivity: ");

        TransferServer server = new TransferServer(Paths.get("stubs/transferserver/data.txt"));
        Context context = RuntimeEnvironment.getApplication();
        // The port returned by start(0) is stored as transfer_server_port. commit writes
        // synchronously, so the values are in place before the activity below is built.
        context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("username", "alice").putString("password", "secret")
                .putInt("transfer_server_port", server.start(0)).commit();
        MoneyTransferActivity money = Robolectric.buildActivity(MoneyTransferActivity.class).setup().get();
        // Runs queued main-thread work, such as posted results, before the tree is printed.
        ShadowLooper.idleMainLooper();
        print(money.getWindow().getDecorView(), "MoneyTransferActivity: ");
        server.stop();
    }

    /**
     * Prints one line per visible view, depth first, with a TextView's text in quotes. An
     * invisible or gone view is skipped together with all of its children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are indented by the parent's prefix width plus two spaces. replaceAll
                // turns every character of the prefix into a space, so the 14-character prefix
                // "RootActivity: " becomes 16 spaces.
                print(((ViewGroup) view).getChildAt(i), indent.replaceAll(".", " ") + "  ");
            }
        }
    }
}
