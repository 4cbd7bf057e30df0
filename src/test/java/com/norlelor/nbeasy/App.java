package com.norlelor.nbeasy;

import com.norlelor.nbeasy.controller.Controller;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the real program (Main.start with the real FXML and Controller) once per test JVM, on
 * TestFX's primary stage. Main.stop is never called, because it exits the JVM.
 */
public final class App {
    public static final FxRobot robot = new FxRobot();
    private static Main main;
    private static Stage stage;

    static {
        // The program itself reports exceptions on the FX thread (printed, as it runs without
        // TestFX); the tests judge the jobs by what they show and send.
        WaitForAsyncUtils.autoCheckException = false;
    }

    private App() {
    }

    /**
     * The running program's controller; starts the program on first use.
     */
    public static synchronized Controller start() throws Exception {
        if (main == null) {
            stage = FxToolkit.registerPrimaryStage();
            launch();
        }
        return controller();
    }

    /**
     * Closes the port as Main.stop does, then starts the program again on the same stage.
     */
    public static synchronized Controller restart() throws Exception {
        start().commPortClose();
        launch();
        return controller();
    }

    private static void launch() throws Exception {
        main = new Main();
        FxToolkit.setupFixture(() -> {
            try {
                main.start(stage);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static Controller controller() throws ReflectiveOperationException {
        Field field = Main.class.getDeclaredField("controller");
        field.setAccessible(true);
        return (Controller) field.get(main);
    }

    public static Stage stage() {
        return stage;
    }

    /**
     * Waits for the device scan, then clicks the listed device with this IMEI and waits until the
     * header shows it.
     */
    public static Controller select(String imei) throws Exception {
        Controller controller = start();
        waitFor(90, () -> devicePane(controller, imei) != null && !controller.getRefreshButton().isDisabled());
        robot.clickOn("#tabDeviceScan");
        robot.clickOn(devicePane(controller, imei));
        waitFor(60, () -> imei.equals(controller.getPortValueLabel().getText())
                && !controller.getModemStatusValueLabel().getText().isEmpty());
        WaitForAsyncUtils.waitForFxEvents();
        return controller;
    }

    /**
     * The pane of the device list that shows this IMEI, or null.
     */
    public static Node devicePane(Controller controller, String imei) {
        for (Node node : controller.getDeviceListVBox().getChildren()) {
            if (node instanceof GridPane && ((GridPane) node).getChildren().stream()
                    .anyMatch(child -> child instanceof Label && imei.equals(((Label) child).getText()))) {
                return node;
            }
        }
        return null;
    }

    public static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
        WaitForAsyncUtils.waitFor(seconds, TimeUnit.SECONDS, condition);
    }

    /**
     * Runs on the FX thread and waits for it.
     */
    public static void fx(Runnable action) throws Exception {
        FxToolkit.setupFixture(action);
    }
}
