package com.norlelor.nbeasy;

import com.norlelor.nbeasy.controller.Controller;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import static com.norlelor.nbeasy.App.robot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Automatic transmission on an interval, against the R4 and cloud stand-ins.
 */
class AutomaticTxTest {

    @Test
    void oneMinuteIntervalSendsNumberedMessageAndStatisticsUntilStopped() throws Exception {
        Controller controller = App.select(DeviceTest.R4);
        App.attach(controller);
        robot.clickOn("#automaticTXmodeTab");
        // A typed letter is dropped by the fields' listeners on the FX thread, without an exception.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // A one-element array lets the FX lambda hand the original handler back to the test
        // thread.
        Thread.UncaughtExceptionHandler[] fxHandler = new Thread.UncaughtExceptionHandler[1];
        App.fx(() -> {
            fxHandler[0] = Thread.currentThread().getUncaughtExceptionHandler();
            // While the fields are typed into, uncaught FX-thread exceptions are collected instead
            // of reported. The original handler is restored right after, so later tests run with
            // the normal handler.
            Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        });
        App.write("#IntervalHours", "0x");
        App.write("#IntervalMinutes", "1x");
        App.fx(() -> Thread.currentThread().setUncaughtExceptionHandler(fxHandler[0]));
        // The letters in "0x" and "1x" were dropped, leaving only the digits.
        assertEquals("0", controller.getIntervalHours().getText());
        assertEquals("1", controller.getIntervalMinutes().getText());
        assertEquals(List.of(), thrown);
        // The cloud log accumulates across tests, so earlier datagrams from this IMEI are counted
        // and skipped.
        int before = App.cloudReceived(DeviceTest.R4).size();

        robot.clickOn("#autoTxModeButton");
        App.waitFor(10, () -> "Stop".equals(controller.getAutoTxModeButton().getText()));
        // A one-minute interval still yields two datagrams within 40 seconds; both are checked
        // below.
        App.waitFor(40, () -> App.cloudReceived(DeviceTest.R4).size() >= before + 2);
        List<String> received = App.cloudReceived(DeviceTest.R4).subList(before, before + 2);
        assertTrue(received.get(0).contains("?b=[s=\"#1\" ti=\""), received.get(0));
        assertTrue(received.get(1).contains("?b=[s=\"#1\",ti=\"") && received.get(1).contains("c=\"0A1B2C3D\""), received.get(1));
        // The received counter is waited for, while the sent counter is read directly after it.
        App.waitFor(10, () -> "2".equals(controller.getReceivedFromCloud().getText()));
        assertEquals("2", controller.getSentToCloud().getText());
        assertEquals("#1", controller.getNextTxTextFieldNumber().getText());
        assertEquals("Success", controller.getLastTxResultTextFieldResult().getText());
        assertTrue(controller.getNextTxTextField().getText().endsWith("seconds"));

        robot.clickOn("#autoTxModeButton");
        App.waitFor(5, () -> "Start".equals(controller.getAutoTxModeButton().getText()));
        // isRunning is read on the FX thread through asyncFx, which hands back a Future whose get
        // waits for the answer.
        assertFalse(org.testfx.util.WaitForAsyncUtils.asyncFx(() -> controller.getAutoTxService().isRunning()).get());
    }

    @Test
    void detachWhileRunningStopsTransmissionAndClosesTheSocket() throws Exception {
        Controller controller = startOnR4("1");
        // Waits for the first datagram, so the detach below hits a job that is already sending.
        App.waitFor(10, () -> "1".equals(controller.getSentToCloud().getText()));

        App.detach(controller);
        App.waitFor(10, () -> "Start".equals(controller.getAutoTxModeButton().getText()));
        // The socket check is polled because it may lag behind the button label.
        App.waitFor(10, () -> !controller.getActiveDevice().isSocketOpen());
    }

    @Test
    void zeroIntervalKeepsSending() throws Exception {
        Controller controller = startOnR4("0");
        // With a zero interval the job must reach message #2 on its own; the long wait covers the
        // sending rounds.
        App.waitFor(100, () -> "#2".equals(controller.getNextTxTextFieldNumber().getText()));

        robot.clickOn("#autoTxModeButton");
        App.waitFor(5, () -> "Start".equals(controller.getAutoTxModeButton().getText()));
    }

    /**
     * Selects and attaches the R4, then starts the automatic transmission on an interval of the given minutes.
     */
    private static Controller startOnR4(String minutes) throws Exception {
        Controller controller = App.select(DeviceTest.R4);
        App.attach(controller);
        robot.clickOn("#automaticTXmodeTab");
        App.write("#IntervalHours", "0");
        App.write("#IntervalMinutes", minutes);
        // Does not wait for the button to read Stop; each caller waits on its own condition
        // instead.
        robot.clickOn("#autoTxModeButton");
        return controller;
    }
}
