/*
 * Checks the window after a restart: the first three tabs and their order, no Update or Ciphering
 * tab under the default configuration, the title, and the About header that holds the program
 * version in three dot-separated numbers.
 */
package com.norlelor.nbeasy;

import com.norlelor.nbeasy.controller.Controller;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.DialogPane;
import javafx.scene.control.TabPane;

import org.junit.jupiter.api.Test;

import static com.norlelor.nbeasy.App.robot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MainWindowTest {

    @Test
    void windowOpensWithTabsInOrderAndAboutShowsTheVersion() throws Exception {
        Controller controller = App.restart();
        TabPane tabs = robot.lookup("#centralTabPane").queryAs(TabPane.class);
        List<String> ids = tabs.getTabs().stream().map(tab -> tab.getId()).collect(Collectors.toList());
        // Only the first three tabs are fixed in order; others may follow them.
        assertEquals(List.of("tabDeviceScan", "quickStartTab", "controlCenterTab"), ids.subList(0, 3));
        assertFalse(ids.contains("tabUpdate"));
        assertFalse(ids.contains("tabCiphering"));
        assertEquals("NB|EASY", App.stage().getTitle());

        App.pick("Help", "About");
        DialogPane about = App.dialog(10);
        // The header shows the same version string the controller reports, and that string must
        // have the form 1.2.3.
        assertEquals("NB|EASY version " + controller.getVersion(), about.getHeaderText());
        assertTrue(controller.getVersion().matches("\\d+\\.\\d+\\.\\d+"));
        App.closeDialog();
    }
}
