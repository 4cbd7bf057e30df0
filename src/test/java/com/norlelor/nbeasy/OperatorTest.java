/*
 * Tests the operator choice and the profile choice. The PLMN test picks an operator on N2 and
 * checks that it is stored as defaultPLMN, sent on the next attach and still selected after a
 * restart. It then adds a six-digit own PLMN, which is stored as plmn and listed first. The
 * profile test switches the R4 to another profile and checks the order of its modem commands in
 * the log. After each test both keys are removed from the properties file and the program
 * restarted, so later tests start from the default operator.
 */
package com.norlelor.nbeasy;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Configuration;
import com.norlelor.nbeasy.view.Branding;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static com.norlelor.nbeasy.App.robot;
import static com.norlelor.nbeasy.DeviceTest.N2;
import static com.norlelor.nbeasy.DeviceTest.R4;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Operator (PLMN) choice, own PLMN, and the VOD_EXL's modem profiles.
 */
class OperatorTest {

    static String config(String key) {
        // A new Configuration on each call reads the current stored value, so waits see writes the
        // program makes.
        return new Configuration(Branding.NORLELOR).read(key);
    }

    @AfterEach
    void forgetOwnPlmn() throws Exception {
        Properties properties = new Properties();
        // The file is edited directly in the working directory, as the program does not remove the
        // keys itself here.
        try (FileInputStream in = new FileInputStream("configuration.properties")) {
            properties.load(in);
        }
        properties.remove("plmn");
        properties.remove("defaultPLMN");
        try (FileOutputStream out = new FileOutputStream("configuration.properties")) {
            properties.store(out, null);
        }
        // Restarting makes the program load the cleaned file.
        App.restart();
    }

    @Test
    void pickedPlmnIsUsedOnAttachAndKeptAndOwnPlmnNeedsFiveOrSixDigits() throws Exception {
        Controller controller = App.select(N2);
        // Detaching first makes the next attach the one that uses the new pick.
        App.detach(controller);
        App.pick("#comboBoxPLMN", "26202 - Vodafone Germany");
        App.waitFor(5, () -> "26202".equals(config("defaultPLMN")));
        String log = "run/modem-ttyUSB1.log";
        // Only the log written after this offset is searched, so a command from an earlier attach
        // cannot pass the check.
        int before = Files.readString(App.stubs(log)).length();
        App.attach(controller);
        // AT+COPS=1,2 asks for manual selection of the operator given in numeric form, here the
        // picked code.
        assertTrue(Files.readString(App.stubs(log)).substring(before).contains("> AT+COPS=1,2,\"26202\""));
        App.detach(controller);

        controller = App.restart();
        assertEquals("26202 - Vodafone Germany", controller.getComboBoxPLMN().getSelectionModel().getSelectedItem());

        App.select(N2);
        robot.clickOn("#imageAdd");
        DialogPane dialog = App.dialog(10);
        App.write(".dialog-pane .text-field", "2620x");
        // The field drops the letter, so 2620x shows as 2620; with four digits OK stays disabled,
        // with six it is enabled.
        assertEquals("2620", robot.lookup(".dialog-pane .text-field").queryTextInputControl().getText());
        assertTrue(dialog.lookupButton(ButtonType.OK).isDisabled());
        App.write(".dialog-pane .text-field", "262099");
        assertFalse(dialog.lookupButton(ButtonType.OK).isDisabled());
        robot.clickOn(dialog.lookupButton(ButtonType.OK));
        App.waitFor(5, () -> "262099".equals(config("plmn")));
        assertEquals("262099 - Own PLMN", controller.getComboBoxPLMN().getItems().get(0));
        // The own PLMN goes to index 0 and is selected.
        assertEquals(0, controller.getComboBoxPLMN().getSelectionModel().getSelectedIndex());

        controller = App.restart();
        assertEquals("262099 - Own PLMN", controller.getComboBoxPLMN().getSelectionModel().getSelectedItem());
    }

    @Test
    void vodExlProfileSwitchRestartsTheModemWithTheNewProfile() throws Exception {
        Controller controller = App.select(R4);
        App.waitFor(10, () -> "Vodafone".equals(controller.getComboBoxPLMN().getSelectionModel().getSelectedItem()));
        // The R4 shows profile names and no entries that start with a digit.
        assertNull(controller.getComboBoxPLMN().getItems().stream().filter(item -> item.matches("\\d.*")).findAny().orElse(null));
        // Picked as the list does it; the long profile list need not show every entry.
        App.fx(() -> controller.getComboBoxPLMN().getSelectionModel().select("Standard Europe"));
        String log = Files.readString(App.stubs("run/modem-ttyUSB0.log"));
        // The profile command must come before the last CFUN=15, and ATE0 after it, so the modem
        // restarts with the new profile and echo is turned off again.
        assertTrue(log.contains("> AT+UMNOPROF=100") && log.lastIndexOf("> AT+CFUN=15") > log.lastIndexOf("> AT+UMNOPROF=100"));
        assertTrue(log.lastIndexOf("> ATE0") > log.lastIndexOf("> AT+CFUN=15"));

        App.select(DeviceTest.DESK);
        // Selecting another device and then the R4 again shows the profile read back from the
        // modem.
        App.select(R4);
        App.waitFor(10, () -> "Standard Europe".equals(controller.getComboBoxPLMN().getSelectionModel().getSelectedItem()));
        // The test ends by selecting the profile it started with.
        App.fx(() -> controller.getComboBoxPLMN().getSelectionModel().select("Vodafone"));
    }
}
