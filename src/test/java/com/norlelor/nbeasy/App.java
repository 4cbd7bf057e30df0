package com.norlelor.nbeasy;

import com.norlelor.nbeasy.controller.Controller;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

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

    /**
     * Starts the program again as built with another branding (Vodafone, Norlelor, Norlelor_dev).
     */
    public static Controller restartAs(String branding) throws Exception {
        Path properties = Path.of(App.class.getClassLoader().getResource("project.properties").toURI());
        Files.writeString(properties, Files.readString(properties).replaceAll("(?m)^branding=.*$", "branding=" + branding));
        return restart();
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
        closeLeftDialogs();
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
    public static Node devicePane(Controller controller, String imei) throws Exception {
        // Read on the FX thread, which rebuilds the list during a scan.
        return WaitForAsyncUtils.asyncFx(() -> {
            for (Node node : controller.getDeviceListVBox().getChildren()) {
                if (node instanceof GridPane && ((GridPane) node).getChildren().stream()
                        .anyMatch(child -> child instanceof Label && imei.equals(((Label) child).getText()))) {
                    return node;
                }
            }
            return null;
        }).get();
    }

    /**
     * Attaches the selected device with the header's attach control unless it is attached already.
     */
    public static void attach(Controller controller) throws Exception {
        toggleUntil(controller, "Attached");
    }

    /**
     * Detaches the selected device the same way.
     */
    public static void detach(Controller controller) throws Exception {
        toggleUntil(controller, "Detached");
    }

    private static void toggleUntil(Controller controller, String status) throws Exception {
        if (!status.equals(controller.getModemStatusValueLabel().getText())) {
            robot.clickOn(attachToggle(controller));
            waitFor(60, () -> status.equals(controller.getModemStatusValueLabel().getText()));
        }
        WaitForAsyncUtils.waitForFxEvents();
    }

    /**
     * The header's attach control: an image with the Vodafone branding, a toggle otherwise.
     */
    public static Node attachToggle(Controller controller) {
        return controller.getBranding() == com.norlelor.nbeasy.view.Branding.VODAFONE
                ? controller.getAttachVFToggleButton() : controller.getAttachToggleButton();
    }

    /**
     * A file of the stand-ins in stubs/, e.g. "run/cloud.log".
     */
    public static Path stubs(String file) {
        return Path.of(System.getProperty("stubs.dir"), file);
    }

    /**
     * Runs a script of stubs/ (start.sh, modem.sh ...) and waits for it.
     */
    public static void stubScript(String... command) throws IOException, InterruptedException {
        List<String> line = new java.util.ArrayList<>(List.of("bash", stubs(command[0]).toString()));
        line.addAll(List.of(command).subList(1, command.length));
        if (new ProcessBuilder(line).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("failed: " + line);
        }
    }

    /**
     * Starts one more modem stand-in with stubs/modem.sh (stopped with stopModem), lets the
     * program scan and selects it.
     */
    public static Controller selectNewModem(String link, String family, String imei, String... options) throws Exception {
        List<String> command = new java.util.ArrayList<>(List.of("modem.sh", link, family, "--imei", imei));
        command.addAll(List.of(options));
        stubScript(command.toArray(new String[0]));
        start();
        robot.clickOn("#tabDeviceScan").clickOn("#refreshButton");
        return select(imei);
    }

    /**
     * Stops a modem that stubs/modem.sh started on this link, e.g. "/dev/ttyUSB3".
     */
    public static void stopModem(String link) throws Exception {
        Path pidFile = stubs("run/modem-" + Path.of(link).getFileName() + ".pid");
        new ProcessBuilder("kill", "--", "-" + Files.readString(pidFile).trim()).start().waitFor();
        Files.delete(pidFile);
    }

    /**
     * The datagrams the cloud stand-in received from this IMEI so far, one log line each.
     */
    public static List<String> cloudReceived(String imei) throws IOException {
        Path log = stubs("run/cloud.log");
        if (!Files.exists(log)) {
            return List.of();
        }
        return Files.readAllLines(log).stream().filter(line -> line.contains(imei + "?")).collect(Collectors.toList());
    }

    public static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
        // Read from the test thread while the FX thread changes the scene, a look can fail; it
        // counts as not yet.
        WaitForAsyncUtils.waitFor(seconds, TimeUnit.SECONDS, () -> {
            try {
                return condition.call();
            } catch (RuntimeException changing) {
                return false;
            }
        });
    }

    /**
     * Opens the menu or drop-down list and clicks its item.
     */
    public static void pick(String opener, String item) throws Exception {
        closeLeftDialogs();
        // Without a window manager a closed dialog leaves the window unfocused, and an unfocused
        // window opens no popup.
        fx(stage::requestFocus);
        robot.clickOn(opener);
        waitFor(5, () -> robot.lookup(item).tryQuery().isPresent());
        robot.clickOn(item);
    }

    /**
     * The open dialog's pane, once one shows with its buttons (its button bar fills them in a
     * later pulse).
     */
    public static DialogPane dialog(int seconds) throws Exception {
        waitFor(seconds, () -> robot.lookup(".dialog-pane .button").tryQuery().isPresent());
        return robot.lookup(".dialog-pane").queryAs(DialogPane.class);
    }

    /**
     * Waits for the dialog and closes it with a click on its first button (without a window
     * manager the dialog need not have the keyboard, so Enter could go to the main window).
     */
    public static void closeDialog() throws Exception {
        robot.clickOn(robot.from(dialog(30)).lookup(".button").queryButton());
        waitFor(10, () -> robot.lookup(".dialog-pane").tryQuery().isEmpty());
    }

    /**
     * Closes, as its window's close button would, a dialog that a failed test left open, so that
     * it blocks no later test.
     */
    private static void closeLeftDialogs() throws Exception {
        fx(() -> new java.util.ArrayList<>(Window.getWindows()).stream()
                .filter(window -> window != stage && window.getScene() != null && window.getScene().lookup(".dialog-pane") != null)
                .forEach(window -> window.fireEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSE_REQUEST))));
    }

    /**
     * Answers the native file dialog that the next click opens with this path (xdotool: the
     * dialog is not a JavaFX window).
     */
    public static void answerNextFileDialog(Path path) {
        // The dialog is the largest unnamed window besides the screen's root, once one larger than
        // a popup shows. A first "/" opens its location field, which takes the path then; typed
        // at once, the path would lose the characters that follow the "/".
        String script = "for i in $(seq 60); do sleep 0.5; best=; area=40000;"
                + " for w in $(xdotool search --onlyvisible --name '^$'); do"
                + " eval $(xdotool getwindowgeometry --shell $w); [ $X$Y = 00 ] && continue;"
                + " [ $((WIDTH*HEIGHT)) -gt $area ] && area=$((WIDTH*HEIGHT)) && best=$w; done;"
                + " [ -n \"$best\" ] && break; done; sleep 1;"
                + " [ -n \"$best\" ] && xdotool windowfocus --sync $best key ctrl+a type / && sleep 1"
                + " && xdotool key ctrl+a type --delay 20 '" + path + "' && xdotool key Return";
        try {
            new ProcessBuilder("bash", "-c", script).inheritIO().start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Types the text into the text field in place of what it holds.
     */
    public static void write(String query, String text) throws Exception {
        write(robot.lookup(query).queryAs(javafx.scene.control.TextInputControl.class), text);
    }

    public static void write(javafx.scene.control.TextInputControl field, String text) throws Exception {
        // Without a window manager a window gets the keyboard only when asked for it.
        fx(field.getScene().getWindow()::requestFocus);
        robot.clickOn(field);
        fx(field::selectAll);
        robot.write(text);
    }

    /**
     * Runs on the FX thread and waits for it.
     */
    public static void fx(Runnable action) throws Exception {
        FxToolkit.setupFixture(action);
    }
}
