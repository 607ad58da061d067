package com.lordavio.scrorewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordavio.lib.BeeplaySDK;
import com.lordavio.lib.CSharpJavaBridge;

import org.junit.Test;

public class StartTest extends AppTestSupport {

    @Test
    public void startRoutesLuckyImeiToTheGameAndAnswersDeviceInfoOnce() {
        CSharpJavaBridge.GetDeviceInfo();
        MainActivity activity = startApp();
        String line = await("CallUnityCallback", "\"type\":1");
        System.out.println("LINE " + line);
        assertEquals(1, BeeplaySDK.getInstance().stage);
    }
}
