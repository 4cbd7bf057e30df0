/*
 * Exercises the Control center console of one shared controller across R4, DESK and N2 selections.
 * console reads the trimmed command text of every table entry, colour finds the CSS id of the
 * first rendered cell with a given text, and send types into the send combo box editor and presses
 * Send. The first test checks replies, colour ids, the send history and the parameter fields of an
 * EASY command. The second adds an own command, deletes it after a restart and checks after a
 * third restart that it stays deleted.
 */
package com.norlelor.nbeasy;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.TableConsoleEntry;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

import static com.norlelor.nbeasy.App.robot;
import static com.norlelor.nbeasy.DeviceTest.DESK;
import static com.norlelor.nbeasy.DeviceTest.N2;
import static com.norlelor.nbeasy.DeviceTest.R4;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The console of the Control center: command list, send, colours, history, own commands.
 */
class ControlCenterTest {

    static List<String> console(Controller controller) {
        // Trimmed so padded console text still matches plain strings in contains checks.
        return controller.getTableConsole().stream().map(entry -> entry.getCommand().trim()).collect(Collectors.toList());
    }

    /** The CSS id the console gave the cell showing this text. */
    static String colour(String text) {
        // Flushing pending FX events first lets the table render new rows before the lookup; the
        // result is null when no cell shows the text.
        org.testfx.util.WaitForAsyncUtils.waitForFxEvents();
        return robot.lookup(".table-cell").match(node -> node instanceof TableCell && ((TableCell<?, ?>) node).getText() != null
                && text.equals(((TableCell<?, ?>) node).getText().trim()))
                .queryAll().stream().map(Node::getId).findFirst().orElse(null);
    }

    static void send(Controller controller, String command) throws Exception {
        // The text goes into the editor of the editable combo box, which is what the Send button
        // sends.
        App.write(controller.getSendValueTextField().getEditor(), command);
        robot.clickOn("Send");
    }

    @Test
    void sentCommandsAndRepliesShowInTheConsoleInTheirColours() throws Exception {
        Controller controller = App.select(R4);
        robot.clickOn("#controlCenterTab");
        // Clearing first means the later contains checks only see this exchange.
        robot.clickOn("Clear");
        robot.doubleClickOn("AT+CGMI");
        App.waitFor(5, () -> console(controller).contains("u-blox") && console(controller).contains("OK"));
        assertTrue(console(controller).contains("AT+CGMI"));
        assertEquals("reguest", colour("AT+CGMI"));
        assertEquals("response", colour("u-blox"));
        // Clicking a reply cell must copy its text into the send field, as the next assertion
        // checks.
        robot.clickOn(robot.lookup(".table-cell").match(node -> ((TableCell<?, ?>) node).getText() != null
                && ((TableCell<?, ?>) node).getText().startsWith("u-blox")).queryAs(Node.class));
        assertEquals("u-blox", controller.getSendValueTextField().getEditor().getText().trim());

        send(controller, "AT+CGMX");
        App.waitFor(5, () -> console(controller).contains("ERROR"));
        assertEquals("error", colour("ERROR"));
        for (int i = 0; i < 9; i++) {
            send(controller, "AT");
        }
        // Nine entries are expected in the send history after these sends.
        assertEquals(9, controller.getSendValueTextField().getItems().size());

        robot.clickOn("Clear");
        assertTrue(controller.getConsoleTable().getItems().isEmpty());

        App.select(DESK);
        robot.clickOn("#controlCenterTab");
        robot.clickOn("EASY+TX");
        // Choosing EASY+TX builds one label and one text field per parameter, in the order checked
        // here; fields.get(0..3) rely on that same order.
        List<String> names = controller.getProcedureKeyVBox().getChildren().stream().map(node -> ((Label) node).getText()).collect(Collectors.toList());
        assertEquals(List.of("IpAddress", "Port", "DataLength", "Data"), names);
        List<Node> fields = controller.getProcedureValueVBox().getChildren();
        App.write((TextField) fields.get(0), "127.0.0.1");
        App.write((TextField) fields.get(1), "9876");
        App.write((TextField) fields.get(2), "2");
        App.write((TextField) fields.get(3), "hi");
        // Filling the fields composes the command as name, colon and comma-separated values; line
        // breaks in the editor text are removed before comparing.
        assertEquals("EASY+TX:127.0.0.1,9876,2,hi", controller.getSendValueTextField().getEditor().getText().replace("\n", ""));
        robot.clickOn("Clear");
        // Clear empties only the console, so Send still sends the composed command and the
        // InvalidState reply is the only console line.
        robot.clickOn("Send");
        // The board is not attached.
        App.waitFor(5, () -> console(controller).contains("EASY#TX:InvalidState"));
        assertEquals("error", colour("EASY#TX:InvalidState"));
    }

    @Test
    void ownCommandIsAddedDeletedAndKeptAcrossRestarts() throws Exception {
        Controller controller = App.select(N2);
        robot.clickOn("#controlCenterTab");
        send(controller, "AT+CEREG?");
        robot.clickOn("Add");
        List<String> list = controller.getProcedureListView().getItems();
        // Add appends the sent command as the last list entry.
        assertEquals("AT+CEREG?", list.get(list.size() - 1));
        robot.clickOn("AT+CSQ");
        // Selecting a built-in command leaves Delete disabled; it is enabled further down only for
        // the own command.
        assertTrue(controller.getButtonDelCommand().isDisabled());

        Controller restarted = App.restart();
        App.select(N2);
        robot.clickOn("#controlCenterTab");
        List<String> again = restarted.getProcedureListView().getItems();
        assertEquals("AT+CEREG?", again.get(again.size() - 1));
        // Scrolling to the end first makes the last entry a rendered cell, so the lookup below can
        // find and click it.
        App.fx(() -> restarted.getProcedureListView().scrollTo(again.size() - 1));
        robot.clickOn(robot.lookup(".list-cell").match(node -> "AT+CEREG?".equals(((javafx.scene.control.ListCell<?>) node).getText())).queryAs(Node.class));
        assertFalse(restarted.getButtonDelCommand().isDisabled());
        robot.clickOn("#buttonDelCommand");
        assertFalse(again.contains("AT+CEREG?"));

        // A third restart checks that the deletion, like the addition, was stored.
        Controller third = App.restart();
        App.select(N2);
        assertFalse(third.getProcedureListView().getItems().contains("AT+CEREG?"));
    }
}
