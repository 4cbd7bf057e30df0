/*
 * Builds one clickable summary grid per non-null device (image, model, IMEI, baud rate, port) and
 * hands each, with a separator, to the controller for the device list. Clicking a grid reports the
 * device's position in the given list to the controller and swaps style ids so the clicked grid's
 * children are bold and the others plain. After all grids are added the progress bar is hidden and
 * the refresh button re-enabled.
 */
package com.norlelor.nbeasy.view;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Device;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

public class DeviceScanGUI {

    private Controller controller;

    public DeviceScanGUI(Controller controller) {
        this.controller = controller;
    }

    public void scanForDevices(List<Device> devices) {

        // Local to this call and captured by every click handler, so the bold/plain restyling only
        // reaches grids built in the same scan.
        final List<GridPane> deviceSelectionGridPanes = new ArrayList<GridPane>();
        List<ImageView> imageViewList = new ArrayList<>();
        deviceSelectionGridPanes.clear();


        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i) != null) {

                GridPane gridPane = new GridPane();
                deviceSelectionGridPanes.add(gridPane);

                Device device = devices.get(i);
                imageViewList.add(new ImageView(device.getDeviceImageUrl()));

                Label modelKey = new javafx.scene.control.Label("Model:");
                Label modelValue = new javafx.scene.control.Label(device.getName());
                Label imeiKey = new javafx.scene.control.Label("IMEI:");
                Label imeiValue = new javafx.scene.control.Label(device.getImei());
                Label baudrateKey = new javafx.scene.control.Label("Baudrate:");
                Label baudrateValue = new javafx.scene.control.Label(Integer.toString(device.getBaudrate()) + " bit/s");
                Label portKey = new javafx.scene.control.Label("Port:");
                Label portValue = new javafx.scene.control.Label(device.getPort());


                gridPane.setMaxWidth(430);
                gridPane.setId("deviceSelectionGridPane");
                gridPane.setHgap(15);

                Insets insets = new Insets(5,5,5,5);

                modelKey.setPadding(insets);
                modelValue.setPadding(insets);
                imeiKey.setPadding(insets);
                imeiValue.setPadding(insets);
                baudrateKey.setPadding(insets);
                baudrateValue.setPadding(insets);
                portKey.setPadding(insets);
                portValue.setPadding(insets);


                // The image sits in column 1 and spans all rows (Integer.MAX_VALUE is GridPane's
                // REMAINING), with keys in column 2 and values in column 3 on rows 0 to 3.
                gridPane.add(imageViewList.get(imageViewList.size() - 1), 1, 0, 1, Integer.MAX_VALUE);
                gridPane.add(modelKey, 2, 0);
                gridPane.add(modelValue, 3, 0);

                gridPane.add(imeiKey, 2, 1);
                gridPane.add(imeiValue, 3, 1);

                gridPane.add(baudrateKey, 2, 2);
                gridPane.add(baudrateValue, 3, 2);

                gridPane.add(portKey, 2, 3);
                gridPane.add(portValue, 3, 3);

                Separator separator = new Separator();
                separator.setId("separator");

                controller.addGridPaneAndSeparatorToDeviceListVBox(gridPane, separator);

                // Copies the loop index for the lambda; it is the position in devices with null
                // entries counted, so for the list [null, A] the click on A reports 1.
                final int finalI = i;
                gridPane.setOnMouseClicked((MouseEvent e) ->
                {
                    controller.device_selection(finalI);

                    for (int k = 0; k < deviceSelectionGridPanes.size(); k++) {
                        // Every child, the image included, gets the new id.
                        for (int o = 0; o < deviceSelectionGridPanes.get(k).getChildren().size(); o++) {

                            if (deviceSelectionGridPanes.get(k) == gridPane) {
                                deviceSelectionGridPanes.get(k).getChildren().get(o).setId("fontBold");
                            } else {
                                deviceSelectionGridPanes.get(k).getChildren().get(o).setId("label");
                            }
                        }

                    }

                });
            }
        }
        // Runs once after the loop, even when the list is empty or holds only nulls.
        controller.visibleProgressBarRefresh(false);
        controller.disableRefreshButton(false);
    }
}
