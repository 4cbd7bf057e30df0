/*
 * Checks the language setting across restarts, the links the program opens, and the blocked
 * window. The language test picks German, expects the restart notice, and checks German menu and
 * tab texts after a restart. It stores English again in finally, so later tests see English
 * labels. The link test expects each opened address in run/browser.log. The close test blocks the
 * app on the FX thread, fires a close request, and unblocks in finally.
 */
package com.norlelor.nbeasy;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Configuration;
import com.norlelor.nbeasy.view.Branding;

import java.nio.file.Files;
import java.util.List;

import javafx.stage.WindowEvent;

import org.junit.jupiter.api.Test;

import static com.norlelor.nbeasy.App.robot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Language choice, the links the program opens, and the window that will not close while blocked.
 */
class LanguageLinksCloseTest {

    @Test
    void germanIsStoredAndShownAfterARestart() throws Exception {
        // Restarting first gives a fresh window, whatever an earlier test left open.
        App.restart();
        try {
            App.pick("Language", "German");
            assertEquals("The language changes when the program is restarted.", App.dialog(5).getContentText());
            App.closeDialog();
            // The choice is stored as the code de at once, although the texts only change after
            // the restart.
            assertEquals("de", new Configuration(Branding.NORLELOR).read("language"));

            Controller controller = App.restart();
            assertEquals("Gerätesuche", controller.getTabDeviceScan().getText());
            assertEquals("Datei", controller.getMenuBarTop().getMenus().get(0).getText());
            assertTrue(controller.getRadioMenuItemGerman().isSelected());
            // The German menu names are used here, since the window now shows them.
            App.pick("Hilfe", "Über");
            assertTrue(robot.lookup(".dialog-pane").tryQuery().isPresent());
            App.closeDialog();
        } finally {
            // Setting English and restarting in finally keeps later tests, which match English
            // labels, working even if an assertion above fails.
            new Configuration(Branding.NORLELOR).setLanguage(com.norlelor.nbeasy.model.Language.EN);
            App.restart();
        }
    }

    @Test
    void usbDriverHomepageAndCloudLinksOpenInTheBrowser() throws Exception {
        Controller controller = App.select(DeviceTest.N2);
        App.pick("Help", "USB driver");
        robot.clickOn("#logo");
        robot.clickOn("#quickStartTab").clickOn("Open cloud");
        // containsAll ignores the order and any earlier lines, and the wait covers the file
        // appearing late.
        App.waitFor(10, () -> Files.exists(App.stubs("run/browser.log"))
                && Files.readAllLines(App.stubs("run/browser.log")).containsAll(List.of(
                        "https://www.silabs.com/products/development-tools/software/usb-to-uart-bridge-vcp-drivers",
                        controller.getBranding().getHomepage(), controller.getBranding().getLinkToCloud())));
    }

    @Test
    void windowRefusesToCloseWhileTheAppIsBlocked() throws Exception {
        Controller controller = App.start();
        // blockApp runs through App.fx so it touches the UI on the FX thread.
        App.fx(() -> controller.blockApp(true));
        try {
            // Firing the close request event tries the same path as the window's close button; the
            // stage must still be showing afterwards.
            App.fx(() -> App.stage().fireEvent(new WindowEvent(App.stage(), WindowEvent.WINDOW_CLOSE_REQUEST)));
            assertTrue(App.stage().isShowing());
            assertTrue(controller.getMenuBarTop().isDisabled());
        } finally {
            App.fx(() -> controller.blockApp(false));
        }
    }
}
