package com.lordavio.scrorewall;

import com.lordavio.lib.CSharpJavaBridge;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

/**
 * The start, not a test: the app under Robolectric as Android starts it (Application, then the launcher activity),
 * the game-server stand-in up, then Unity's part: one CSharpJavaBridge call a line from standard input (the method's
 * name, then its arguments, the last taking the rest of the line), printing what Unity hears. The phone's IMEI is
 * PHONE_IMEI's, else one the server stand-in sends to the game. End of input or ExitApp ends it.
 */
public class AppHost extends AppTestSupport {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String imei = System.getenv("PHONE_IMEI");
        if (imei != null) setImei(imei);
        startApp();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty()) continue;
            String[] words = line.trim().split("\\s+", 2);
            Method method = null;
            for (Method m : CSharpJavaBridge.class.getMethods()) {
                if (m.getName().equals(words[0])) method = m;
            }
            if (method == null) {
                System.out.println("no such call: " + words[0]);
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            String[] parts = types.length == 0 ? new String[0] : (words.length > 1 ? words[1] : "").split("\\s+", types.length);
            Object[] values = new Object[types.length];
            try {
                for (int i = 0; i < types.length; i++) {
                    values[i] = types[i] == int.class ? Integer.parseInt(parts[i]) : parts[i];
                }
                method.invoke(null, values);
            } catch (Exception e) {
                System.out.println(words[0] + " failed: " + (e.getCause() != null ? e.getCause() : e));
            }
            settle();
        }
    }
}
